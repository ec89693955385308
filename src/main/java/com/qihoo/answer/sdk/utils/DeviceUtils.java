package com.qihoo.answer.sdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;

public class DeviceUtils {

    /**
     * The phone's device id when readable, otherwise ANDROID_ID; null without a context.
     */
    public static String getIMEI2(Context context) {
        if (context == null) {
            return null;
        }
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            // no READ_PHONE_STATE, or not allowed on this release
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    /**
     * MemTotal from /proc/meminfo in kB, e.g. "3957552"; null when unreadable.
     */
    public static String getMemory() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    return line.substring("MemTotal:".length()).replace("kB", "").trim();
                }
            }
        } catch (Exception e) {
            AnswerLogUtils.e(e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * -1 when the platform does not define the status bar height.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : -1;
    }
}
