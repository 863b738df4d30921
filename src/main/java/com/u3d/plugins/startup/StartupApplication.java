/*
 * Lazily created singleton that keeps the context passed to onInit in a static field; its other
 * lifecycle hooks do nothing.
 */
package com.u3d.plugins.startup;

import android.content.Context;

/**
 * 标准解藕
 */
public class StartupApplication {
    static StartupApplication _instance;

    public StartupApplication() {
    }

    public static StartupApplication instance() {
        if (_instance == null) _instance = new StartupApplication();
        return _instance;
    }

    public void onPreCreate() {

    }

    static public Context context = null;

    public void onInit(Context pContext) {
        context = pContext;
    }

    public void onCreate() {
    }
}
