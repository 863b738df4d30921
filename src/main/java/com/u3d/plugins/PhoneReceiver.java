/*
 * Turns phone-call broadcasts into a call-state code and forwards it to Unity: an outgoing call
 * becomes -10, and anything else takes the current TelephonyManager call state, which is logged
 * and then sent.
 */
package com.u3d.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneReceiver extends BroadcastReceiver {

    static String TAG = "PhoneReceiver";
    static int SEND_CODE = UnityAppInterface.CMD_SYSTEM_PHONE_CALL_STATE;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "PhoneReceiver=>onReceive: " );

        int state;
        // 去电
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            Log.e(TAG, "去电: " );
            // -10 lies outside the TelephonyManager states (0 idle, 1 ringing, 2 off-hook), so
            // Unity can tell an outgoing call apart from them.
            state = -10;
        } else { // 非去电即按当前通话状态处理
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            state = tm.getCallState();
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    //来电
                    Log.e(TAG, "响铃: " );
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //接听
                    Log.e(TAG, "接听: " );
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    //挂断
                    Log.e(TAG, "挂断: " );
                    break;
                default:
                    break;
            }
        }
        // The state goes out as a quoted string, so an outgoing call sends {"callState":"-10"}.
        UnityAppInterface.SendDefaultToUnity(SEND_CODE,"{\"callState\":\""+state+"\"}");
    }
}
