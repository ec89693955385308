package com.qihoo.productdatainfo.url;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.ChannelInfo;
import com.qihoo.utils.Md5Utils;

/**
 * Device and product values by index, as the servers' url parameters name them: 1 model, 2
 * hardware id, 3 mid, 4 m2, 5 version name, 6 version code, 7 screen, 8 channel, 12 cpu, 13
 * brand, 14 screen size in inches, 15 start count, 17 os level, 20 Android ID, 21 package
 * channel, 22 carrier. Other indexes have no value ("").
 */
public class DeviceInfo {
    private static int sStartCount = -1;

    public static String getInfo(int index) {
        Context context = AppContextHolder.getContext();
        try {
            switch (index) {
                case 1:
                    return Build.MODEL;
                case 2:
                case 20:
                    // The telephony ids are closed to apps; the Android ID stands for the hardware id.
                    return String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                case 3:
                    return Md5Utils.getMd5(getInfo(2) + ":" + Build.MODEL);
                case 4:
                    return QHStatAgent.getM2(context);
                case 5:
                    return getPackageInfo(context).versionName;
                case 6:
                    return String.valueOf(getPackageInfo(context).versionCode);
                case 7: {
                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    return metrics.widthPixels + "_" + metrics.heightPixels + "_" + metrics.densityDpi;
                }
                case 8:
                case 21:
                    return ChannelInfo.getChannel(context);
                case 12:
                    return Build.HARDWARE;
                case 13:
                    return Build.BRAND;
                case 14: {
                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    double inches = Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
                    return String.valueOf(Math.round(inches * 10) / 10.0);
                }
                case 15:
                    return String.valueOf(getStartCount(context));
                case 17:
                    return String.valueOf(Build.VERSION.SDK_INT);
                case 22: {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    return telephonyManager != null ? telephonyManager.getSimOperator() : "";
                }
                default:
                    return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    public static String getValue(int index) {
        return getInfo(index);
    }

    public static String getParam(int index) {
        return getInfo(index);
    }

    public static String getDeviceParam(int index) {
        return getInfo(index);
    }

    public static String getInfoValue(int index) {
        return getInfo(index);
    }

    /**
     * The signature salt is the device value the server also gets in the url (index 4 is m2).
     */
    public static String getSalt(int index) {
        return getInfo(index);
    }

    private static PackageInfo getPackageInfo(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * Counted once per process, on the first read.
     */
    private static synchronized int getStartCount(Context context) {
        if (sStartCount < 0) {
            android.content.SharedPreferences prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
            sStartCount = prefs.getInt("start_count", 0) + 1;
            prefs.edit().putInt("start_count", sStartCount).apply();
        }
        return sStartCount;
    }
}
