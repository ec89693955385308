package com.qihoo.appstore.downloadshell.compat.root;

import com.qihoo.appstore.utils.AppstoreSharePref;

/**
 * User settings about root installs and the downloaded APK.
 */
public class RootSettings {
    public static final String ROOT_ALLOWED = "root_allowed";
    public static final String AUTO_DELETE_APK = "auto_delete_apk";

    /**
     * Whether installs and uninstalls may use root when the device has it. Defaults to true.
     */
    public static boolean isRootAllowed() {
        return AppstoreSharePref.getBooleanSetting(ROOT_ALLOWED, true);
    }

    /**
     * Whether a downloaded APK is deleted once it is installed. Defaults to true.
     */
    public static boolean isAutoDeleteApk() {
        return AppstoreSharePref.getBooleanSetting(AUTO_DELETE_APK, true);
    }
}
