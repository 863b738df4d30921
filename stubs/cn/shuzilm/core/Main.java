/*
 * Stand-in for the device-id service: after init, it hands the listener an id computed on the
 * device from the app key and the Android id. Before init it gives none.
 */
package cn.shuzilm.core;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class Main {
    private static String appKey;

    public static void init(Context context, String key) {
        appKey = key;
    }

    public static void getQueryID(Context context, String channel, String message, int option, Listener listener) {
        if (appKey == null) return;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        listener.handler(UUID.nameUUIDFromBytes((appKey + androidId).getBytes()).toString().replace("-", ""));
    }
}
