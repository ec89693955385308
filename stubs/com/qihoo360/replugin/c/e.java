/*
 * Stand-in for the plugin framework's (RePlugin, obfuscated build) file log: the static File a is
 * the log file (set when the host attaches), a(file, tag, msg, error) appends one line to it.
 */
package com.qihoo360.replugin.c;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class e {
    public static File a;

    public static synchronized void a(File file, String tag, String msg, Throwable error) {
        Log.d(tag, msg, error);
        if (file == null) {
            return;
        }
        try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
            out.println(System.currentTimeMillis() + " " + tag + " " + msg);
            if (error != null) {
                error.printStackTrace(out);
            }
        } catch (IOException ignored) {
        }
    }
}
