/*
 * Static bridge that Unity-side code calls for Android services: toasts, vibration, clipboard,
 * battery broadcast registration, network and signal status, permission requests, device and build
 * details, storage and memory figures, screen size, manifest meta-data, channel and ad codes read
 * from the installed APK, app restart and third-party SDK setup. Most methods reach the platform
 * through UnityPlayer.currentActivity, so that activity must be set before they run. Several entry
 * points take a JSON string and read one "Op" or "Data" field from it. Results come back either as
 * return values or as JSON strings with a "cmd" field pushed through
 * UnityAppInterface.SendMessageToUnity. Shared static state covers the cached toast, the battery
 * receiver, the permission helper, the cached ad code and the stored query ID.
 */
package com.u3d.plugins;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.shuzilm.core.Listener;
import cn.shuzilm.core.Main;

import com.bytedance.hume.readapk.HumeSDK;
import com.welrenix.MainActivity;
import com.welrenix.SaveUtils;
import com.welrenix.ThridUtils;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecuritySession;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLibraryUtil {
    /**
     * Non-null only while a receiver registered by RegisterBatteryReceiver is active; the register
     * and unregister methods both test it, so neither acts twice in a row.
     */
    static BatteryReceiver batteryReceiver;
    /**
     * BaiDuActive returns at once unless this is set to true; it starts false.
     */
    public static boolean openBaiduSDK = false;
    /**
     * Filled by the listener in getShuMengInfo; it stays null until that asynchronous callback has
     * run.
     */
    public static String shumeng;
    /**
     * One toast is reused, so a new message replaces the text of the one on screen instead of
     * stacking another toast behind it.
     */
    private static Toast toast = null;

    /**
     * Work is posted to the UI thread because the toast is created and shown there; the first call
     * creates the toast with the text, and later calls reset its duration and text and show it
     * again.
     */
    public static void ShowToast(final String content) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(UnityPlayer.currentActivity, content, Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setText(content);
                    toast.show();
                }
            }
        });
    }

    public static void SetVibrator() {
        Vibrator vibrator = (Vibrator)UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(360); // 震动1次360毫秒
    }


    /**
     * The helper class is loaded by name at run time, so nothing here links to it at compile time.
     * If it is absent or cannot be instantiated, the caught exceptions are ignored and nothing
     * happens. It needs a no-argument constructor and must be assignable to ThridUtils, or the
     * cast throws ClassCastException, which these catches do not handle.
     */
    public static void BaiDuActive() {
        if (!openBaiduSDK) return;
        try {
            Class<?> baiduTuiGuangClass = Class.forName("com.welrenix.baiduTuiGuangUtils");
            ThridUtils tg = (ThridUtils )baiduTuiGuangClass.newInstance();
            tg.Active();
        } catch (ClassNotFoundException e1) {
        } catch (IllegalAccessException e) {
        } catch (InstantiationException e) {
        }

    }


    /**
     * Expects JSON such as {"Op":1}; 1 registers, 0 unregisters, and any other integer only logs
     * an error. A missing or non-integer Op throws JSONException, which is printed and ignored.
     */
    public static void BatteryReceiverOperation(String json) {
        try{
            JSONObject jsonObject = new JSONObject(json);
            //1 注册监听电池/ 0 反注册监听电池
            int Op = jsonObject.getInt("Op");
            if(Op == 1)
            {
                RegisterBatteryReceiver();
            }else if(Op == 0)
            {
                UnregisterBatteryReceiver();
            }
            else {
                Log.e("ErrorJson", "MyLibraryUtil解析的Op不能识别，请查看lua传过来的参数");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * The receiver is registered on the current activity, so it is tied to that activity; calls
     * made while it is already registered do nothing.
     */
    public static void RegisterBatteryReceiver()
    {
        if(batteryReceiver == null)
        {
            //setup broadcast receiver
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            batteryReceiver = new BatteryReceiver();
            UnityPlayer.currentActivity.registerReceiver(batteryReceiver, batteryFilter);
        }
    }

    public static void UnregisterBatteryReceiver()
    {
        if(batteryReceiver != null)
        {
            UnityPlayer.currentActivity.unregisterReceiver(batteryReceiver);
            // Clearing the field lets a later RegisterBatteryReceiver create and register a fresh
            // receiver.
            batteryReceiver = null;
        }
    }


    public static void CopyStringToClipboard(String json){
        try{
            // A missing "Data" key or malformed JSON throws before the clipboard is touched; the
            // catch only prints the stack trace.
            JSONObject jsonObject = new JSONObject(json);
            String outputString = jsonObject.getString("Data");
            ClipboardManager cm = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(outputString.trim());
            ClipData mClipData = ClipData.newPlainText(null, outputString);//将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
            cm.setPrimaryClip(mClipData);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

//Wi-Fi

    public static final int NETWORKTYPE_NONE = 0;
    /**
     * GetNetworkSigleStrength uses 2, 3 and 4 from these as a strength scale for Wi-Fi RSSI, plus
     * a bare 1 for its weakest band.
     */
    public static final int NETWORKTYPE_2G = 2;
    public static final int NETWORKTYPE_3G = 3;
    public static final int NETWORKTYPE_4G = 4;
    public static final int NETWORKTYPE_WIFI = 5;
    /**
     * Gates the info log in GetNetworkSigleStrength; TAG is the log tag used throughout this
     * class.
     */
    public static boolean DEBUG = true;
    public static String TAG="Android_U3D";


    /**
     * Returns the RSSI in dBm of the current Wi-Fi connection as WifiManager reports it, with no
     * check that Wi-Fi is connected.
     */
    public static int GetNetSignalStrength() {
        WifiManager wifiManager = (WifiManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        return wifiInfo.getRssi();
    }
    /**
     * 获得网络状况以及信号强度：
     * 判断是否是wifi连接
     */
    public static String GetNetworkSigleStrength() {
        // Starts at NETWORKTYPE_NONE (0), which is what gets sent when the Wi-Fi RSSI is -115 or
        // lower.
        int strength = NETWORKTYPE_NONE;
        // asu stays 1 off Wi-Fi or when WifiInfo is null, so the reply shows 1 rather than an RSSI
        // in those cases.
        int asu = 1;
        JSONObject json=null;

        ConnectivityManager cm = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Counts as Wi-Fi only when an active network exists and is available, connected and of
        // type TYPE_WIFI.
        boolean isWifi = (ni != null && ni.isAvailable()
                && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI);

        if (isWifi) {
            WifiManager wifiManager = (WifiManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(wifiInfo != null)
            {
                asu = wifiInfo.getRssi();
                // Bands the RSSI in dBm: for example -80 gives 4, -90 gives 3, -100 gives 2, -110
                // gives 1, and -120 leaves 0.
                if (asu > -85)
                {
                    strength=NETWORKTYPE_4G;
                }else if (asu > -95 && asu <= -85) {
                    strength=NETWORKTYPE_3G;
                }
                else if (asu > -105 && asu <= -95) {
                    strength=NETWORKTYPE_2G;
                }else if (asu > -115 && asu <= -105) {
                    strength=1;
                }
            }

        }
        else {
            // Off Wi-Fi the level is read as it stands from the static field
            // PhoneStatListener.currentSignalStrength, and asu stays 1.
            strength = PhoneStatListener.currentSignalStrength;
        }
        json = new JSONObject();
        String result;
        try {
            // The reply carries the command id for routing; the fallback string built on
            // JSONException has no cmd field.
            json.put("cmd", UnityAppInterface.CMD_WIFI_SIGNAL);
            json.put("isWifi", isWifi);
            json.put("strength", strength);
            json.put("asu", asu);
            result = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            result = "{\"isWifi\":false,\"strength\":0,\"asu\":0}";
        }
        if(DEBUG)Log.i(TAG, "网络: isWifi:" + isWifi
                + " strength:" + strength
                + " asu:" + asu);

        return result;
    }


    public static String u3dGameObjectName_For_PhoneStatListener;
    public static String u3dCallbackName_For_PhoneStatListener;


//权限
private static MPermissionHelper permissionHelper = null;

    /**
     * Creates the shared helper on first use, bound to the current activity, then asks through it
     * for the four fixed permissions below.
     */
    public static void MRequestPermissions() {

        if(permissionHelper == null)
        {
            permissionHelper = new MPermissionHelper(UnityPlayer.currentActivity);
        }

        String []permission = {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,

        };

        permissionHelper.MRequestPermissions(permission);
    }

    /**
     * Uses the same lazily created helper as MRequestPermissions, so both kinds of request share
     * one object.
     */
    public static void requestPermissions(MPermissionHelper.PermissionCallBack callBack, String... permissions) {
        if(permissionHelper == null)
        {
            permissionHelper = new MPermissionHelper(UnityPlayer.currentActivity);
        }
        permissionHelper.requestPermission(callBack,permissions);


    }

    /**
     * Forwards the activity's permission result; if no request ever went through this class the
     * helper is still null and the result is dropped.
     */
    public static void handleRequestPermissionsResult(int requestCode, int[] grantResults){
        if(permissionHelper == null)
        {
            return;
        }

        permissionHelper.handleRequestPermissionsResult(requestCode, grantResults);
    }


    public static boolean isMainProcess(Context context) {
        // A null from getProcessName makes equals return false, so an unknown process name counts
        // as not the main process.
        return context.getPackageName().equals(getProcessName(context));
    }

    /**
     * Scans the running app processes for the entry whose pid matches this process; returns null
     * if the list is null or no matching entry has a name.
     */
    public static String getProcessName(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        if (processInfoList == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            if (processInfo.pid == Process.myPid()) {
                if (processInfo.processName != null) {
                    return processInfo.processName;
                }
            }
        }
        return null;
    }


    /**
     * 获取当前使用的是哪一类网络
     */
    public static int getNetworkType(@NonNull Context context)
    {
        // Returns the ConnectivityManager type constant of the active network, or 0 when there is
        // none.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null)
        {
            return mNetworkInfo.getType();
        }
        return 0;
    }

    /**
     * 获取当前网络连接状态
     */
    public static boolean isNetworkConn(Context context)
    {
        // A null context or no active network gives false; otherwise the result is isAvailable,
        // not isConnected.
        if(context != null)
        {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null)
            {
                return mNetworkInfo.isAvailable();
            }
        }

        return false;
    }


    public static String GetAndroidId(){
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }


    /**
     * Passes WifiInfo.getMacAddress straight through with no checks.
     */
    public static String GetMacAddress() {
        WifiManager wifiManager = (WifiManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        return wifiInfo.getMacAddress();
    }

    /**
     * 使用硬件信息拼凑出来的13位数字字符串
     */
    public static String GetPesudoUniqueID()
    {

        // Builds "35" plus eleven digits, one per Build field, each the field's length mod 10; for
        // example a BOARD of length 12 adds the digit 2. The result is thirteen characters, and
        // devices whose fields have the same lengths get the same string.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +

                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +

                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +

                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +

                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +

                (Build.TYPE.length() % 10);
        return m_szDevIDShort;
    }



    public static void GetDeviceInfo()
    {

        /** 应用上下文 */
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        /** 手机管理者 */
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        //获取WIFI的管理者
        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        /** 传感器管理者 */
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // All the puts share one try, so a JSONException from any of them stops the report and
        // nothing is sent to Unity.
        try {

            //将固定的一些系统参数序列化为JSON对象
            JSONObject deviceInfo = new JSONObject();

            String android_id = MyLibraryUtil.GetAndroidId();
            // android_id and user_agent are added only when non-empty; the build fields are put as
            // they are, and JSONObject.put drops the key when the value is null.
            if(android_id != null && android_id.isEmpty() == false)
            {
                deviceInfo.put("android_id", android_id);
            }
            String user_agent = System.getProperty("http.agent");
            if(user_agent != null && user_agent.isEmpty() == false)
            {
                deviceInfo.put("user_agent", user_agent);
            }

            deviceInfo.put("build_serial", Build.SERIAL);
            deviceInfo.put("build_cpu_abi", Build.CPU_ABI);
            deviceInfo.put("build_cpu_abi2", Build.CPU_ABI2);
            deviceInfo.put("build_tags", Build.TAGS);
            deviceInfo.put("build_product", Build.PRODUCT);
            deviceInfo.put("build_version_codes_base", 1);
            deviceInfo.put("build_model", Build.MODEL);
            deviceInfo.put("build_version_sdk", Build.VERSION.SDK);
            deviceInfo.put("build_version_release", Build.VERSION.RELEASE);
            deviceInfo.put("build_device", Build.DEVICE);
            deviceInfo.put("build_display", Build.DISPLAY);
            deviceInfo.put("build_brand", Build.BRAND);
            deviceInfo.put("build_board", Build.BOARD);
            deviceInfo.put("build_fingepring", Build.FINGERPRINT);
            deviceInfo.put("build_id", Build.ID);
            deviceInfo.put("build_manufacturer", Build.MANUFACTURER);
            deviceInfo.put("build_user", Build.USER);
            deviceInfo.put("build_bootloader", Build.BOOTLOADER);
            deviceInfo.put("build_hardware", Build.HARDWARE);
            deviceInfo.put("build_version_incremental", Build.VERSION.INCREMENTAL);
            deviceInfo.put("build_version_codename", Build.VERSION.CODENAME);
            deviceInfo.put("build_version_sdk_int", Build.VERSION.SDK_INT);
            // Sensor objects are stored as values; when the device lacks the sensor the value is
            // null and the key is left out.
            deviceInfo.put("sensor_type_gravity", sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY));
            deviceInfo.put("sensor_type_light", sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT));
            deviceInfo.put("mac_address", wifi.getConnectionInfo().getMacAddress());
            // Records as a plain boolean whether a light sensor exists, separate from the sensor
            // entry above.
            deviceInfo.put("hs_sensor_light", (sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null));

            String device_data = deviceInfo.toString();
            // Kept for CMD_GET_DIVICE_INFO, which replies with the latest device info.
            UnityAppInterface.m_devicesInfos = device_data;

            // device_data is nested as a string, not as an object, so the receiver has to parse it
            // a second time.
            JSONObject jo_send = new JSONObject();
            jo_send.put("device_data", device_data);
            jo_send.put("cmd", UnityAppInterface.CMD_GET_DIVICE_INFO);

            // The report goes to Unity as a message instead of a return value, tagged with
            // CMD_GET_DIVICE_INFO.
            UnityAppInterface.SendMessageToUnity(jo_send.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**获取SD卡的剩余空间 */
    public static long GetSdCardFreeSpace()
    {
        try {
            File path = Environment.getExternalStorageDirectory();
            // Free bytes are divided by 1024 and truncated, so for example 1,500 bytes reports 1;
            // any exception gives -1.
            return path.getFreeSpace() / 1024;//返回单位为KB;
        } catch (Exception e)
        {
            Log.e(TAG, "读取sdcard可用空间出错:"+ e.getMessage());
            return -1;
        }
    }

    /**获取系统的剩余空间 */
    public static long GetSystemFreeSpace()
    {
        try {
            File path = Environment.getDataDirectory();
            // Same KB conversion and -1 on failure as GetSdCardFreeSpace, but for the data
            // partition.
            return path.getFreeSpace() / 1024;//返回单位为KB;
        } catch (Exception e)
        {
            Log.e(TAG, "读取system可用空间出错:"+ e.getMessage());
            return -1;
        }
    }

    public static AssetFileDescriptor GetFileDescriptor(String name){
        AssetFileDescriptor afd = null;
        try {
            // openFd fails for assets stored compressed in the APK as well as for missing ones;
            // either way null is returned.
            afd = UnityPlayer.currentActivity.getAssets().openFd(name);
        }
        catch (Exception e) {

        }
        return afd;
    }

    /**
     * 获取手机的刘海屏高度。
     * @return 手机刘海高度
     */
    public static int GetNotchHeight() {
        return NotchUtil.getNotchHeight();
    }

    /**
     * 判断是否是 刘海屏
     * @return true - 使用 刘海屏;
     */
    public static boolean IsNotchDevice() {
        return NotchUtil.isNotchDevice();
    }

    /**
     * 获取屏幕分辨率
     * 注意：如果手机 采用了 刘海屏，本方法获取到的分辨率 竖屏下 height 是含有刘海区域的。横屏下，width 是含有刘海区域的。
     */
    public static int[] GetScreenSize(){
        Display display = UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay();
        Point outPoint = new Point(0, 0);
        // getRealSize includes the areas taken by system decorations, unlike getSize.
        display.getRealSize(outPoint);

        return new int[]{outPoint.x, outPoint.y};
    }


    /**
     * 像素转换成dip
     * @param context context
     * @param pxValue px
     * @return dp数值
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Divides by display density and adds 0.5 before truncating, which rounds; for example 301
        // px at density 2.0 gives 150.5 + 0.5 = 151.
        return (int) (pxValue / scale + 0.5f);
    }


    public static String GetMetaDataInApplication(String name){

        try {
            Application context =  UnityPlayer.currentActivity.getApplication();

            // If the application has no meta-data, meta is null and the resulting
            // NullPointerException is caught, so null comes back just as for a missing key; a
            // value that is not a string also gives null.
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return meta.getString(name, null);
        } catch (Exception e) {
            Log.e("Unity", "#####get meta-data:" + e.getMessage());
        }
        return null;
    }

    /**
     * 返回当前安卓的API等级
     * 比如22 23 24 25 26 27 28 29
     */
    public static int GetAndroidApiLevel()
    {
        return android.os.Build.VERSION.SDK_INT;
    }


    /**
     * 获取当前程序使用的内存多少（pss），主要为检测内存泄漏使用
     * pss , Proportional Set Size, 实际使用的物理内存（比例分配共享库占用的内存）
     * vss, Virtual Set Size 虚拟耗用内存（包含共享库占用的内存）
     * rss, Resident Set Size 实际使用的物理内存（包含共享库占用的内存）
     * 据说：pss =uss + 所有和其他进程共享的共同部分
     * @return pss
     */
    public static int GetTotalPss()
    {
        ActivityManager acm = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        if (acm == null) return 0;
        // The query names only this process, so at most the first entry is read; getTotalPss
        // reports kilobytes.
        Debug.MemoryInfo[] matchedProcessInfoList = acm.getProcessMemoryInfo(new int[]{Process.myPid()});
        if(matchedProcessInfoList == null || matchedProcessInfoList.length <= 0) return 0;
        // Returns 0 when the service is missing or the array is null or empty.
        return matchedProcessInfoList[0].getTotalPss();
    }



    /**
     * 获取当前运营商 中国移动/中国联通/中国电信 的中文表示
     */
    public static String GetNetworkOperatorDes()
    {

        TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        String simOperator = tm.getSimOperator();//获取sim卡的运营商代码(MCC+MNC)
        // Null or empty operator codes get the no-SIM label; 46000, 46002 and 46007 share one
        // label, 46001 and 46003 each have their own, and any other code falls back to the no-SIM
        // label.
        if (simOperator == null || "" == simOperator)
        {
            return "未获取到SIM卡信息";
        } else if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007"))
        {
            return "中国移动";
        }
        else if (simOperator.equals("46001"))
        {
            return "中国联通";
        }
        else if (simOperator.equals("46003"))
        {
            return "中国电信";
        }
        return  "未获取到SIM卡信息";
    }


//=============渠道sdk===============
    public static JSONObject getAdCallBackInfo() {
        Map<String, ?> strMap = SaveUtils.getAll(UnityPlayer.currentActivity);
        // The JSON is built from the map before SaveUtils.clear is called, so the returned object
        // holds the entries read before clearing.
        JSONObject jsonObject = new JSONObject(strMap);
        SaveUtils.clear(UnityPlayer.currentActivity);
        return jsonObject;
    }

    /**
     * Cached after the first lookup, including the empty string when nothing is found or the APK
     * cannot be read, so later calls skip the scan.
     */
    private static String adcode;
    public static String getAdCode(Context context) {
        if (adcode != null) return adcode;
        String sourceDir = context.getApplicationInfo().sourceDir;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                // Takes the first entry whose path contains META-INF/adcode_ and keeps the rest of
                // the name; for example META-INF/adcode_abc gives abc.
                if (entryName.contains("META-INF/adcode_")) {
                    adcode = entryName.replace("META-INF/adcode_", "");
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The ZipFile is closed in finally, so it is released whether the scan finds a match,
            // finds none or throws.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (adcode == null || adcode.length() <= 0) {
            adcode = "";
        }
        return adcode;
    }

    /**
     * 获取版本号名称
     * @param context 上下文
     * @return 版本号名称，获取失败时为null
     */
    public static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    public static boolean InstallApk(String path) {
        // Hands the path to ApkController.INSTANCE together with the activity from
        // MainActivity.getInstance, not UnityPlayer.currentActivity.
        return ApkController.INSTANCE.install(path,MainActivity.getInstance());
    }



    /**
     * 得到渠道号
     * 先从巨量(HumeSDK)获取渠道号
     * 取不到再从META-INF下的channel.properties获取渠道号
     * 巨量渠道号以_分割为渠道号和计划号，Json中key为channel jihua
     * 返回的channel和jihua都为string类型
     */
    public static String GetChannelMsg(Context context) {
        JSONObject jsonObject = null;
        String sourceDir = context.getApplicationInfo().sourceDir;
        ZipFile zipFile = null;
        ZipEntry entry = null;
        String channelJson = "";
        String result = "";
        try {
            // The HumeSDK value is tried first; only a null or empty result falls back to reading
            // the APK.
            String channel = HumeSDK.getChannel(context);
            if (channel == null || channel.length() <= 0) {
                zipFile = new ZipFile(sourceDir);
                Enumeration<?> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    entry = (ZipEntry) entries.nextElement();
                    String entryName = entry.getName();
                    // Reads the first entry whose name starts with the properties path,
                    // concatenating its lines with no separators, so the file has to hold one JSON
                    // object.
                    if (entryName.startsWith("META-INF/channel.properties")) {
                        if (entry.getSize() > 0) {
                            BufferedReader bf = new BufferedReader(
                                    new InputStreamReader(zipFile.getInputStream(entry)));
                            String line;
                            while ((line = bf.readLine()) != null) {
                                channelJson += line;
                            }
                        }
                        // The loop stops at the first match even when that entry has size 0 and
                        // nothing was read.
                        break;
                    }
                }
                Log.e("aaa", "从文件获取渠道号成功 " + channelJson);
                // If no entry matched or it was empty, channelJson is "" and this throws
                // JSONException, so the method ends up returning the empty string.
                jsonObject = new JSONObject(channelJson);
                // Returning from inside try still runs finally, which closes the ZipFile.
                return jsonObject.toString();
            } else {
                //从巨量获取到渠道号
                String channel1 = "1";
                String channel2 = "empty";
                jsonObject = new JSONObject();
                // A value such as 12_34 gives channel 12 and jihua 34; any other number of parts
                // keeps the defaults "1" and "empty".
                String[] split = channel.split("_");
                if (split.length != 2) {
                    Log.e("aaa", "从巨量获取渠道号格式错误 = " + channel);
                } else {
                    channel1 = split[0];
                    channel2 = split[1];
                    Log.e("aaa", "从巨量获取渠道号成功 channel= " + channel + " " + channel1 + "  jihua = " + channel2);
                }
                jsonObject.put("channel", channel1);
                jsonObject.put("jihua", channel2);
                result = jsonObject.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // result is only set in the HumeSDK branch, so every path that fails reaches here with ""
        // and returns it.
        if (result != null && result.length() > 0) return result;
        return "";
    }


    public static void reStartApp() {
        Log.i(TAG,  "reStartApp:");

        /*** 1.杀死进程，重启应用 */
        Intent i = UnityPlayer.currentActivity.getPackageManager().getLaunchIntentForPackage(UnityPlayer.currentActivity.getPackageName());
        i.putExtra("REBOOT", "reboot");
        PendingIntent restartIntent = PendingIntent.getActivity(UnityPlayer.currentActivity, 0, i, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager mgr = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        // The alarm fires at the current time, and killing this process right after lets the
        // system start the app again in a new process.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis(), restartIntent); // 立即重启应用
        Process.killProcess(Process.myPid() );
    }

    public static void setWxAppid(String msg){
    }

    /**
     * Initialises the SDK with the "Data" key, then asks for a query ID asynchronously; the
     * listener stores it in shumeng, so readers see null until the callback arrives.
     */
    public static void getShuMengInfo(Context context,String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String appkey = jsonObject.getString("Data");
            Main.init(context, appkey);
            Main.getQueryID(context, "channel", "message", 1, new Listener() {
                @Override
                public void handler(String shumeng) {
                    Log.d(MyLibraryUtil.TAG, "====== query id: " + shumeng);
                    MyLibraryUtil.shumeng = shumeng;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialises the SecurityDevice singleton with the "Data" key and MainActivity's instance;
     * getAliyunDeviceSession reads from that same singleton.
     */
    public static void initAliyunDevice(String json){

        try {
            JSONObject jsonObject = new JSONObject(json);
            String appkey = jsonObject.getString("Data");
            SecurityDevice.getInstance().init(MainActivity.getInstance(), appkey, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void getAliyunDeviceSession() {
        // getSession runs on a new background thread, and the reply is sent to Unity from that
        // thread.
        new Thread() {
            @Override
            public void run() {
                SecuritySession session = SecurityDevice.getInstance().getSession();
                JSONObject json = new JSONObject();
                try {
                    json.put("cmd", UnityAppInterface.CMD_GET_ALIYUN_DEVICES_INFO);
                    if (null != session) {
                        // Only code 10000 is treated as success and adds session; any other code
                        // goes out as errorCode, and a null session as errorStr, each with cmd.
                        if (10000 == session.code) {
                            Log.d("AliyunDevice", "session: " + session.session);
                            json.put("session", session.session);
                        } else {
                            Log.e("AliyunDevice", "getSession error, code: " + session.code);
                            json.put("errorCode", session.code);
                        }
                    } else {
                        Log.e("AliyunDevice", "getSession is null.");
                        json.put("errorStr", "getSession is null");
                    }
                } catch (JSONException e) {
                }
                UnityAppInterface.SendMessageToUnity(json.toString());
            }
        }.start();
    }

    public static String GetImei() {
        // Returns an empty string on every call; no IMEI is read.
        return "";
    }

}
