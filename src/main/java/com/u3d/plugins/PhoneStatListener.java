/*
 * Listens for signal-strength changes and keeps the latest LTE level in a static field that other
 * code can read.
 */
package com.u3d.plugins;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.util.Log;

// 通过反射读取 LTE 信号等级并保存到 currentSignalStrength
public class PhoneStatListener extends PhoneStateListener{
    /**
     * Stays 0 until the first successful callback.
     */
    public static int currentSignalStrength;
    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength){
        super.onSignalStrengthsChanged(signalStrength);

        try{
            Class<?> signal_Class = signalStrength.getClass();
            // The method is looked up by name at runtime; if the lookup or the call fails, the
            // catch below leaves the previous value in place.
            java.lang.reflect.Method m = signal_Class.getMethod("getLteLevel");
            int signalStrengthValue = (Integer)m.invoke(signalStrength);
            Log.e("PhoneStatListener:","onSignalStrengthsChanged: "+ signalStrengthValue);
            currentSignalStrength = signalStrengthValue;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
