/*
 * Starts downloads for the app through several entry points: UI starts, URL starts, restarts and
 * batches. downloadFromUI, downloadUrl, reDownload and batchDownloadImp all end in customDownload.
 * customDownload tags and prepares the info, resets stale byte counts, runs a debug size check and
 * a condition check. It then either posts onDownload to the main thread and starts the task
 * through Services.serviceClient, or hands a complete task to Services.infoStore. Listener
 * callbacks go through one main-thread handler. The debug size check shares one lazily created
 * worker. startDownload and stopDownload go straight to the service client without this
 * preparation.
 */
package com.qihoo.downloadservice;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volleypro.HttpResponseData;
import com.android.volleypro.toolbox.VolleyHttpClient;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.download.base.DownloadStatus;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadstat.DownloadStatParams;
import com.qihoo.p2p.P2pEngine;
import com.qihoo.productdatainfo.base.UrlResInfo;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.net.NetworkUtils;
import com.qihoo.utils.thread.TaskExecutor;

import java.util.List;

/**
 * Delegate class that wraps download service API with error checking and callbacks.
 */
public class DownloadServiceClient2 {
    private final DownloadLock syncLock = new DownloadLock();
    /**
     * Lets listener callbacks and debug network checks run on the main thread, whatever thread
     * calls into this class.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DownloadResultListener resultListener;
    /**
     * Default processor that downloadFromUI passes to customDownload. The URL, redownload and
     * batch paths pass null instead, so applyDefaults is skipped for them.
     */
    private final InfoProcessor resultCallback;
    private final DownloadIdCallback idCallback;
    private final DownloadAllowedChecker allowedChecker;
    /**
     * Null until the first debug size check creates it.
     */
    TaskExecutor checkThread;

    public DownloadServiceClient2(DownloadResultListener resultListener,
                                   InfoProcessor resultCallback,
                                   DownloadIdCallback idCallback,
                                   DownloadAllowedChecker allowedChecker) {
        this.resultListener = resultListener;
        this.resultCallback = resultCallback;
        this.idCallback = idCallback;
        this.allowedChecker = allowedChecker;
    }

