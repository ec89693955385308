package com.qihoo.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PackageListHelper {
    private static final PackageListHelper instance = new PackageListHelper();

    public static PackageListHelper getInstance() {
        return instance;
    }

    /** The installed packages; an empty list when PackageManager fails (too large a reply). */
    public List<PackageInfo> getInstalledPackages2(PackageManager pm, int flags) {
        try {
            return pm.getInstalledPackages(flags);
        } catch (Exception e) {
            Logger.error("PackageListHelper", "getInstalledPackages", e);
            return new ArrayList<PackageInfo>();
        }
    }
}
