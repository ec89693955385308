/*
 * Handles a finished download: it corrects the stored task record from the downloaded file,
 * decides whether and how to install it, and reports statistics. onDownloadInfo first rewrites the
 * package id, version, name or file suffix for app and type-8 downloads and saves the record
 * through DownloadResDB. It then picks an install path by resource type and autoInstall. It
 * reports download success only when the install manager is neither installing nor holding the
 * task. installApk gates the actual install on the silent-update flags and on disk space.
 * SuccessObserver is a separate download observer: when a visible app task finishes, it installs
 * or downloads the task stored under this app's own package name.
 */
package com.qihoo.appstore.downloadshell.download;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.android.downloader.core.DownloadObserver;
import com.qihoo.appstore.downloadshell.DownloadResIds;
import com.qihoo.appstore.downloadshell.DownloadShellInitializer;
import com.qihoo.appstore.downloadshell.compat.stat.AdStatReporter;
import com.qihoo.appstore.downloadshell.install.InstallManager;
import com.qihoo.appstore.downloadshell.install.stat.InstallHijackStat;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.appstore.utils.MimeTypeRegistry;
import com.qihoo.download.base.DownloadStatus;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadservice.DownloadResultCallback;
import com.qihoo.downloadservice.Services;
import com.qihoo.downloaddb.DownloadConditionChecker;
import com.qihoo.downloaddb.DownloadResDB;
import com.qihoo.utils.ApkUtils2;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.NumberParser;
import com.qihoo.utils.ToastUtils;
import com.qihoo.utils.thread.ThreadUtils;

public class DownloadSuccessAction implements DownloadResultCallback{

    /**
     * A shared static observer whose registered flag is cleared by unregister.
     */
    public static SuccessObserver successObserver = new SuccessObserver();


    @Override
    public void onDownloadInfo(final QHDownloadResInfo info) {
        // This block only logs extra detail for tasks that have an encoding type set.
        if (!TextUtils.isEmpty(info.encodeType)) {
            Logger.debug("DownloadSuccessAction", "pcLInk_mSavedPath " + info.encodeType + " " + info.size + " " + info.savedPath + " " + info.downloadUrl);
            Logger.debug("DownloadSuccessAction", "pcLInk_mSavedPath " + FileUtils.describeFile(info.savedPath));
            Logger.debug("DownloadSuccessAction", "pcLInk_mSavedPath " + "end: " + FileUtils.describeFile(info.savedPath));
        }
        if (info.resType == 1) {
            // For PC-sourced app tasks whose file exists, the package id and version are taken
            // from the archive itself and written back to the database.
            if ("source_pctask".equalsIgnoreCase(info.downloadFrom) &&
                    FileUtils.exists(info.savedPath)) {
                final PackageInfo packageInfo = ApkUtils2.getPackageArchiveInfo(info.savedPath);
                if (packageInfo != null && !TextUtils.isEmpty(info.resId)) {
                    info.resId = packageInfo.packageName;
                    info.versionCode = NumberParser.valueOf(packageInfo.versionCode);
                    info.version = packageInfo.versionName;
                    DownloadResDB.getInstance().update(info);
                }
            }
            AdStatReporter.reportClick(info.djItem);
        } else if (info.resType == 8) {
            // If the file parses as an APK, the record takes its package, version, label and the
            // bytes actually downloaded as size. Otherwise the file is renamed with a suffix
            // derived from mimeType, and the new path is saved so later code sees the renamed
            // file.
            PackageInfo packageInfo = ApkUtils2.getPackageArchiveInfo(info.savedPath);
            if (packageInfo != null) {
                info.resId = packageInfo.packageName;
                info.versionCode = NumberParser.valueOf(packageInfo.versionCode);
                info.version = packageInfo.versionName;
                info.resName = ApkUtils2.getApkLabel(AppContextHolder.getContext(), info.savedPath);
                info.size = info.currentBytes;
                DownloadResDB.getInstance().update(info);
            } else {
                String ext = MimeTypeRegistry.getTypeNameByExtension(info.mimeType);
                if (!TextUtils.isEmpty(ext)) {
                    String dest = FileUtils.renameWithSuffix(info.savedPath, "." + ext);
                    info.savedPath = dest;
                    DownloadResDB.getInstance().update(info);
                }
            }
        }

        if (info.resType == 1) {
            if (!info.isPluginSuffix()) {
                // isAppStoreDownload always returns false, so this branch depends only on
                // autoInstall. A value of 2 gives a normal install without the support check. Any
                // other non-zero value installs through installApk only when InstallManager
                // supports it. A value of 0 falls to the isValidApk check below.
                if (info.autoInstall != 0 && !isAppStoreDownload(info)) {
                    if (info.autoInstall == 2) {
                        InstallManager.getInstance().onlyNormalInstall(AppContextHolder.getContext(), info);
                    } else if (InstallManager.isInstallSupported()) {
                        installApk(info);
                    }
                } else {
                    if (info.isValidApk()) {
                        installApk(info);
                    }
                }
            }
        } else if (info.resType == 4 ||
                info.resType == 3 ||
                info.resType == 6 ||
                info.resType == 5 ||
                info.resType == 2 ){

        } else if (info.resType == 8) {
            // Type 8 follows the same autoInstall rule, except that a non-zero value other than 2
            // installs only if the file parses as an APK, and 0 installs nothing.
            if (info.autoInstall == 2) {
                InstallManager.getInstance().onlyNormalInstall(AppContextHolder.getContext(), info);
            } else if (info.autoInstall != 0) {
                PackageInfo packageInfo = ApkUtils2.getPackageArchiveInfo(info.savedPath);
                if (packageInfo != null) {
                    installApk(info);
                }
            }
        } else if (info.resType == 9) {

        }

        // The success stat is skipped while the install manager is installing the task or has it
        // pending.
        if (!InstallManager.getInstance().isInstalling(AppContextHolder.getContext(), info)
                && !InstallManager.getInstance().isMissionPending(AppContextHolder.getContext(), info)) {
            StatHelper.reportDownloadSuccess(info.resId, info.versionCode, info.downloadUrl, info.resType,
                    info.getApkType(), info.isPluginSuffix(),
                    info.isValidApk(), info.isUpdateSilentTask, info.autoInstall, InstallManager.isInstallSupported());
        }
        reportDownloadTag(info);
    }