    /**
     * Prepares the task and starts it, unless it is already complete (status 200, the saved file
     * exists and redownload is false). A complete task only goes through the success action.
     * url is a caller tag stored in statExtra, not a download address. A null info returns after
     * the assert.
     */
    public void customDownload(final QHDownloadResInfo info, InfoProcessor resultCallback, String url) {
        Logger.assertTrue(info != null);
        if (info == null) {
            return;
        }
        info.statExtra = url;
        if (resultCallback != null) {
            // Defaults are applied before any of the checks below read the info.
            resultCallback.applyDefaults(info);
        }
        Logger.debug("debugtest", "customDownload " + info.getResPackageName() + " " + info.priority);
        if (Logger.isDebug() && info.priority > 0) {
        }
        if (info.isValidApk()) {
            // Clearing the flag here means checkDownloadSize is not run for a valid apk.
            info.needCheckAfterDownload = 0;
        }
        // Example: savedPath is set, hasTaskFiles finds nothing there and currentBytes is 5000;
        // currentBytes becomes 0, so the task does not claim progress for files that are absent.
        if (!TextUtils.isEmpty(info.savedPath) && !P2pEngine.hasTaskFiles(info.savedPath)
                && info.currentBytes != 0) {
            info.currentBytes = 0;
        }
        if (info.needCheckAfterDownload != 0) {
            checkDownloadSize(info);
        }
        Boolean[] conditionsMet = new Boolean[1];
        conditionsMet[0] = false;
        int conditionResult = ConditionDispatcher.getInstance()
                .checkByProcessor(info, resultCallback);
        if (conditionResult == 2 && conditionsMet[0]) {
            return;
        }
        if (info.checkFlag == 0) {
        }
        // Debug builds also post a network check to the main thread on each call.
        if (Logger.isDebug()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    NetworkUtils.checkNetwork(AppContextHolder.getContext());
                }
            });
        }
        DownloadStatParams.reportInvalidParam(info);
        // Both values are reset to -1 before the start decision, on the start path and on the
        // complete path alike.
        info.reserveType = -1;
        info.setPausedByUser(-1);
        // Worked case: status 200, file present and redownload false goes to infoStore. The same
        // task after reDownload has redownload true, so it is started again.
        if (info.downloadStatus != 200 || !FileUtils.exists(info.savedPath)
                || info.redownload) {
            // The listener call is posted, so it may run after startDownload below has already
            // been called.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    resultListener.onDownload(info);
                }
            });
            Services.serviceClient.startDownload(info, allowedChecker.isAllowed());
        } else {
            Services.infoStore.onDownloadInfo(info);
        }
    }

    /**
     * Debug builds only. Fetches info.downloadUrl on one worker, created on first use and then
     * reused. Logs and asserts when the response length differs from the task's size.
     */
    private void checkDownloadSize(final QHDownloadResInfo info) {
        if (Logger.isDebug()) {
            if (checkThread == null) {
                checkThread = new TaskExecutor("checkDownloadSize");
            }
            checkThread.execute(new Runnable() {
                @Override
                public void run() {
                    StringRequest request = new StringRequest(Request.Method.GET,
                            info.downloadUrl, null, null);
                    // Caching is turned off so the length comes from a fresh response. The request
                    // is tagged with the info's hash code.
                    request.setShouldCache(false);
                    request.setTag(info.hashCode());
                    HttpResponseData response = VolleyHttpClient.getInstance()
                            .getSyncResponseSupport302(request);
                    if (response != null) {
                        long contentLength = response.httpEntity.getContentLength();
                        // A size of 0 only suppresses the log line; the assert below still
                        // compares the length against it.
                        if (info.size != 0 && contentLength != info.size) {
                            Logger.debug("DownloadServiceClientHelper",
                                    "download_length_wrong" + info.resName + " "
                                            + contentLength + " " + info.size + " " + info.downloadUrl);
                        }
                        Logger.assertTrue(contentLength == info.size);
                    }
                }
            });
        }
    }

    public void downloadFromUI(QHDownloadResInfo info) {
        Logger.assertTrue(info != null);
        if (info == null) {
            return;
        }
        Logger.debug("DownloadServiceClientHelper", "downloadFromUI " + info.getResPackageName());
        // Priority is forced to 0 before the condition check, so any priority already on the task
        // is dropped for UI starts.
        info.priority = 0;
        Boolean[] conditionsMet = new Boolean[1];
        conditionsMet[0] = false;
        // checkByFlags may set conditionsMet. The method returns early only when the result is 2
        // and that flag is set; for example, a result of 2 with the flag still false goes on to
        // download.
        int conditionResult = ConditionDispatcher.getInstance().checkByFlags(info, conditionsMet);
        if (conditionResult == 2 && conditionsMet[0]) {
            return;
        }
        customDownload(info, resultCallback, "downloadFromUI");
        // stopTasks is called with this task's id only after customDownload has made its start
        // decision.
        idCallback.stopTasks(info.taskId);
    }

    /**
     * Uses install mode 0, with the rest of the downloadUrlWithOption defaults.
     */
    public void downloadUrlDefault(String url, String logoUrl, String resName, int priority, String fromInfo) {
        downloadUrlWithOption(url, logoUrl, resName, priority, fromInfo, 0);
    }

    /**
     * Same as downloadUrl with a null package name and notVisible at the task default, -1.
     */
    public void downloadUrlWithOption(String url, String logoUrl, String resName, int priority, String fromInfo, int installMode) {
        downloadUrl(url, logoUrl, resName, null, priority, fromInfo, installMode, -1);
    }

    /**
     * A null or empty url does nothing. An existing task is looked up by the url, then by the name
     * derived from the new UrlResInfo. Only a newly created task gets priority, downloadFrom and
     * notVisible; a found task keeps its own.
     */
    public void downloadUrl(String url, String logoUrl, String resName, String packageName,
                            int priority, String fromInfo, int installMode, int notVisible) {
        if (!TextUtils.isEmpty(url)) {
            QHDownloadResInfo info = Services.taskManager.findByUrl(url);
            if (info == null) {
                UrlResInfo urlInfo = new UrlResInfo();
                urlInfo.downloadUrl = url;
                urlInfo.logoUrl = logoUrl;
                urlInfo.resName = resName;
                urlInfo.resPackageName = packageName;
                info = Services.taskManager.findById(urlInfo.getResPackageName());
                if (info == null) {
                    // The stat parameter string is built from fromInfo, with the other five fields
                    // empty.
                    info = Services.taskManager.createOrFind(urlInfo,
                            StatHelper.buildParamString(fromInfo, "",
                                    "", "", "", ""));
                    info.priority = priority;
                    info.downloadFrom = fromInfo;
                    info.notVisible = notVisible;
                }
            }
            // These apply to found and new tasks alike. Size checking is turned off and
            // installMode overwrites autoInstall, unlike the fields set only at creation.
            info.needCheckAfterDownload = 0;
            info.autoInstall = installMode;
            customDownload(info, null, "downloadUrl");
        }
    }

    public void reDownload(String taskId) {
        // An unknown taskId trips the assert and then returns without changing anything.
        QHDownloadResInfo info = Services.taskManager.findById(taskId);
        Logger.assertTrue(info != null);
        if (info == null) {
            return;
        }
        // With redownload set, customDownload starts the task even when status 200 and an existing
        // saved file would otherwise only run the success action.
        info.redownload = true;
        // Finished or error tasks start over from byte 0; tasks in any other state keep
        // currentBytes.
        if (DownloadStatus.isFinished(info.downloadStatus)
                || DownloadStatus.isError(info.downloadStatus)) {
            info.currentBytes = 0;
        }
        // Any status other than 192 becomes -2; a task already at 192 keeps its status.
        if (info.downloadStatus != 192) {
            info.downloadStatus = -2;
        }
        customDownload(info, null, "reDownload");
    }

    public void batchDownload(List<QHDownloadResInfo> requestList, int priority,
                              boolean onlySilent, String url) {
        final List<QHDownloadResInfo> list = requestList;
        Boolean[] conditionsMet = new Boolean[1];
        conditionsMet[0] = false;
        // The whole list is checked at once. As in downloadFromUI, the batch is skipped only for
        // result 2 with conditionsMet set.
        int conditionResult = ConditionDispatcher.getInstance()
                .checkAllByFlags(list, conditionsMet);
        if (conditionResult != 2 || !conditionsMet[0]) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    resultListener.onBatchDownload(list);
                }
            });
            // When connected, the state for this priority, if the status listener has one, is set
            // to true along with state 0. Every task's wifi auto-download value also becomes "0".
            if (NetworkUtils.isConnected()) {
                if (Services.statusListener.hasState(priority)) {
                    Services.statusListener.setState(priority, true);
                    Services.statusListener.setState(0, true);
                }
                for (QHDownloadResInfo info : requestList) {
                    info.setWifiAutoDownload("0");
                }
            }
            // Two passes over the same list: tasks with subType 2007 first, then all the rest, so
            // the first group reaches customDownload earlier.
            batchDownloadImp(true, requestList, priority, onlySilent, url);
            batchDownloadImp(false, requestList, priority, onlySilent, url);
        }
    }

    private void batchDownloadImp(boolean isHighWifiDownload,
                                   List<QHDownloadResInfo> list,
                                   int priority, boolean onlySilent, String url) {
        boolean match;
        for (QHDownloadResInfo info : list) {
            if (isHighWifiDownload) {
                match = info.subType == 2007;
            } else {
                match = info.subType != 2007;
            }
            if (match) {
                // retryCount gets the batch priority on every matching task, including ones
                // skipped by the status check below.
                info.retryCount = priority;
                // Tasks at status 192, 190 or 191 are not restarted. For example, a task at 191
                // gets its retryCount set and nothing else.
                if (info.downloadStatus != 192 && info.downloadStatus != 190
                        && info.downloadStatus != 191) {
                    // onlySilentInstall is cleared only when onlySilent is false; otherwise the
                    // task keeps its value.
                    if (!onlySilent) {
                        info.onlySilentInstall = 0;
                    }
                    Logger.debug("DownloadServiceClientHelper", "batchDownloadImp " + info.downloadUrl);
                    // Only resType 1 is started. Other types keep only the field changes made
                    // above.
                    if (info.resType == 1) {
                        customDownload(info, null, url);
                    }
                }
            }
        }
    }

    /**
     * Skips customDownload's preparation, status check and listener call.
     */
    public void startDownload(QHDownloadResInfo info) {
        Services.serviceClient.startDownload(info, allowedChecker.isAllowed());
    }

    /**
     * Pauses through the service client; this method changes nothing on the info itself.
     */
    public void stopDownload(QHDownloadResInfo info) {
        Services.serviceClient.pauseDownload(info);
    }

    public interface DownloadIdCallback {
        void stopTasks(String downloadId);
    }

    public interface DownloadStateListener {
        boolean hasState(int reason);

        void setState(int reason, boolean stopped);
    }

    /**
     * Its answer is passed as the second argument whenever this class starts a task through the
     * service client.
     */
    public interface DownloadAllowedChecker {
        boolean isAllowed();
    }

    /**
     * Both callbacks are delivered through the main-thread handler.
     */
    public interface DownloadResultListener {
        void onDownload(QHDownloadResInfo info);

        void onBatchDownload(List<QHDownloadResInfo> requestList);
    }
}
