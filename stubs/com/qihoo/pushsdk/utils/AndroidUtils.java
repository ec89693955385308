/*
 * Stand-in for the 360 push SDK (Android helpers), with the members the app's PushConfigLoader calls.
 */
package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.Random;

public class AndroidUtils {
    private static final Random random = new Random();

    public static String getUniqueDeviceId(Context context) {
        return MD5Util.getMD5code(context.getPackageName()
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A random int from min to max, both included. */
    public static int randInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
