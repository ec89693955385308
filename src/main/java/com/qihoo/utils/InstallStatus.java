package com.qihoo.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * How this app may install packages. States are 1 (yes) or 0 (no): the primary state is the
 * system install permission, the secondary one the system delete permission.
 */
public class InstallStatus {

    private static int permissionState(String permission) {
        Context context = AppContextHolder.getContext();
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
    }

    public static int getPrimaryState() {
        return permissionState("android.permission.INSTALL_PACKAGES");
    }

    public static int getSecondaryState() {
        return permissionState("android.permission.DELETE_PACKAGES");
    }

    /** Whether the user lets this app open the package installer. */
    public static boolean isInstallEnabled(Context context) {
        return Build.VERSION.SDK_INT < 26 || context.getPackageManager().canRequestPackageInstalls();
    }
}
