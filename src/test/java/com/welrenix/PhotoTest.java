/*
 * Exercises the photo commands. 20161 picks from the album and 20160 shoots with the camera, and
 * each is followed by a crop to the outputX and outputY size; the crop result sends the saved path
 * to Unity. Results are played back through ShadowActivity: answer takes the next intent started
 * for a result, returns RESULT_OK for it, and hands back whatever is started in response.
 * Permissions are granted through the shadow application before calls, except where a refusal is
 * under test. The screenshot monitor test registers a media provider and fires change
 * notifications on the images URI to make the monitor query.
 */
package com.welrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.u3d.plugins.photo.PhotoService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PhotoTest extends PluginTest {
    /**
     * The crop size sent as jsonInfo; the crop intent is expected to carry outputX 300 and outputY
     * 200.
     */
    private static final String SIZE = "{\"outputX\":300,\"outputY\":200}";

    /**
     * Grants the camera and both storage permissions, so the commands start their intents instead
     * of asking for permission.
     */
    private void grant() {
        shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    /** Answers the latest started activity with RESULT_OK and returns the one started next. */
    private ShadowActivity.IntentForResult answer(Intent data) {
        // getNextStartedActivityForResult takes the request off the queue, so the second call sees
        // only what the result handler started, or null if it started nothing.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void albumPhotoIsCroppedAndItsPathSent() throws Exception {
        grant();
        call(20161, SIZE);
        // peek leaves the pick intent queued for answer to take.
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/5");
        // The picked URI is expected to become the crop intent's data.
        ShadowActivity.IntentForResult crop = answer(new Intent().setData(picked));
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        assertEquals(300, crop.intent.getIntExtra("outputX", 0));
        assertEquals(200, crop.intent.getIntExtra("outputY", 0));

        // The crop result carries no data intent; the reported path equals the crop's EXTRA_OUTPUT
        // path and ends in .png.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        JSONObject content = reply().getJSONObject("content");
        // type echoes the command that started the flow.
        assertEquals(20161, content.getInt("type"));
        assertEquals(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getEncodedPath(), content.getString("path"));
        assertTrue(content.getString("path").endsWith(".png"));
    }

    @Test
    public void cameraPhotoGoesToAProviderUriThenCrop() throws Exception {
        // Storage is mounted before the call, and the capture output is expected as a FileProvider
        // URI under the app's authority.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grant();
        call(20160, SIZE);
        Intent capture = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.welrenix.hltcs.fileprovider", output.getAuthority());
        // answer(null) stands for the camera writing straight to EXTRA_OUTPUT; the crop then opens
        // that same URI.
        assertEquals(output, answer(null).intent.getData());
    }

    @Test
    public void cancelledPickSendsNothing() throws Exception {
        grant();
        call(20161, SIZE);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // RESULT_CANCELED starts no crop and sends no message.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(messages().isEmpty());
    }

    @Test
    public void refusedOrMissingCameraShowsAToast() throws Exception {
        call(20160, SIZE);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The results array answers three requested permissions; refusing the first is expected to
        // show the toast below.
        activity.onRequestPermissionsResult(0x83, asked, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        assertEquals("无法打开相机", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grant();
        // checkActivities(true) makes starting an activity that nothing resolves fail, so the
        // capture attempt shows a second toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        call(20160, SIZE);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /** The media store of Android 11 and later, which takes no LIMIT in a sort order. */
    private void newImage(String path, long takenMillis) {
        // Each call registers a fresh provider with one row under the media authority, so the
        // monitor's query sees only this image.
        ShadowContentResolver.registerProviderInternal("media", new Rows(
                new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN},
                new Object[]{path, takenMillis}) {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                // Any LIMIT in the sort order throws, so the monitor has to find the newest row
                // without one.
                if (sort.toLowerCase().contains("limit")) throw new IllegalArgumentException("Invalid token limit");
                return super.query(uri, projection, selection, args, sort);
            }
        });
        // The change notification on the images URI is what makes the monitor query; idle delivers
        // it.
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        idle();
    }

    @Test
    public void screenshotMonitorReportsFreshScreenshots() throws Exception {
        // Started twice, once with no keywords and once adding jietu; afterwards both a
        // Screenshots path and a jietu name are expected to be reported.
        PhotoService.instance().onStartCaptrueMonitor(activity, "{}");
        PhotoService.instance().onStartCaptrueMonitor(activity, "{\"keywords\":[\"jietu\"]}");
        newImage("/sdcard/Pictures/Screenshots/Screenshot_1.png", System.currentTimeMillis());
        assertEquals("/sdcard/Pictures/Screenshots/Screenshot_1.png", reply().getJSONObject("content").getString("url"));
        // Reports go out under cmd 20163 with the file path as url.
        assertEquals("20163", reply().getString("cmd"));

        newImage("/sdcard/DCIM/jietu_2.jpg", System.currentTimeMillis());
        assertEquals("/sdcard/DCIM/jietu_2.jpg", reply().getJSONObject("content").getString("url"));

        // An image taken 60 seconds ago and an IMG_3 file with neither the Screenshots folder nor
        // the keyword add no report, so the count stays at two.
        newImage("/sdcard/Pictures/Screenshots/Screenshot_0.png", System.currentTimeMillis() - 60000);
        newImage("/sdcard/DCIM/IMG_3.jpg", System.currentTimeMillis());
        assertEquals(2, messages().size());
    }
}
