package com.qihoo.utils;

import android.content.Context;

public class DeviceUtils {

    public static boolean isLowMemory() {
        return MemoryUtils.getTotalMemory() < 1024L * 1024 * 1024;
    }

    public static String getAbi() { return DeviceInfo.getCpuAbi(); }

    public static String getAbi2() { return DeviceInfo.getCpuAbi2(); }

    /** The MD5 of the IMEI. */
    public static String getM(Context context) { return Md5Utils.md5(DeviceInfo.getImei(context)); }

    public static String getM2(Context context) { return DeviceInfo.getM2(context); }

    public static String getChannel(Context context, boolean refresh) { return ChannelInfo.getChannel(context); }

    public static int getVersionCode() { return DeviceInfo.getVersionCode(); }

    public static String getVersionName() { return DeviceInfo.getVersionName(); }
}