    private void reportDownloadTag(QHDownloadResInfo info) {
        if (info.hasPmpAd) {
            String tag = "down";
            // When the ad item is missing, the literal "unknow" is reported as the id.
            StatHelper.reportPmpAdEvent(info.pmpItem != null?info.pmpItem.adId : "unknow", tag);
        }
    }

    private static boolean isAppStoreDownload(QHDownloadResInfo listObj) {
        boolean isAppStoreDownload = false;
        Logger.debug("onAppStoreDownloadSuccess", "appStore download success");
        return isAppStoreDownload;
    }

    private static void installApk(QHDownloadResInfo listObj) {
        Logger.assertTrue(listObj != null);
        if (listObj != null) {
            Logger.debug("DownloadSuccessAction", "doApkInstall " + listObj.resName + " onlySilentInstall: " + listObj.onlySilentInstall +
                    " isUpdateSilentTask: " + listObj.isUpdateSilentTask + " "+ listObj.savedPath);
            // Silent-update tasks marked only-silent are not installed here; install result 2 is
            // reported instead.
            if (listObj.isUpdateSilentTask == 1 &&
                    listObj.onlySilentInstall == 1) {
                if (listObj.visColor == 1) {
                }
                Logger.debug("AppUpdateManager", "静默升级任务，不进行安装" + listObj.resName);

                StatHelper.reportInstallResult(2, listObj.getStatInfo(), listObj.getStatInfo(true), listObj.resId, listObj.isValidApk());
            } else if (DownloadConditionChecker.checkDiskSpace(listObj.savedPath, listObj.size) == 0) {
                InstallManager.getInstance().install(AppContextHolder.getContext(), listObj);
                InstallHijackStat.getInstance().recordInstall(listObj);
            } else {
                StatHelper.reportInstallResult(3, listObj.getStatInfo(), listObj.getStatInfo(true), listObj.resId, listObj.isValidApk());
                ToastUtils.show(AppContextHolder.getContext(), AppContextHolder.getContext().getString(
                        DownloadResIds.StringRes.download_dlg_tip_no_disk));
            }
        }
    }
    public static class SuccessObserver implements DownloadObserver {

        public boolean registered = false;

        @Override
        public void onDownloadChange(final QHDownloadResInfo task) {
            // Only app tasks of type 1 that have a package id are considered.
            if (task == null || TextUtils.isEmpty(task.resId) || task.resType != 1){
                return;
            }
            // The task must be finished, have visColor other than 1, not be only-silent, and pass
            // isDownloadable before anything else runs.
            if (DownloadStatus.isFinished(task.downloadStatus) && task.visColor != 1 && task.onlySilentInstall != 1) {
                if (QHDownloadResInfo.isDownloadable(task)){
                    final String ourPackageName = AppContextHolder.getContext().getPackageName();
                    // The task acted on is not the one that finished but the one stored under this
                    // app's own package name. Nothing happens while an external download is active
                    // or when that task fails DownloadShellInitializer.isDownloadable.
                    final QHDownloadResInfo taskinfo = Services.taskManager.findById(ourPackageName);
                    if (DownloadShellInitializer.hasActiveExternalDownload() || !DownloadShellInitializer.isDownloadable(taskinfo)) {
                        return;
                    }
                    // Posted with zero delay, so the work runs later through ThreadUtils rather
                    // than inside this callback.
                    ThreadUtils.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the task's file exists, it is force-installed; otherwise its
                            // download is started.
                            if (FileUtils.exists(taskinfo.savedPath)) {
                                InstallManager.getInstance().forceInstall(taskinfo);
                            } else {
                                //下载静默安装的文件
                                Services.downloadController.startDownload(taskinfo);
                            }
                        }
                    }, 0L);
                }
            }
        }

        /**
         * 取消
         */
        public void unregister() {
            // Clears the flag on the static successObserver and removes this instance from
            // Services.tipDialogs.
            successObserver.registered = false;
            Services.tipDialogs.deleteObserver(this);
        }
    }
}
