/*
 * Stand-in for the plugin framework's (RePlugin) host lifecycle hooks (RePlugin.App.*). The host
 * application hands over its context; the framework keeps its plugin files and log under it.
 */
package com.qihoo360.host;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.qihoo360.replugin.c.e;

import java.io.File;

public class HostLifecycle {
    private static Application application;

    public static void attachBaseContext(Application app, Context base) {
        application = app;
        e.a = new File(base.getFilesDir(), "replugin.log");
    }

    public static Application getApplication() {
        return application;
    }

    public static void onCreate() {
    }

    public static void onLowMemory() {
    }

    public static void onTrimMemory(int level) {
    }

    public static void onConfigurationChanged(Configuration config) {
    }
}
