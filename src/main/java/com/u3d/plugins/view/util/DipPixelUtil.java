package com.u3d.plugins.view.util;

import android.content.Context;

public class DipPixelUtil {
    public static int dip2px(Context context, int dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to nearest: 10 dp at density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dip * scale + 0.5f);
    }
}
