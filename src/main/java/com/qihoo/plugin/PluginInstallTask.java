/*
 * Downloads a plugin APK through the shared download service and then installs it through
 * InstallTask. start turns a PluginConfig into an ApkResInfo, registers this object as a download
 * observer and calls startDownload. startDownload either reuses a finished download, arms a
 * redownload, or starts a new download, and stores its taskId. onDownloadChange filters callbacks
 * by that taskId, forwards progress and cancels the task on pause. On a finished state it starts
 * one InstallTask, which shares this task's status and removes the observer when it is done.
 */
package com.qihoo.plugin;

import android.os.Handler;
import android.os.Looper;

import com.android.downloader.core.DownloadObserver;
import com.qihoo.download.base.DownloadStatus;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadservice.InfoProcessor;
import com.qihoo.downloadservice.Services;
import com.qihoo.plugin.config.PluginStats;
import com.qihoo.productdatainfo.base.ApkResInfo;
import com.qihoo.productdatainfo.stat.StatKeys;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.Logger;

import java.util.HashSet;
import java.util.Set;

class PluginInstallTask extends PluginTask implements DownloadObserver {

    /**
     * Moves status notifications and the redownload onto the main thread.
     */
    private Handler mainHandler;

    /**
     * Set together with redownloadTask; a 490 callback posts the redownload only while both are
     * set.
     */
    private boolean needRedownload;

    private Runnable redownloadTask;
    private String taskId = null;

    /**
     * Plugin names whose downloads get priority 2 instead of 1 from resolveMode.
     */
    public Set<String> pendingPlugins;

    {
        mainHandler = new Handler(Looper.getMainLooper());
        pendingPlugins = new HashSet<>();
    }

    PluginInstallTask(String name, int priority) {
        pluginName = name;
        this.priority = priority;
    }

    @Override
    public boolean start(final PluginConfig info) {
        // Repeat calls, or a null config, do nothing and return true.
        if (!started && info != null) {
            started = true;
            status.getAndSet(1);
            progress.getAndAdd(0);

            final ApkResInfo apkInfo = new ApkResInfo();
            apkInfo.downloadUrl = info.cdnUrl;
            apkInfo.resPackageName = pluginName;
            apkInfo.versionCode = info.verCode;
            apkInfo.resSize = info.size;
            apkInfo.resMd5 = info.md5;
            apkInfo.apkSignatureMd5 = info.sigMd5;
            apkInfo.apkType = 5;

            // Registered before the download starts so that no change for taskId is missed; cancel
            // and InstallTask.onInstallDone remove it.
            Services.tipDialogs.addObserver(this);
            Logger.debug("PluginInstallManager", "startDownload = " + info.pluginName);

            return startDownload(apkInfo);
        }
        return true;
    }

    private int resolveMode(String pluginName) {
        if (pendingPlugins.contains(pluginName)) {
            return 2;
        }
        return 1;
    }

    private boolean startDownload(final ApkResInfo apkInfo) {
        QHDownloadResInfo resInfo = Services.taskManager.findById(apkInfo.getResPackageName());
        // When no record exists or its version is older, a record for the new version is built
        // from apkInfo. A record with status 200 whose file still exists is installed directly,
        // and one with status 187 waits for a redownload. Any other existing record falls through
        // and is downloaded again as it is.
        if (isUpgradeNeeded(resInfo, apkInfo)) {
            resInfo = Services.taskManager.findByBaseInfo(apkInfo);
        } else if (resInfo.downloadStatus == 200 && FileUtils
                .exists(resInfo.savedPath)) {
            // taskId must be set before onDownloadChange runs, because its filter drops callbacks
            // that don't match it.
            taskId = resInfo.taskId;
            onDownloadChange(resInfo);
            return true;
        } else if (resInfo.downloadStatus == 187) {
            taskId = resInfo.taskId;
            scheduleRedownload(apkInfo);
            return true;
        }

        Services.downloadController.customDownload(resInfo, new InfoProcessor() {
            @Override
            public void applyDefaults(QHDownloadResInfo info) {
                // Automatic install stays off because InstallTask performs the install once the
                // download finishes.
                info.autoInstall = 0;
                info.installType = 2;
                info.priority = resolveMode(info.resId);
                info.onlyToDataDir = 1;
            }
        }, "PluginDownload");
        taskId = resInfo.taskId;
        if (apkInfo != null) {
            PluginStats.reportInstall(StatKeys.PluginInstall.DOWNLOAD_START, apkInfo.resPackageName, apkInfo.versionCode);
        }
        return true;
    }

