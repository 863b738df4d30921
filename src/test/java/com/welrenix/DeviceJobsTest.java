package com.welrenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Process;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.u3d.plugins.MyLibraryUtil;
import com.u3d.plugins.UnityAppInterface;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

/**
 * Each test drives the plug-in by command number through call, and reads what Unity receives
 * through reply and messages.
 */
public class DeviceJobsTest extends PluginTest {
    /**
     * Both storage permissions, granted or refused together in the UUID tests.
     */
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    @Test
    public void uuidIsKeptAndTheStringUuidIsStable() throws Exception {
        // Two calls must give the same ids. A UUID string has 36 characters: 32 hex digits and 4
        // dashes.
        call(1003, "{}");
        JSONObject first = reply();
        call(1003, "{}");
        assertEquals(first.getString("resultStatus"), reply().getString("resultStatus"));
        assertEquals(first.getString("strUuid"), reply().getString("strUuid"));
        assertEquals(36, first.getString("resultStatus").length());

        // Granting storage afterwards must not change the id Unity already has.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        UnityAppInterface.GetUUID();
        assertEquals(first.getString("resultStatus"), reply().getString("resultStatus"));
    }

    @Test
    public void getUuidReportsARefusedPermission() throws Exception {
        call(1003, "{}");
        UnityAppInterface.GetUUID();
        // Uses the request code of the actual request rather than a fixed number.
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertFalse(reply().getBoolean("result"));
        assertEquals("1003", reply().getString("cmd"));
    }

    @Test
    public void vibrates() throws Exception {
        call(1010, "{}");
        // Command 1010 vibrates for 360 ms.
        assertEquals(360, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
    }

    /**
     * Sends a battery broadcast and runs the looper, so the receiver gets it before the
     * assertions.
     */
    private void batteryChanged(int level, int scale) {
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
        idle();
    }

    @Test
    public void batteryLevelReachesUnityWhileOn() throws Exception {
        call(1011, "{\"Op\":1}");
        batteryChanged(30, 40);
        // 30 of 40 is 75 percent.
        assertEquals(75, reply().getInt("resultStatus"));
        assertEquals("1011", reply().getString("cmd"));
    }

    @Test
    public void batteryOffAndUnknownOpSendNothing() throws Exception {
        // On, off twice and an unknown op: neither the calls nor the later broadcast send
        // anything.
        call(1011, "{\"Op\":1}");
        call(1011, "{\"Op\":0}");
        call(1011, "{\"Op\":0}");
        call(1011, "{\"Op\":7}");
        batteryChanged(10, 100);
        assertTrue(messages().isEmpty());
    }

    @Test
    public void wifiSignalIsBucketedFromRssi() throws Exception {
        // With Wi-Fi as the active network, 1012 reads the Wi-Fi RSSI.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-90);
        shadowOf(activity.getApplicationContext().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        call(1012, "{}");
        assertTrue(reply().getBoolean("isWifi"));
        // -90 dBm gives strength 3, and asu carries the raw RSSI.
        assertEquals(3, reply().getInt("strength"));
        assertEquals(-90, reply().getInt("asu"));
    }

    @Test
    public void offWifiTheSignalComesFromTheRegisteredListener() throws Exception {
        // Off Wi-Fi, an LTE RSRP of -90 also gives strength 3. idle lets the listener receive it
        // before the call.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.singletonList(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-90).build()))
                .build());
        idle();
        call(1012, "{}");
        assertFalse(reply().getBoolean("isWifi"));
        assertEquals(3, reply().getInt("strength"));
    }

    @Test
    public void asksForTheMainPermissions() throws Exception {
        // Already granted permissions are left out of the request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        call(1013, "{}");
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void copiesToTheClipboard() throws Exception {
        // Spaces are kept; the text is copied as given.
        call(1014, "{\"Data\":\" room 8848 \"}");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(" room 8848 ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void contactsReachUnityAsAnArray() throws Exception {
        // With no contacts provider registered, the reply still holds an empty array.
        call(1017, "{}");
        assertEquals(0, reply().getJSONArray("content").length());

        // display_name and data1 are the column names behind Phone.DISPLAY_NAME and Phone.NUMBER.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Rows(
                new String[]{"display_name", "data1"}, new Object[]{"Li Lei", "13800000001"}, new Object[]{"Han Meimei", "13800000002"}));
        call(1017, "{}");
        assertEquals("[{\"name\":\"Li Lei\",\"phone\":\"13800000001\"},{\"name\":\"Han Meimei\",\"phone\":\"13800000002\"}]",
                reply().getJSONArray("content").toString());
    }

    @Test
    public void deviceInfoIsSentAndKeptForItsCommand() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Before GetDeviceInfo has run, 1823 replies with an empty string.
        call(1823, "{}");
        assertEquals("", reply().getString("content"));
        // GetDeviceInfo sends device_data and keeps it, so a later 1823 returns the same object.
        MyLibraryUtil.GetDeviceInfo();
        JSONObject data = new JSONObject(reply().getString("device_data"));
        assertEquals("a1b2c3", data.getString("android_id"));
        call(1823, "{}");
        assertEquals(data.toString(), reply().getJSONObject("content").toString());
    }

