package com.welrenix;

import android.app.Application;

import com.u3d.plugins.startup.StartupApplication;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        // Runs before super.onCreate, the same order MainActivity uses.
        StartupApplication.instance().onPreCreate();
        super.onCreate();
        StartupApplication.instance().onInit(this);
        StartupApplication.instance().onCreate();
    }
}
