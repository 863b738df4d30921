/*
 * Checks whether the app may install packages from unknown sources and reports to Unity as JSON
 * with the install-request command id. On Android O and later without that right, an alert's OK
 * button asks for REQUEST_INSTALL_PACKAGES with code 10010. A refusal opens the unknown-sources
 * settings page with code 10012, and returning from it runs the check again. Each report sends
 * caninstall true; until the right is given, the flow loops through the alert and settings instead
 * of replying. onInit must supply the activity first, and the host must forward both result
 * callbacks.
 */
package com.u3d.plugins.authorize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.u3d.plugins.UnityAppInterface;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallHelper {

    /**
     * Shared instance, created when the class loads.
     */
    public static final InstallHelper Instance = new InstallHelper();

    public Activity context;

    public void onInit(Activity pContext) {
        if (pContext == null) {
            return;
        }

        context = pContext;
    }


    /**
     * Sends straight to the Unity object and method named in UnityAppInterface.
     */
    private void SendToUnity(boolean yesOrNo)
    {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", UnityAppInterface.CMD_REQUSET_INSTALL_APP);
            json.put("caninstall", yesOrNo);

            String msg = json.toString();
            UnityPlayer.UnitySendMessage(UnityAppInterface.m_u3dObjName,UnityAppInterface.m_u3dObjmethod, msg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void checkIsAndroidO() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Reflects the per-app unknown-sources setting the user controls.
            boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
            if (canInstall) {
                SendToUnity(true);
            } else {
                //请求安装未知应用来源的权限
                showAlert(
                        context,
                        "提示",
                        "升级新版本需要打开安装应用权限，请去设置中开启权限",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                context.requestPermissions(
                                        new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"},
                                        10010
                                );
                            }
                        }
                );
            }
        } else {
            // Before Android O no per-app right exists, so installing is reported as allowed.
            SendToUnity(true);
        }
    }

    public void showAlert(Context context, String title, String message,DialogInterface.OnClickListener okCallBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("确定", okCallBack);
        // Not cancelable, so OK is the only way to close the alert.
        builder.setCancelable(false);

        builder.create().show();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Other request codes are ignored; only the first result is checked.
        if (requestCode == 10010) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // granted
                SendToUnity(true);
            } else {
                //没有给予权限，打开给予安装应用权限说明界面
                Uri packageURI = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",packageURI);
                context.startActivityForResult(intent, 10012);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code repeats the check, so the alert returns while the right is still off.
        if (requestCode ==  10012) {
            checkIsAndroidO();
        }
    }
}
