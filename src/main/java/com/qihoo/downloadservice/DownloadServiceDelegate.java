/*
 * Receives callbacks from the downloader core and passes them on to the app. Task updates are
 * resolved against Services.taskManager, so unknown ids are dropped and later code works on the
 * stored copy. Finished tasks are reported to stats; status 200 also goes to infoStore and the
 * completion listener, and observers are notified last. Observers are added and removed inside
 * posted runnables and are expected to be registered from the main thread. A lost connection scans
 * the task map and calls destroy2 when no task counts as active. Condition callbacks go to the
 * ConditionCallback given at construction.
 */
package com.qihoo.downloadservice;

import android.os.Looper;

import com.android.downloader.core.DownloadObserver;
import com.android.downloader.core.DownloadServiceListener;
import com.android.downloader.core.IDownloadServiceDelegate;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.download.base.DownloadStatus;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloaddb.DownloadConditionChecker;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.Logger;
import com.qihoo.utils.thread.ThreadUtils;

import java.util.Map;

public class DownloadServiceDelegate implements IDownloadServiceDelegate {
    /**
     * registerListener registers this delegate with it.
     */
    public DownloadServiceListener serviceListener = new DownloadServiceListener();
    /**
     * Read by onNotifyDownloadInfo; it is changed only inside runnables posted by addObserver and
     * deleteObserver.
     */
    private final DownloadObserverList observerManager = new DownloadObserverList();
    private final DownloadCompletedListener completedListener;
    private final DownloadConditionChecker.ConditionCallback conditionCallback;

    public interface DownloadCompletedListener {
        void onDownloadFinished(QHDownloadResInfo info);
    }

    public DownloadServiceDelegate(DownloadConditionChecker.ConditionCallback conditionCallback,
                                    DownloadCompletedListener completedListener) {
        this.conditionCallback = conditionCallback;
        this.completedListener = completedListener;
    }

    public void registerListener() {
        serviceListener.register(this);
    }