    /**
     * Returns true when there is no record, when either versionCode isn't a number, or when the
     * stored version is lower. For example, stored "3" against expected "5" gives true, and "5"
     * against "5" gives false.
     */
    private boolean isUpgradeNeeded(QHDownloadResInfo resInfo, ApkResInfo apkInfo) {
        if (resInfo == null) {
            return true;
        }

        try {
            int currentVer = Integer.parseInt(resInfo.versionCode);
            int expectedVer = Integer.parseInt(apkInfo.versionCode);
            return currentVer < expectedVer;
        } catch (NumberFormatException ignored) {

        }

        return true;
    }

    // The redownload is posted once the old download reports it was cancelled (490).
    private void scheduleRedownload(final ApkResInfo apkInfo) {
        needRedownload = true;
        this.redownloadTask = new Runnable() {
            @Override
            public void run() {
                Logger.debug("PluginInstallManager", "redownload");
                QHDownloadResInfo resInfo = Services.taskManager.findByBaseInfo(apkInfo);
                Services.downloadController.customDownload(resInfo, new InfoProcessor() {
                    @Override
                    public void applyDefaults(QHDownloadResInfo info) {
                        info.autoInstall = 0;
                        info.installType = 2;
                        // Unlike startDownload, the redownload always uses priority 1, whatever
                        // pendingPlugins holds.
                        info.priority = 1;
                        info.onlyToDataDir = 1;
                    }
                }, "PluginDownloadTask2");
                if (apkInfo != null) {
                    PluginStats.reportInstall(StatKeys.PluginInstall.DOWNLOAD_START, apkInfo.resPackageName, apkInfo.versionCode);
                }
            }
        };
    }

    @Override
    public QHDownloadResInfo getResInfo() {
        // Null until startDownload has set taskId.
        return taskId == null ? null : Services.taskManager.findById(taskId);
    }

    @Override
    public boolean cancel() {
        Services.tipDialogs.deleteObserver(this);
        QHDownloadResInfo resInfo = getResInfo();
        // A persistent task leaves its download record in place and only drops its observer and
        // its InstallTask.
        if (resInfo != null && !persistent) {
            Services.serviceClient.cancelDownload(resInfo);
        }
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        return true;
    }

    @Override
    public void onDownloadChange(final QHDownloadResInfo resInfo) {
        // Callbacks for other downloads, and any that arrive before taskId is set, are ignored;
        // equalsIgnoreCase returns false for a null taskId.
        if (resInfo != null && resInfo.taskId.equalsIgnoreCase(taskId)) {
            int state = resInfo.downloadStatus;
            if (Logger.isDebug()) {
                Logger.debug("PluginInstallManager", "onDownloadChange status:" + state);
            }

            // The downloadTask check lets only one InstallTask start, even if the finished state
            // is reported more than once. State 490 is excluded so that it can reach the
            // redownload branch below.
            if (DownloadStatus.isFinished(state) && 490 != state
                    && downloadTask == null) {
                // The download state becomes InstallTask's result code, and runInstall installs
                // only for 200.
                downloadTask = new InstallTask(pluginName, state, resInfo.savedPath, priority,
                        status);
                downloadTask.listener = this;
                downloadTask.host = callback;
                downloadTask.versionName = resInfo.versionCode;
                downloadTask.execute();
                return;
            } else if (state == 192) {
                if (resInfo.totalBytes > 0) {
                    // For 512 of 2048 bytes this gives 100*512/2048 = 25. Multiplying first, as a
                    // long, avoids both truncation to zero and int overflow, and the totalBytes
                    // check avoids dividing by zero.
                    long percent = 100L * resInfo.currentBytes / resInfo.totalBytes;
                    progress.getAndSet((int) percent);
                    PluginTaskManager.getInstance()
                            .notifyProgress(pluginName, (int) percent);
                }
            } else if (DownloadStatus.isPaused(state)
                    || 193 == state) {
                // The status reaches listeners before cancelTask removes this task from the
                // manager.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PluginTaskManager.getInstance().notifyStatus(pluginName, state);
                        PluginTaskManager.getInstance().cancelTask(pluginName);
                    }
                });
            } else if (490 == state) {
                if (needRedownload && redownloadTask != null) {
                    if (Logger.isDebug()) {
                        Logger.debug("PluginInstallManager", "STATUS_CANCELED");
                    }
                    mainHandler.post(redownloadTask);
                }
            }
        }
    }
}
