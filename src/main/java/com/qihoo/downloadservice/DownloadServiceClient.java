/*
 * Client-side front end for download commands: each public method prepares its request and wraps
 * the matching IDownloadService call in a runnable handed to Services.appStoreClient.postRunnable.
 * The runnables read appStoreClient.service when they run, so Services.init must have created the
 * clients and the proxy must be connected by then. startDownload is the involved path: it drops
 * empty URLs, cancels other versions of the same resource, runs the shared ConditionChecker, may
 * fire the confirm callback, and only then queues the remote download.
 */
package com.qihoo.downloadservice;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.downloader.core.DownloadServiceListener;
import com.qihoo.appstore.utils.AppstoreSharePref;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.FileLogger;
import com.qihoo.utils.Logger;
import com.qihoo.utils.NumberParser;

import java.util.Map;

public class DownloadServiceClient {
    private final Context context;
    private final Listener listener;
    private final Callback2 callback;
    private static final String TAG = "DownloadServiceClient";
    /**
     * Static, so every client instance writes through the same FileLogger.
     */
    public static final FileLogger logger = new FileLogger(Logger.getLogDir(), "downloadLog_main", true);

    public interface Listener {

    }

    public interface Callback2 {
        void onConfirm();
    }

    public DownloadServiceClient(Listener listener, Callback2 callback) {
        this.listener = listener;
        this.callback = callback;
        context = AppContextHolder.getContext();
    }


    /**
     * Sends this process's pid along with the listener; a RemoteException is only logged, and the
     * registration is lost.
     */
    public void registerListener(final DownloadServiceListener listener) {
        Services.appStoreClient.postRunnable(context, new Runnable() {

            @Override
            public void run() {
                try {
                    Services.appStoreClient.service.register(android.os.Process.myPid(), listener);
                } catch (RemoteException e) {
                    Logger.debug(TAG, "registerListener  exception " + e.toString());
                    e.printStackTrace();
                }
            }

        });
    }


    public void startDownload(final QHDownloadResInfo info, final boolean tipDlg) {
        Logger.trace("download");

        // An empty URL is a caller error: debug builds flag it, and the request is dropped before
        // any conflicting task is cancelled.
        if (TextUtils.isEmpty(info.downloadUrl)) {
            Logger.check(false);
            return;
        }

        Logger.debug(TAG, "downloadurl: " + info.downloadUrl + " " + info.pageName + " " + info.hashCode());

        logger.log(TAG, "tipDlg negativeButtonClick " + android.os.Process.myPid());

        // Runs before the condition check, so older versions of the same resource are cancelled
        // even if the new download is then held back.
        cancelConflicting(info);
        info.verifyApkData();

        final Boolean[] needLocalApk = new Boolean[1];
        int dataNetDlgType = Services.checker.checkAll(info, needLocalApk);
        // The download is skipped only when the checker returns 102 and a checker set
        // needLocalApk[0]; every other result continues.
        if (!(102 == dataNetDlgType && needLocalApk[0])) {

            // Debug-only sanity checks for tasks that will be verified after download: a zero
            // size, or having neither a backup nor a patch URL, is flagged but not rejected.
            if (0 != info.needCheckAfterDownload) {
                if (0 == info.size) {
                    Logger.check(false, "new size: " + info.resName + " " + info.resId + " " + info.downloadUrl);
                }

                if (TextUtils.isEmpty(info.backupUrl) && TextUtils.isEmpty(info.patchUrl)) {
                    Logger.check(false);
                }
            }


            // Tasks for which isThreePkg is true skip the post-download check, overriding any
            // earlier setting.
            if (info.isThreePkg()) {
                info.needCheckAfterDownload = 0;
            }

            if (1 == info.getApkDataFlag()) {
            }

            // For retried tasks, onConfirm fires only the first time, guarded by a persisted flag
            // that defaults to true and is cleared after use; tasks that are not retries always
            // fire it. Example: a task with retryCount 2 triggers onConfirm and stores false, so a
            // later task with retryCount 1 does not, while retryCount 0 always does.
            if (info.retryCount > 0) {
                // 保存标识位
                if (AppstoreSharePref.getBooleanSetting("first_batch_download_root", true)) {
                    Logger.debug(TAG, "dataNetDlgType: " + info.retryCount + " ," + " FIRST_BATCH_DOWNLOAD_ROOT");
                    callback.onConfirm();
                    AppstoreSharePref.setBooleanSetting("first_batch_download_root", false);
                } else {
                    Logger.debug(TAG, "dataNetDlgType: " + info.retryCount + " ," + " no FIRST_BATCH_DOWNLOAD_ROOT");
                }
            } else {
                Logger.debug(TAG, "dataNetDlgType: " + info.retryCount);
                callback.onConfirm();
            }

            Logger.debug(TAG, "startDownload " + info.taskId + " " + info.sourceId);

            // The runnable captures info itself, so any changes made to that object before it runs
            // are what the service receives.
            final Runnable task = new Runnable() {

                @Override
                public void run() {
                    try {
                        Logger.debug(TAG, "startDownload imp " + info.taskId + " " + info.sourceId + " " + info.extraInfo);
                        Services.appStoreClient.service.download(info, tipDlg);
                    } catch (RemoteException e) {
                        Logger.error(TAG, "startDownload exception " + info.taskId + " " + info.sourceId + e.toString());
                        e.printStackTrace();
                    }
                }
            };
            Services.appStoreClient.postRunnable(AppContextHolder.getContext(), task);

        }

    }