    @Test
    public void shumengIdReachesUnityAfterInit() throws Exception {
        call(1130, "{\"Data\":\"sm-key\"}");
        call(1131, "{}");
        // The id is 32 lowercase hex digits.
        assertTrue(reply().getString("content").matches("[0-9a-f]{32}"));
    }

    @Test
    public void aliyunSessionComesFromAnotherThread() throws Exception {
        MyLibraryUtil.initAliyunDevice("{\"Data\":\"ali-key\"}");
        call(1141, "{}");
        // The reply comes from another thread, so the test polls up to about 2 s (100 polls of 20
        // ms).
        for (int i = 0; i < 100 && messages().isEmpty(); i++) Thread.sleep(20);
        assertEquals(1141, reply().getInt("cmd"));
        assertTrue(reply().has("session"));
    }

    @Test
    public void callStateReachesUnity() throws Exception {
        // An outgoing call is reported as -10, and a ringing phone as CALL_STATE_RINGING, which is
        // 1.
        activity.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        idle();
        assertEquals("-10", reply().getJSONObject("resultStatus").getString("callState"));

        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
        assertEquals("1", reply().getJSONObject("resultStatus").getString("callState"));
        assertEquals("1015", reply().getString("cmd"));
    }

    @Test
    public void staticsReadTheDevice() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Operator code 46001 gives the operator name checked below.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimOperator("46001");
        MyLibraryUtil.ShowToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals("a1b2c3", MyLibraryUtil.GetAndroidId());
        assertEquals("中国联通", MyLibraryUtil.GetNetworkOperatorDes());
        assertEquals("1018.1.2", MyLibraryUtil.getAppVersionName(activity));
        assertEquals(35, MyLibraryUtil.GetAndroidApiLevel());
        // 13 digits starting with 35.
        assertTrue(MyLibraryUtil.GetPesudoUniqueID().matches("35\\d{11}"));
        assertFalse(MyLibraryUtil.IsNotchDevice());
        assertEquals(0, MyLibraryUtil.GetNotchHeight());
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertArrayEquals(new int[]{metrics.widthPixels, metrics.heightPixels}, MyLibraryUtil.GetScreenSize());
        // px2dip rounds to nearest, the reverse of dip2px.
        assertEquals(Math.round(300 / metrics.density), MyLibraryUtil.px2dip(activity, 300));
        assertNull(MyLibraryUtil.GetMetaDataInApplication("UMENG_CHANNEL"));
        assertNull(MyLibraryUtil.GetFileDescriptor("missing.bin"));
        assertTrue(MyLibraryUtil.GetSdCardFreeSpace() >= 0 && MyLibraryUtil.GetSystemFreeSpace() >= 0);
        assertEquals(ConnectivityManager.TYPE_MOBILE, MyLibraryUtil.getNetworkType(activity));
        assertTrue(MyLibraryUtil.isNetworkConn(activity));
        assertTrue(MyLibraryUtil.GetMacAddress().matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
        assertTrue(MyLibraryUtil.GetTotalPss() >= 0);
    }

    @Test
    public void installApkStartsTheInstallerOnAProviderUri() throws Exception {
        // A missing file returns false and starts nothing.
        assertFalse(MyLibraryUtil.InstallApk("/no/such/update.apk"));
        File apk = new File(activity.getExternalFilesDir(null), "update.apk");
        assertTrue(apk.createNewFile());
        assertTrue(MyLibraryUtil.InstallApk(apk.getPath()));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The URI goes through the app's FileProvider authority, not a file path.
        assertEquals("content://com.welrenix.hltcs.fileprovider/external_files/update.apk", intent.getData().toString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void restartSchedulesTheLaunchAndEndsTheProcess() {
        MyLibraryUtil.reStartApp();
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        // The scheduled launch carries REBOOT=reboot, and the process is killed after it is
        // scheduled.
        Intent launch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("reboot", launch.getStringExtra("REBOOT"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void baiduActiveRunsTheHookOnlyWhenSwitchedOn() {
        MyLibraryUtil.BaiDuActive();
        assertTrue(ShadowLog.getLogsForTag("baiduTuiGuangUtils").isEmpty());
        // Switched on only inside try, so a failure cannot leave it on for later tests.
        MyLibraryUtil.openBaiduSDK = true;
        try {
            MyLibraryUtil.BaiDuActive();
        } finally {
            MyLibraryUtil.openBaiduSDK = false;
        }
        // The hook logs once under baiduTuiGuangUtils when it runs.
        assertEquals(1, ShadowLog.getLogsForTag("baiduTuiGuangUtils").size());
    }
}
