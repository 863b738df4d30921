/*
 * Stand-in for the splash-ad service: it has no ads, so it reports at once that an empty splash
 * was shown and closed, with the data of that showing.
 */
package com.splashad;

import android.app.Activity;

public class SplashAd {
    public interface Listener {
        void onAdShow(String info);

        void onAdClose(String info);
    }

    public static void show(Activity activity, Listener listener) {
        String info = "{\"package\":\"" + activity.getPackageName() + "\",\"time\":" + System.currentTimeMillis() + "}";
        listener.onAdShow(info);
        listener.onAdClose(info);
    }
}
