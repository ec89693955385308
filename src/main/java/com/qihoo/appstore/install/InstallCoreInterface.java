package com.qihoo.appstore.install;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.qihoo.download.base.QHDownloadResInfo;

/**
 * 安装核心接口
 */
public interface InstallCoreInterface {
    void forceInstall(QHDownloadResInfo info);

    void install(Context context, QHDownloadResInfo info);

    void installWithoutCheckSpace(Context context, QHDownloadResInfo info);

    void onlySilentInstall(Context context, QHDownloadResInfo info);

    void onlyNormalInstall(Context context, QHDownloadResInfo info);

    void install(String id);

    void installSync(QHDownloadResInfo info);

    void installSyncSimple(String id);

    boolean uninstall(Context context, PackageInfo info);

    void addInstallListener(InstallStatusChangeListener listener);

    void removeInstallListener(InstallStatusChangeListener listener);

    void addUnInstallListener(UnInstallStatusChangeListener listener);

    void removeUnInstallListener(UnInstallStatusChangeListener listener);

    boolean isInstalling(Context context, QHDownloadResInfo info);
}
