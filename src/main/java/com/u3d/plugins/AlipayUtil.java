package com.u3d.plugins;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * Opens Alipay's auth page; Alipay hands its result back through the app link (CMD_SYSTEM_APP_LINK).
 */
public class AlipayUtil {
    /**
     * Expects JSON with a "url" field; bad JSON or a missing field is caught below, and then
     * nothing reaches Unity.
     */
    public static void openAuthScheme(String json) {
        try {
            String url = new JSONObject(json).getString("url");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(UnityPlayer.currentActivity.getPackageManager()) != null) {
                UnityPlayer.currentActivity.startActivity(intent);
                return;
            }
            // No app takes the URL, so Alipay is not installed.
            JSONObject reply = new JSONObject();
            // Nothing will come back through the app link here, so Unity gets a failed
            // CMD_ALIPAY_GETAUTH reply with code -1 instead.
            reply.put("cmd", UnityAppInterface.CMD_ALIPAY_GETAUTH);
            reply.put("re", false);
            reply.put("code", -1);
            UnityAppInterface.SendMessageToUnity(reply.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
