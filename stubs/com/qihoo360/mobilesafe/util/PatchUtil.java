/*
 * Stand-in for the native diff-patch library (libpatch) that merges an update patch into the
 * installed APK. The library is not available here: every patch fails with -1, so the code takes
 * its merge-failure path and downloads the whole APK again.
 */
package com.qihoo360.mobilesafe.util;

import android.content.Context;

public class PatchUtil {
    public static void init(Context context) {
    }

    public static int GetPathchType(String patchPath) {
        return 0;
    }

    public static boolean IsSuccess(int type, int error) {
        return error == 0;
    }

    public static int patchImp2(String oldApk, String newApk, String patch) {
        return -1;
    }

    public static long[] patchImp(String oldApk, String newApk, String patch) {
        return new long[]{-1, 0, 0, 0, 0, 0};
    }
}
