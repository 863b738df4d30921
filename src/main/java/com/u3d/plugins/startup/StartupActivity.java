/*
 * A lazily created singleton that receives activity lifecycle calls and passes them on. It turns
 * each new intent's link data into JSON for later reads, registers a signal-strength listener on
 * create and removes it on destroy. It also forwards resume, activity results and permission
 * results to other singletons. onInit must run first with the Activity, since onNewIntent casts
 * the stored context to Activity, and onCreate and onDestroy use it for the telephony service.
 */
package com.u3d.plugins.startup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.u3d.plugins.PhoneStatListener;
import com.u3d.plugins.authorize.CTPermissionUtils;
import com.u3d.plugins.photo.PhotoService;

/**
 * 标准解藕
 */
public class StartupActivity {
    static StartupActivity _instance;

    public StartupActivity() {
    }

    public static StartupActivity instance() {
        if (_instance == null) {
            _instance = new StartupActivity();
        }
        return _instance;
    }

    public void onPreCreate() {

    }

    static public Context context = null;
    String _jsonAppLinkData = null;

    public String GetAppLinkData() {
        // Reads return "{}" instead of null until an intent with link data arrives.
        if (_jsonAppLinkData == null) _jsonAppLinkData = "{}";
        return _jsonAppLinkData;
    }

    public void ResetAppLinkData() {
        _jsonAppLinkData = "{}";
    }

    public void onInit(Context pContext) {
        if (pContext == null) {
            Log.e("StartupActivity", "onInit: pContext = null");
            return;
        }
        context = pContext;
    }

    /**
     * Stores the link data as JSON, or "{}" when the intent has none. It then replaces the
     * Activity's intent with an empty one so a later getIntent does not return the same link
     * again.
     */
    public void onNewIntent(Intent intent) {
        String jsonAppLinkData = ActivityUtils.resolveScheme(intent);
        if (jsonAppLinkData == null) {
            jsonAppLinkData = "{}";
        }
        _jsonAppLinkData = jsonAppLinkData;
        ((Activity) context).setIntent(new Intent());
        Log.w(TAG, "onNewIntent: " + _jsonAppLinkData);
    }

    static public String TAG = "StartupActivity";
    PhoneStatListener _phoneListener = null;

    public void onCreate() {
        try {
            PhoneStatListener listener = new PhoneStatListener();
            // Failures, such as a missing telephony service, are caught and leave the listener
            // unset, so onDestroy skips unregistering.
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            manager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            _phoneListener = listener;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStart() {
    }

    public void onResume() {
        CTPermissionUtils.instance().onResume();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PhotoService.instance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        CTPermissionUtils.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        // Unregisters with LISTEN_NONE and clears the field, so a repeated call does nothing.
        if (_phoneListener != null) {
            ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(_phoneListener, PhoneStateListener.LISTEN_NONE);
            _phoneListener = null;
        }
    }

}
