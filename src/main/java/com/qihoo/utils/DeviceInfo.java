package com.qihoo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo.utils.system.PackageStatsQuery;

/** This device (ids, ABIs, ROM, screen) and this app's version. */
public class DeviceInfo {
    private static final String MIUI_VERSION_PROPERTY = "ro.miui.ui.version.name";

    private static PackageInfo appPackage() {
        try {
            Context context = AppContextHolder.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo info = appPackage();
        return info != null ? info.versionCode : 0;
    }

    public static String getVersionName() {
        PackageInfo info = appPackage();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static String getVersion() { return getVersionName(); }

    public static String getAppVersion() { return getVersionName(); }

    public static String getCurrentVersion() { return String.valueOf(getVersionCode()); }

    /** The package name, followed by "_channel" when withChannel is set. */
    public static String getAppTag(Context context, boolean withChannel) {
        return withChannel ? context.getPackageName() + "_" + ChannelInfo.getChannel(context) : context.getPackageName();
    }

    /** The IMEI where the platform still hands it out, else "". */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm != null ? tm.getDeviceId() : null;
            return imei != null ? imei : "";
        } catch (Throwable e) {
            return "";
        }
    }

    /** A stable device id: the MD5 of the IMEI, ANDROID_ID and model. */
    @SuppressLint("HardwareIds")
    public static String getM2(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Md5Utils.md5(getImei(context) + androidId + Build.MODEL);
    }

    public static String getMid(Context context) { return getM2(context); }

    public static String getCpuAbi() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getCpuAbi2() {
        return Build.SUPPORTED_ABIS.length > 1 ? Build.SUPPORTED_ABIS[1] : "";
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(PackageStatsQuery.instance.getProperty(MIUI_VERSION_PROPERTY, ""));
    }

    /** MIUI's version name on MIUI, else the build's display id. */
    public static String getRomVersion() {
        String miui = PackageStatsQuery.instance.getProperty(MIUI_VERSION_PROPERTY, "");
        return !TextUtils.isEmpty(miui) ? miui : (Build.DISPLAY != null ? Build.DISPLAY : "");
    }

    public static String getRomBrand() {
        return Build.BRAND != null ? Build.BRAND : "";
    }

    public static String getBuildInfo() {
        return Build.FINGERPRINT;
    }

    /** MIUI holds back activity starts from the background longer than other ROMs. */
    public static boolean needsLongStartTimeout() { return isMiui(); }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
