/*
 * Drives the permission commands through Unity's envelope and checks the replies sent to
 * Perm.OnPerm: status queries, requests already granted, denials with and without a rationale, the
 * settings and tip dialogs, the must-grant loop, and the install-package permission. permission
 * builds the inner command and call delivers it. answer feeds the activity's last system
 * permission request back to its callback. dialog, text and click reach the CTDialog fragment and
 * the views inside it. content and reply read the newest Unity message. Tests change shadow grants
 * and rationale flags between requests, so the order of steps inside each test matters.
 */
package com.welrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.u3d.plugins.startup.CTDialog;
import com.welrenix.hltcs.R;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class PermissionTest extends PluginTest {
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String PHONE = "android.permission.READ_PHONE_STATE";
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Result codes for onRequestPermissionsResult, one per requested permission, in the order the
     * permissions were asked for.
     */
    private static final int DENIED = PackageManager.PERMISSION_DENIED;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    /** Sends a permission command; replies go to Perm.OnPerm. */
    private void permission(int cmd, String method, String content) throws Exception {
        // content is put as a string, so it travels double-encoded inside the JSON; call_object
        // and call_method say where the reply is addressed.
        call(cmd, new JSONObject().put("method", method).put("content", content)
                .put("call_object", "Perm").put("call_method", "OnPerm").toString());
    }

    /**
     * Built by hand so that extra lands before the closing brace; it must be empty or begin with a
     * comma. For example, request(false, "", CAMERA) gives
     * {"isMust":false,"permisson_list":["android.permission.CAMERA"]}. Keep the key spelled as it
     * stands.
     */
    private static String request(boolean must, String extra, String... permissions) {
        return "{\"isMust\":" + must + ",\"permisson_list\":" + new JSONArray(Arrays.asList(permissions)) + extra + "}";
    }

    private JSONObject content() throws Exception {
        // Fails at once if the newest message went somewhere other than Perm.OnPerm, for example
        // to Game.OnMsg, instead of parsing the wrong reply.
        assertTrue(messages().get(messages().size() - 1).startsWith("Perm.OnPerm "));
        return reply().getJSONObject("content");
    }

    private void answer(int... results) {
        // Answers exactly the permissions last asked for, so the results must match that array in
        // length and order.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Request code 0x83 is passed here; idle then runs whatever the callback posts to the main
        // looper.
        activity.onRequestPermissionsResult(0x83, asked, results);
        idle();
    }

    private CTDialog dialog() {
        // Idles first because fragment transactions run on the main looper; returns null once the
        // dialog is gone, which the must flow checks at its end.
        idle();
        return (CTDialog) activity.getFragmentManager().findFragmentByTag("CTDialog");
    }

    private String text(int id) {
        return ((TextView) dialog().getView().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        dialog().getView().findViewById(id).performClick();
        // Advances the main looper by 300 ms, so that work the click posts with a delay of up to
        // that long runs before the next assertion.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void statusTellsWhetherAllAreGranted() throws Exception {
        permission(20001, "doStatus", request(false, "", CAMERA));
        // With CAMERA not held isEnable is false; granting it through the shadow application flips
        // the answer with no prompt.
        assertFalse(content().getBoolean("isEnable"));
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        permission(20001, "doStatus", request(false, "", CAMERA));
        assertTrue(content().getBoolean("isEnable"));
        assertEquals("20001", reply().getString("cmd"));
    }

    @Test
    public void requestWhenAllGrantedRepliesAtOnce() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        permission(20001, "doRequest", request(false, "", CAMERA));
        // All permissions are already held, so the reply comes with code 0 and no answer() is
        // needed.
        assertEquals(0, content().getInt("code"));
        assertTrue(content().getBoolean("isEnable"));
    }

    @Test
    public void deniedWithRationaleIsDeniedElseSetting() throws Exception {
        // While a rationale may still be shown, a denial counts as a plain refusal: code -1 and a
        // message listing the refused permissions, as in [android.permission.CAMERA].
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        permission(20001, "doRequest", request(false, "", CAMERA));
        answer(DENIED);
        assertEquals(-1, content().getInt("code"));
        assertEquals("[" + CAMERA + "]", content().getString("message"));

        // With no rationale the denial counts as permanent, and without isSetting it reports code
        // -10000.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        permission(20001, "doRequest", request(false, "", CAMERA));
        answer(DENIED);
        assertEquals(-10000, content().getInt("code"));
    }

    @Test
    public void deniedForGoodWithSettingOpensSettingsAndResumeReports() throws Exception {
        // isSetting asks for the settings dialog after a permanent denial; the dialog's text comes
        // from permission_names.
        permission(20001, "doRequest", request(false, ",\"isSetting\":true,\"permission_names\":\"相机\"", CAMERA));
        answer(DENIED);
        assertEquals("相机", text(R.id.ct_dialog_content));
        click(R.id.ct_dialog_ok);
        // OK opens this app's details page in system settings, addressed by a package: URI.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.welrenix.hltcs", settings.getDataString());

        // Sleeps 600 ms of wall-clock time, grants CAMERA, then pauses and resumes the activity;
        // the resume reports code 0.
        Thread.sleep(600);
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        controller.pause().resume();
        assertEquals(0, content().getInt("code"));
    }

    @Test
    public void systemTipDialogThenOkOrCancel() throws Exception {
        // system_tip shows the desc text in a dialog before the system prompt; OK then asks for
        // exactly the listed permission.
        permission(20001, "doRequest", request(false, ",\"system_tip\":true,\"desc\":\"拍照需要相机\"", CAMERA));
        assertTrue(dialog().getDialog().isShowing());
        assertEquals("拍照需要相机", text(R.id.ct_dialog_content));
        assertEquals("取消", text(R.id.ct_dialog_cancel));
        click(R.id.ct_dialog_ok);
        assertEquals(Arrays.asList(CAMERA), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // The same request cancelled in the tip dialog gives code -20000 and an empty list as
        // message.
        permission(20001, "doRequest", request(false, ",\"system_tip\":true,\"desc\":\"拍照需要相机\"", CAMERA));
        click(R.id.ct_dialog_cancel);
        assertEquals(-20000, content().getInt("code"));
        assertEquals("[]", content().getString("message"));

        // A plain request left unanswered while the activity pauses and resumes reports code
        // -30000.
        permission(20001, "doRequest", request(false, "", CAMERA));
        controller.pause().resume();
        assertEquals(-30000, content().getInt("code"));
    }

    @Test
    public void mustFlowExplainsThenNamesWhatWasRefused() throws Exception {
        // Rationale is allowed for both permissions, so each denial in the must flow brings back a
        // dialog instead of a final reply.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        permission(20000, "doRequest", request(true, "", PHONE, STORAGE));
        // isMust first shows a dialog about both requested permissions; OK sends the system
        // request.
        assertEquals("为了正常游戏，需要获取电话和存储权限。", text(R.id.ct_dialog_content));
        click(R.id.ct_dialog_ok);
        answer(DENIED, DENIED);
        assertEquals("游戏需要电话和存储权限才能正常运行，请允许授权。", text(R.id.ct_dialog_content));
        // A message under cmd 20000 has reached Unity by the time the refusal dialog shows.
        assertEquals("20000", reply().getString("cmd"));

        click(R.id.ct_dialog_ok);
        // Each round names only what was refused: DENIED, GRANTED leaves the phone permission;
        // GRANTED, DENIED leaves storage.
        answer(DENIED, GRANTED);
        assertEquals("游戏需要电话权限才能正常运行，请允许授权。", text(R.id.ct_dialog_content));

        click(R.id.ct_dialog_ok);
        answer(GRANTED, DENIED);
        assertEquals("游戏需要存储权限才能正常运行，请允许授权。", text(R.id.ct_dialog_content));

        // With both granted, OK finds nothing left to ask, dismisses the dialog and replies with
        // code 0.
        shadowOf(activity.getApplication()).grantPermissions(PHONE, STORAGE);
        click(R.id.ct_dialog_ok);
        assertNull(dialog());
        assertEquals(0, content().getInt("code"));
    }

    @Test
    public void unknownMethodIsIgnored() throws Exception {
        // An unknown method sends no message to Unity at all.
        permission(20001, "doSomething", "{}");
        assertTrue(messages().isEmpty());
    }

    @Test
    public void installPermissionAllowed() throws Exception {
        // Command 20002 asks whether packages may be installed; when the shadow allows it, the
        // reply says caninstall at once.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        call(20002, "{}");
        assertTrue(reply().getBoolean("caninstall"));
    }

    @Test
    public void installPermissionAskedThenGrantedOrSentToSettings() throws Exception {
        // When it is not allowed an AlertDialog asks first; its positive button makes the system
        // request with code 10010.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        call(20002, "{}");
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(10010, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A granted result for 10010 reports caninstall true straight from the callback.
        activity.onRequestPermissionsResult(10010, new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"}, new int[]{GRANTED});
        assertTrue(reply().getBoolean("caninstall"));

        // A denied result opens the unknown-sources settings screen for a result under code 10012;
        // coming back with the permission allowed reports again.
        activity.onRequestPermissionsResult(10010, new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"}, new int[]{DENIED});
        Intent settings = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals(10012, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        assertTrue(reply().getBoolean("caninstall"));
        // Two messages in all, the grant reply and the reply after settings, so neither the first
        // call nor the denial sent one.
        assertEquals(2, messages().size());
    }
}
