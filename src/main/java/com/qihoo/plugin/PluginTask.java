/*
 * Defines the shared state and lifecycle of a plugin task, plus the AsyncTask that installs a
 * downloaded file. Subclasses implement start and cancel and create an InstallTask that holds this
 * task's status counter, so the install step's state changes are what PluginTaskManager sees in
 * getStatus. InstallTask reports its result code in onPreExecute, then in the background moves the
 * file to the plugin APK path and calls the PluginHost to install it. Finally it notifies
 * listeners, marks the task persistent and asks the manager to cancel and remove it.
 */
package com.qihoo.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.downloader.core.DownloadObserver;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadservice.Services;
import com.qihoo.plugin.config.PluginStats;
import com.qihoo.productdatainfo.stat.StatKeys;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class PluginTask {

    /**
     * Of these methods, InstallTask calls only install.
     */
    public interface PluginHost {
        public boolean getVerifyStatus();

        public boolean install(String pluginName, String path);

        public boolean isInstalled(String pluginName);

        public int getVersion(String pluginName);

        public boolean startActivity(Context context, String pluginName, Intent intent);

        public boolean isReloadCancelled();

        public boolean verifySignature(String md5);

        public boolean isLoaded(String pluginName);

        public boolean isUpdating();

        public boolean onCancel();
    }

    protected PluginHost callback;

    protected int priority;

    protected InstallTask downloadTask = null;

    /**
     * When true, PluginInstallTask.cancel keeps the download record; InstallTask sets it after
     * installing so that the final cancelTask does not cancel the finished download.
     */
    protected boolean persistent = false;

    protected boolean started;

    /**
     * Task state: 1 on start; InstallTask sets 2 when there is nothing to install, 3 when it will
     * install, and 4 when it ends. PluginTaskManager never cancels or removes a task in state 3.
     */
    protected AtomicInteger status = new AtomicInteger(0);
    protected AtomicInteger progress = new AtomicInteger(0);
    protected String pluginName;

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public int getStatus() {
        return status.get();
    }

    public void setCallback(PluginHost host) {
        callback = host;
    }

    public void setPriority(int i) {
        priority = i;
    }

    public int getPriority() {
        return priority;
    }

    public QHDownloadResInfo getResInfo() {
        return null;
    }

    public abstract boolean start(PluginConfig info);

    public abstract boolean cancel();

    protected static class InstallTask extends AsyncTask {

        public PluginHost host;
        public String versionName;
        private String pluginPackage;
        private String filePath;
        private Boolean installed = null;
        private int resultCode;
        /**
         * Holds the priority passed in; with a value of 0 the status never becomes 3, so
         * runInstall neither moves nor installs the file.
         */
        private int flags;
        public AtomicInteger status;
        public DownloadObserver listener;

        InstallTask(String pluginPackage, int resultCode, String filePath, int priority,
                    AtomicInteger status) {
            this.pluginPackage = pluginPackage;
            this.resultCode = resultCode;
            this.filePath = filePath;
            this.flags = priority;
            this.status = status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PluginTaskManager.getInstance().notifyStatus(pluginPackage, resultCode);
            // A result other than 200, or an empty path, sets status 2, which also makes
            // runInstall skip the install.
            if (200 != resultCode || TextUtils.isEmpty(filePath)) {
                this.status.set(2);
                return;
            }

            if (flags != 0) {
                this.status.set(3);
                return;
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runInstall(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onInstallDone((Boolean) result);
        }

        /**
         * Runs in the background. The file is moved to the plugin's APK path, replacing any file
         * already there; the move is skipped when the file is already at that path.
         */
        protected Boolean runInstall(Object... params) {
            if (200 == resultCode) {
                PluginStats.reportInstall(StatKeys.PluginInstall.DOWNLOADED, pluginPackage, versionName);
                if (this.status.get() == 3) {
                    String path = PluginUtils.getPluginApkPath(AppContextHolder.getContext(), pluginPackage);
                    if (!TextUtils.equals(filePath, path)) {
                        FileUtils.delete(path);
                        FileUtils.move(filePath, path);
                    }
                    PluginStats.reportInstall(StatKeys.PluginInstall.INSTALL_START, pluginPackage, versionName);
                    if (host != null) {
                        installed = host.install(pluginPackage, path);
                    }
                    if (installed != null && installed) {
                        FileUtils.delete(filePath);
                    }
                    if (Logger.isDebug()) {
                        Logger.debug("PluginInstallManager",
                                "doInBackground" + ".mPluginInfo.mPackageName = " + pluginPackage
                                        + ", mVerName = " + versionName
                                        + ", result:" + installed
                                        + ", mExecutor = " + host);
                    }
                }
            }
            // Always returns true; the real outcome is kept in installed, which stays null when no
            // install ran.
            return true;
        }

        /**
         * Runs on the main thread after the background step. When installed is true, success is
         * reported; any non-null value goes to notifyResult, and null sends no result. Both
         * branches set status 4, then the task is marked persistent if it is still registered,
         * removed through cancelTask, and cleared from LocalInstallTask's set.
         */
        protected void onInstallDone(Boolean result) {
            if (listener != null) {
                Services.tipDialogs.deleteObserver(listener);
            }
            if (installed != null) {
                if (installed) {
                    PluginStats.reportInstall(StatKeys.PluginInstall.INSTALL_SUCCESS, pluginPackage, versionName);
                }
                PluginTaskManager.getInstance().notifyResult(pluginPackage, installed);
                this.status.set(4);
            } else {
                this.status.set(4);
            }

            if (4 == this.status.get()) {
                PluginTask task = PluginTaskManager.getInstance().getTask(pluginPackage);
                if (task != null) {
                    task.setPersistent(true);
                }
            }
            PluginTaskManager.getInstance().cancelTask(pluginPackage);
            LocalInstallTask.markFinished(pluginPackage);
        }
    }
}
