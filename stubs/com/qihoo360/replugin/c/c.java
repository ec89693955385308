/*
 * Stand-in for the plugin framework's (RePlugin, obfuscated build) log helper: a(tag, msg) writes
 * a debug log line.
 */
package com.qihoo360.replugin.c;

import android.util.Log;

public class c {
    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }
}
