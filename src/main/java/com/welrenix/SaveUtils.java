package com.welrenix;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Keeps the splash-ad callback data until Unity reads it.
 */
public class SaveUtils {
    private static final String NAME = "splash_ad_info";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes in the background; a read right after it in the same process already sees
        // the value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static Map<String, ?> getAll(Context context) {
        return prefs(context).getAll();
    }

    public static void clear(Context context) {
        // Empties the file, so the next getAll returns an empty map.
        prefs(context).edit().clear().apply();
    }
}
