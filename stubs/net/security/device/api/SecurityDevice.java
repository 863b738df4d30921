/*
 * Stand-in for the device-security service: after init it gives code 10000 and a session made on
 * the device; before init it gives code 10002 and no session.
 */
package net.security.device.api;

import android.content.Context;

import java.util.UUID;

public class SecurityDevice {
    private static final SecurityDevice INSTANCE = new SecurityDevice();
    private String appKey;

    public static SecurityDevice getInstance() {
        return INSTANCE;
    }

    /**
     * The listener is not called by this stand-in.
     */
    public void init(Context context, String appKey, Object listener) {
        this.appKey = appKey;
    }

    public SecuritySession getSession() {
        if (appKey == null) return new SecuritySession(10002, null);
        return new SecuritySession(10000, UUID.randomUUID().toString());
    }
}
