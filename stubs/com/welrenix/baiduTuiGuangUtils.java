/*
 * Stand-in for the ad-promotion hook that MyLibraryUtil.BaiDuActive loads by name: it only logs
 * its activation.
 */
package com.welrenix;

import android.util.Log;

public class baiduTuiGuangUtils implements ThridUtils {
    @Override
    public void Active() {
        Log.i("baiduTuiGuangUtils", "Active");
    }
}
