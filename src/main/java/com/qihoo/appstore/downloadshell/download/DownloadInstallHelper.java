/*
 * Asks the shared local APK manager, with the app context, what install state a package at a given
 * version has.
 */
package com.qihoo.appstore.downloadshell.download;

import com.qihoo.appstore.downloadshell.apkinfo.LocalApkMgr;
import com.qihoo.utils.AppContextHolder;

public class DownloadInstallHelper {

    public static int getInstallResult(String pkg, String version, boolean strict) {
        return LocalApkMgr.getInstance().getInstallState(AppContextHolder.getContext(), pkg, version, strict);
    }

}
