/*
 * Stand-in for the plugin framework's (RePlugin) process helper: the name of the current process.
 */
package com.qihoo360.mobilesafe.api;

import android.app.Application;

public class IPC {
    public static String getCurrentProcessName() {
        return Application.getProcessName();
    }
}
