package com.qihoo.utils;

import android.os.Build;

/** Vendor ROMs that change install and background behaviour. */
public class RomChecker {

    /** 360 OS: made by 360 or Qiku. */
    public static boolean is360Rom() {
        return "360".equalsIgnoreCase(Build.MANUFACTURER) || isQikuRom();
    }

    public static boolean isQikuRom() {
        return "QIKU".equalsIgnoreCase(Build.MANUFACTURER) || "qiku".equalsIgnoreCase(Build.BRAND);
    }

    /** ROMs whose own installer policy makes root installs pointless: 360 OS and MIUI. */
    public static boolean isCustomRom() {
        return is360Rom() || DeviceInfo.isMiui();
    }
}
