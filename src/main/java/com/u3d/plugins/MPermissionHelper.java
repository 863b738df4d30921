package com.u3d.plugins;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions on behalf of MyLibraryUtil; results come back through
 * handleRequestPermissionsResult.
 */
public class MPermissionHelper {
    /** Distinct from CTPermissionUtils' 0x83 and InstallHelper's 10010. */
    private static final int REQUEST_CODE = 0x0101;

    private Activity activity;
    private PermissionCallBack callBack;
    /**
     * The full list asked for, not only the missing part; it is what the callback receives.
     */
    private String[] permissions;

    public MPermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the input order; the result is empty when all are granted.
     */
    private String[] notGranted(String[] permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * Uses the same request code as requestPermission, so its answer is taken for any callback
     * still pending.
     */
    public void MRequestPermissions(String[] permissions) {
        String[] missing = notGranted(permissions);
        if (missing.length > 0) {
            ActivityCompat.requestPermissions(activity, missing, REQUEST_CODE);
        }
    }

    /**
     * Calls back at once when every permission is already granted, else after the user answers.
     */
    public void requestPermission(PermissionCallBack callBack, String... permissions) {
        String[] missing = notGranted(permissions);
        if (missing.length == 0) {
            callBack.permissionRegisterSuccess(permissions);
            return;
        }
        // A second request before the answer replaces the callback; only the latest one is called.
        this.callBack = callBack;
        this.permissions = permissions;
        ActivityCompat.requestPermissions(activity, missing, REQUEST_CODE);
    }

    public void handleRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callBack == null) return;
        // Cleared before calling out, so a new request made inside the callback is not wiped
        // afterwards.
        PermissionCallBack pending = callBack;
        callBack = null;
        // An empty result means the request was interrupted, which counts as a refusal.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // One denial refuses the whole set.
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            pending.permissionRegisterSuccess(permissions);
        } else {
            pending.permissionRegisterError(permissions);
        }
    }

    public interface PermissionCallBack {
        void permissionRegisterSuccess(String... permissions);

        void permissionRegisterError(String... permissions);
    }
}
