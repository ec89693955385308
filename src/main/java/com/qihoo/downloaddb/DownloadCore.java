package com.qihoo.downloaddb;

import android.content.Context;
import android.text.TextUtils;

import com.android.downloader.core.DownloadPath;
import com.android.downloader.core.DownloadWork;
import com.android.downloader.core.PreDownloadThread;
import com.android.downloader.core.IDownloadServiceListener;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * The service-side engine behind DownloadService, driven from the main thread. It runs each
 * task's pre-download checks, hands passed tasks to DownloadWork, and owns the idle and network
 * watchers.
 */
public class DownloadCore implements PreDownloadThread.ResultCallback {
    private static final String TAG = "DownloadService_DownloadCore";
    private static DownloadCore instance;

    public static synchronized DownloadCore getInstance() {
        if (instance == null) {
            instance = new DownloadCore();
        }
        return instance;
    }

    private final DownloadWork work;
    private final DownloadConditionChecker conditionChecker;
    private final Map<Long, IDownloadServiceListener> listeners = new HashMap<Long, IDownloadServiceListener>();

    private DownloadCore() {
        Context context = AppContextHolder.getContext();
        DownloadDbManager.getInstance().init();
        work = new DownloadWork(context);
        conditionChecker = new DownloadConditionChecker(context);
        new DownloadWatcher().startMonitor(work);
        new DownloadNetWatcher(work).start();
    }

    public DownloadWork getWork() {
        return work;
    }

    /**
     * A new task gets its save path first, since the disk space check looks there.
     */
    public void startDownload(QHDownloadResInfo info, boolean tipDlg) {
        Logger.debug(TAG, "startDownload " + info.taskId + " " + tipDlg);
        if (TextUtils.isEmpty(info.savedPath)) {
            info.savedPath = DownloadPath.getSavePath(info);
        }
        new PreDownloadThread(conditionChecker, info, 0, this).start();
    }

    /**
     * A failed check is put to the user through the app's listener; the answer comes back in
     * onCheckCondition.
     */
    @Override
    public void onChecked(QHDownloadResInfo info, int failedCheck) {
        if (failedCheck < 0) {
            work.startDownload(info);
        } else {
            Logger.debug(TAG, "check failed " + failedCheck + " " + info.taskId);
            work.notifyCheckCondition(info, failedCheck);
        }
    }

    /**
     * bOK carries the user's answer for check count: the remaining checks run, or the task stays
     * unstarted as paused.
     */
    public void onCheckCondition(boolean bOK, QHDownloadResInfo info, int count) {
        if (bOK) {
            new PreDownloadThread(conditionChecker, info, count + 1, this).start();
        } else {
            work.pauseDownload(info);
        }
    }

    public void pauseDownload(QHDownloadResInfo info) {
        work.pauseDownload(info);
    }

    public void cancelDownload(QHDownloadResInfo info) {
        work.cancelDownload(info);
    }

    /**
     * One listener per client process; a new one from the same pid replaces the old.
     */
    public void register(long pid, IDownloadServiceListener listener) {
        IDownloadServiceListener old = listeners.put(pid, listener);
        if (old != null) {
            work.removeListener(old);
        }
        work.addListener(listener);
    }

    public void unRegister(long pid, IDownloadServiceListener listener) {
        listeners.remove(pid);
        work.removeListener(listener);
    }

    public void setMainActivityFront(boolean isMainActivityFront) {
        DownloadWork.isMainActivityFront = isMainActivityFront;
    }

    /**
     * Drops the listeners and the workers; the next getInstance builds a new core.
     */
    public void destroy() {
        listeners.clear();
        work.destroy();
        synchronized (DownloadCore.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