    public void addObserver(final DownloadObserver observer) {
        // Off the main thread this only asserts and the observer is still registered, unlike
        // deleteObserver, which throws in debug builds.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            Logger.assertWithMessage(false, "DownloadServiceDelegate addObserver not in main thread!");
        }
        // Registration is posted, so the observer may miss updates notified before the runnable
        // runs.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                observerManager.addObserver(observer);
            }
        });
    }

    public void deleteObserver(final DownloadObserver observer) {
        if (Logger.isDebug()) {
            // Debug builds throw here; release builds skip the thread check entirely.
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                throw new RuntimeException("DownloadServiceDelegate deleteObserver not in main thread!");
            }
        }
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                observerManager.removeObserver(observer);
            }
        });
    }

    /**
     * Ignored unless the taskId is known. All later steps use the stored instance, not the one
     * passed in. Status 490 removes the task but observers are still notified. Status 200
     * runs the success action, calls the completion listener and reports code 1. Other finished error
     * statuses report code 2.
     */
    @Override
    public void onNotifyDownloadInfo(QHDownloadResInfo info) {
        if (info == null) {
            Logger.assertWithMessage(false, "onNotifyDownloadInfo null pointer");
            return;
        }
        // findById serves as a membership check, then findByInfo fetches the stored object.
        if (Services.taskManager.findById(info.taskId) == null) {
            return;
        }
        QHDownloadResInfo resolved = Services.taskManager.findByInfo(info);
        if (Logger.isDebug()) {
            Logger.debug("DownloadServiceDelegate", "notifyDownloadStatusImp updateDownloadSpeed: "
                    + resolved.downloadStatus + " " + resolved.taskId + " mCurrentBytes: "
                    + resolved.currentBytes + " " + resolved.totalBytes);
        }
        if (resolved.downloadStatus == 490) {
            // Removal happens before the finished branch, which still reads fields of the removed
            // object.
            Services.taskManager.remove(resolved.taskId);
        }
        // Only finished statuses are reported to stats. An error status that is not finished gets
        // no report, but its needNotify is still cleared below.
        if (DownloadStatus.isFinished(resolved.downloadStatus)) {
            if (200 == resolved.downloadStatus) {
                Services.infoStore.onDownloadInfo(resolved);
                if (completedListener != null) {
                    completedListener.onDownloadFinished(resolved);
                }
                StatHelper.reportDownloadStatusDetail(resolved.serverId, resolved.resId, 1,
                        String.valueOf(resolved.downloadStatus), resolved.priority, resolved.djItem != null,
                        resolved.downloadStatUrlPara);
            } else if (DownloadStatus.isError(resolved.downloadStatus)) {
                StatHelper.reportDownloadStatusDetail(resolved.serverId, resolved.resId, 2,
                        String.valueOf(resolved.downloadStatus), resolved.priority, resolved.djItem != null,
                        resolved.downloadStatUrlPara);
            }
        }
        // needNotify is cleared for every error status, finished or not, before observers see the
        // info.
        if (DownloadStatus.isError(resolved.downloadStatus)) {
            resolved.needNotify = false;
        }
        observerManager.notifyObservers(resolved);
    }

    private void checkDownloadService2() {
        // Stays false for an empty map, and when the deciding task has status -2.
        boolean hasActiveTasks = false;
        if (Logger.isDebug()) {
            Logger.debug("DownloadServiceDelegate", "okHttpClient: checkDownloadService() DownloadServiceDelegate begin");
        }
        // Only the first task that is neither status 193 nor finished decides the result.
        for (Map.Entry<String, QHDownloadResInfo> entry : Services.taskManager.getAll().entrySet()) {
            QHDownloadResInfo task = entry.getValue();
            // Example: the map yields one task at 193, then a finished one, then one at -2. The -2
            // task stops the loop with the flag false, so destroy2 runs. Any other unfinished
            // status there would stop the loop with the flag true. Which task decides depends on
            // the map's iteration order.
            if (task.downloadStatus != 193
                    && !DownloadStatus.isFinished(task.downloadStatus)) {
                if (task.downloadStatus != -2) {
                    hasActiveTasks = true;
                    if (Logger.isDebug()) {
                        Logger.debug("DownloadServiceDelegate", "okHttpClient: checkDownloadService() DownloadServiceDelegate "
                                + task.downloadStatus + " " + task.resName + " " + task.downloadUrl);
                    }
                }
                break;
            }
        }
        if (!hasActiveTasks) {
            if (Logger.isDebug()) {
                Logger.debug("DownloadServiceDelegate", "okHttpClient: checkDownloadService() DownloadServiceDelegate destroy");
            }
            // Also reached with an empty task map, since the loop never sets the flag.
            Services.appStoreClient.destroy2(AppContextHolder.getContext());
        }
        if (Logger.isDebug()) {
            Logger.debug("DownloadServiceDelegate", "okHttpClient: checkDownloadService() DownloadServiceDelegate end");
        }
    }

    @Override
    public void checkConditionByUser(QHDownloadResInfo info, int conditionType) {
        if (Logger.isDebug()) {
            Logger.debug("DownloadServiceDelegate", "checkConditionByUser " + info + " "
                    + conditionType);
        }
        // Unknown task ids are dropped without an assert. Known ones pass the stored instance to
        // canProceed, with conditionType unchanged.
        if (Services.taskManager.findById(info.taskId) == null) {
            return;
        }
        QHDownloadResInfo resolved = Services.taskManager.findByInfo(info);
        conditionCallback.canProceed(resolved, conditionType);
    }

    @Override
    public void onNoConnection() {
        Logger.debug("DownloadServiceDelegate", "okHttpClient: onNoConnection ");
        // Connection loss triggers the active-task scan and a possible destroy2.
        checkDownloadService2();
    }

    @Override
    public void onCheckUrlSafe(QHDownloadResInfo info, int conditionType) {
        // Unlike checkConditionByUser, an unknown id here also fires an assert before returning.
        if (Services.taskManager.findById(info.taskId) == null) {
            Logger.assertWithMessage(false, "onCheckUrlSafe null pointer 2 " + info.taskId);
            return;
        }
        QHDownloadResInfo resolved = Services.taskManager.findByInfo(info);
        // Known tasks go to onRejected rather than canProceed, with the stored instance and
        // conditionType passed through.
        conditionCallback.onRejected(resolved, conditionType);
    }
}
