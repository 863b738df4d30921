package com.u3d.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Registered by MyLibraryUtil.RegisterBatteryReceiver; sends each battery change to Unity as a
 * percentage.
 */
public class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) return;
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Multiplies before dividing so the integer percent keeps its precision: level 30 of scale
        // 40 gives 75.
        UnityAppInterface.SendDefaultToUnity(UnityAppInterface.CMD_BATTERY_POWER, String.valueOf(level * 100 / scale));
    }
}
