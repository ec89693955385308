/*
 * Starts an ordinary, user-confirmed install. It reports the start to stats, passes the app's
 * auto-install parameters to AccessibilityHelper, then launches NormalInstallTransferActivity with
 * the saved path, package and version. It returns 1 once the prompt is launched, not when the
 * installation ends.
 */
package com.qihoo.appstore.downloadshell.install.base.runner;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.appstore.downloadshell.install.NormalInstallTransferActivity;
import com.qihoo.appstore.service.AccessibilityHelper;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.download.base.QHDownloadResInfo;

/**
 * 常规安装
 */
public class NormalTransferInstaller implements Installer {

    @Override
    public int install(Context context, QHDownloadResInfo resInfo) {
        StatHelper.reportNormalInstallBegin(resInfo.getResPackageName(), resInfo.versionCode);
        if(TextUtils.isEmpty(resInfo.getAppName())) {
        }
        AccessibilityHelper.dispatchCommand(resInfo.getResPackageName(), resInfo.getAppName(), resInfo.autoInstallParam, resInfo.autoInstallExtra);
        NormalInstallTransferActivity.install(context, resInfo.savedPath, resInfo.getResPackageName(), resInfo.versionCode);
        return 1;
    }

}
