package com.u3d.plugins.view.util;

import com.u3d.plugins.MyLibraryUtil;

public class WindowUtil {
    /**
     * Width and height of the current activity's screen, in pixels.
     */
    public static int[] getWindowSize() {
        // Index 0 is the width, index 1 the height.
        return MyLibraryUtil.GetScreenSize();
    }
}