    /**
     * Only resType 1 with a non-empty resId is considered. Queued tasks whose resId matches
     * ignoring case but whose parsed versionCode differs are cancelled, and same-version entries
     * are kept. Example: a queued "abc" at version "5" is cancelled by a new "ABC" at version "6".
     */
    private void cancelConflicting(QHDownloadResInfo info) {
        if (null == info || TextUtils.isEmpty(info.resId) || 1 != info.resType) {
            return;
        }

        for (Map.Entry<String, QHDownloadResInfo> entry : Services.taskManager.getAll().entrySet()) {
            if (null == entry || null == entry.getValue() || TextUtils.isEmpty(entry.getValue().resId)) {
                continue;
            }

            if (entry.getValue().resId.equalsIgnoreCase(info.resId)
                    && NumberParser.parseInt(entry.getValue().versionCode) != NumberParser.parseInt(info.versionCode)) {

                cancelDownload(entry.getValue());
            }
        }

    }

    public void pauseDownload(final QHDownloadResInfo info) {
        // info must be non-null: its taskId is read immediately, unlike in cancelDownload, which
        // checks for null.
        Logger.debug(TAG, "pauseDownload " + info.taskId);
        Logger.trace("pause");

        Services.appStoreClient.postRunnable(context, new Runnable() {

            @Override
            public void run() {
                try {
                    Services.appStoreClient.service.pause(info);
                    Logger.debug(TAG, "pauseDownload imp " + info.taskId);
                } catch (RemoteException e) {
                    Logger.debug(TAG, "pauseDownload " + info.taskId + " exception " + e.toString());
                    e.printStackTrace();
                }
            }

        });

    }

    public void cancelDownload(final QHDownloadResInfo info) {
        Logger.trace("cancel");
        if (null != info) {
            Logger.debug(TAG, "cancel " + info.downloadUrl);
            Services.appStoreClient.postRunnable(context, new Runnable() {

                @Override
                public void run() {
                    try {
                        Services.appStoreClient.service.cancel(info);
                    } catch (RemoteException e) {
                        Logger.debug(TAG, "cancelDownload " + info.taskId + " exception " + e.toString());
                        e.printStackTrace();
                    }
                }

            });
        }
    }

    /**
     * Relays the result of a condition check back to the service together with the task and count;
     * failing to reach the service is only logged.
     */
    public void notifyCheckCondition(final boolean bOK, final QHDownloadResInfo info, final int count) {
        Logger.debug(TAG, "DownloadServiceClient onCheckCondition bOK: " + bOK + " count " + count);
        Services.appStoreClient.postRunnable(this.context, new Runnable() {

            @Override
            public void run() {
                try {
                    Services.appStoreClient.service.onCheckCondition(bOK, info, count);
                } catch (RemoteException e) {
                    Logger.debug(TAG, "onCheckCondition " + String.valueOf(info) + " exception " + e.toString());
                    e.printStackTrace();
                }
            }

        });
    }

}
