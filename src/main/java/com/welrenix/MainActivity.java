package com.welrenix;

import android.content.Intent;
import android.os.Bundle;

import com.splashad.SplashAd;
import com.u3d.plugins.MyLibraryUtil;
import com.u3d.plugins.authorize.CTPermissionUtils;
import com.u3d.plugins.authorize.InstallHelper;
import com.u3d.plugins.startup.StartupActivity;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: Unity runs in it, and each lifecycle call is handed to the plug-in.
 */
public class MainActivity extends UnityPlayerActivity {
    /**
     * Set in onCreate and replaced by each new instance; null before the first one.
     */
    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so before Unity is set up.
        StartupActivity.instance().onPreCreate();
        super.onCreate(savedInstanceState);
        // Set before the plug-in init calls below.
        instance = this;
        StartupActivity.instance().onInit(this);
        CTPermissionUtils.instance().onInit(this);
        InstallHelper.Instance.onInit(this);
        StartupActivity.instance().onCreate();
        // The launch intent may carry app-link data, just as a later one does.
        StartupActivity.instance().onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        StartupActivity.instance().onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        StartupActivity.instance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StartupActivity.instance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StartupActivity.instance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        StartupActivity.instance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StartupActivity.instance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StartupActivity.instance().onActivityResult(requestCode, resultCode, data);
        // Every handler sees every result and acts on its own request codes only.
        InstallHelper.Instance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        StartupActivity.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request codes of CTPermissionUtils, InstallHelper and MPermissionHelper differ, so
        // only one of these answers a given result.
        MyLibraryUtil.handleRequestPermissionsResult(requestCode, grantResults);
        InstallHelper.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shows the splash ad; the data of each callback is kept until Unity reads it with
     * CMD_GET_SPLASH_ADINFO.
     */
    public void ShowSplashAd() {
        // The ad has to be shown on the UI thread, and this method may be called from another.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SplashAd.show(MainActivity.this, new SplashAd.Listener() {
                    @Override
                    public void onAdShow(String info) {
                        // Each event overwrites its own key, so only the latest data per event is
                        // kept until Unity reads it.
                        SaveUtils.putString(MainActivity.this, "onAdShow", info);
                    }

                    @Override
                    public void onAdClose(String info) {
                        SaveUtils.putString(MainActivity.this, "onAdClose", info);
                    }
                });
            }
        });
    }
}
