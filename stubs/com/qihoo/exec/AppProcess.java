/*
 * Stand-in for the root app_process launcher that runs a class of this APK as root. There is
 * no root here, so every run fails.
 */
package com.qihoo.exec;

import java.io.IOException;

public class AppProcess {
    public static String exec(String className, String[] args, int timeoutMs) throws IOException {
        throw new IOException("no root: " + className);
    }
}
