/*
 * Stand-in for the Unity engine's UnityPlayer: the activity Unity runs in, and the message path
 * to C#, which here prints each message and logs it under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Never reaches C#, unlike Unity.
     */
    public static void UnitySendMessage(String obj, String method, String msg) {
        String line = obj + "." + method + " " + msg;
        System.out.println(line);
        Log.i("Unity", line);
    }
}
