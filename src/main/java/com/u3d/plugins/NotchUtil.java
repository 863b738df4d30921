package com.u3d.plugins;

import android.view.DisplayCutout;

import com.unity3d.player.UnityPlayer;

/**
 * Reads the display cutout (notch) of the current activity's screen.
 */
public class NotchUtil {
    /**
     * The largest safe inset of the cutout, in pixels, whichever edge it is on; 0 without one.
     */
    public static int getNotchHeight() {
        // Every edge counts, so a notch on the left or right in landscape is reported too.
        DisplayCutout cutout = UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getCutout();
        if (cutout == null) return 0;
        return Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
    }

    public static boolean isNotchDevice() {
        // True for any cutout with a nonzero inset.
        return getNotchHeight() > 0;
    }
}
