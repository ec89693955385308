package com.android.downloader.core;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.download.base.DownloadInfoBase;
import com.qihoo.download.base.DownloadStatus;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.p2p.P2pDownloadThread;
import com.qihoo.p2p.P2pEngine;
import com.qihoo.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Service-side list of download tasks. Each started task runs on its own worker through a
 * P2pDownloadThread driven by a CommonDownloadDelegate; the changes are sent, as copies, to the
 * registered listeners.
 */
public class DownloadWork {
    private static final String TAG = "DownloadService_DownloadWork";
    private static final int DOWNLOAD_CONTROL_RUN = 0;
    private static final int DOWNLOAD_CONTROL_EXIT = 2;
    private static final int DOWNLOAD_CONTROL_PAUSE = 3;
    /**
     * Progress is sent at most this often; status changes are always sent.
     */
    private static final long PROGRESS_INTERVAL_MS = 500;

    public static boolean isMainActivityFront;

    private final Context context;
    private final Map<String, QHDownloadResInfo> downloads = new ConcurrentHashMap<String, QHDownloadResInfo>();
    private final Map<String, Long> lastProgressTime = new ConcurrentHashMap<String, Long>();
    private final List<IDownloadServiceListener> listeners = new ArrayList<IDownloadServiceListener>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public DownloadWork(Context context) {
        this.context = context;
    }

    public Map<String, QHDownloadResInfo> getDownloads() {
        return downloads;
    }

    public void addListener(IDownloadServiceListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(IDownloadServiceListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * A task already running keeps running. Otherwise the task (kept under its id) is marked
     * pending (190) and queued on a worker.
     */
    public void startDownload(QHDownloadResInfo info) {
        QHDownloadResInfo task = downloads.get(info.taskId);
        if (task != null && (DownloadStatus.isRunning(task.downloadStatus) || task.downloadStatus == 196)) {
            Logger.debug(TAG, "startDownload already running " + info.taskId);
            return;
        }
        if (task == null) {
            task = info;
            downloads.put(task.taskId, task);
        } else {
            task.copyFrom(info, false);
        }
        task.setControl(DOWNLOAD_CONTROL_RUN);
        task.setDownloadStatus(190);
        notifyStatusChanged(task, false);
        final QHDownloadResInfo runTask = task;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runDownload(runTask);
            }
        });
    }

    private void runDownload(QHDownloadResInfo task) {
        if (task.getControl() != DOWNLOAD_CONTROL_RUN) {
            finishStopped(task);
            return;
        }
        CommonDownloadDelegate delegate = new CommonDownloadDelegate(this);
        if (!delegate.onStart(task)) {
            notifyStatusChanged(task, false);
            return;
        }
        delegate.onInitDownloadInfo(task);
        delegate.onReadyToStartDownload(task);
        P2pDownloadThread thread = new P2pDownloadThread(context);
        thread.start(task, delegate);
        try {
            thread.run();
        } catch (RuntimeException e) {
            Logger.error(TAG, "runDownload " + task.taskId + " " + e.toString());
        }
        finishStopped(task);
    }

    /**
     * A canceled task leaves the list together with its files.
     */
    private void finishStopped(QHDownloadResInfo task) {
        if (task.getControl() == DOWNLOAD_CONTROL_EXIT) {
            task.setDownloadStatus(490);
            downloads.remove(task.taskId);
            // A paused task still holds its engine task, kept for resuming.
            int engineTaskId = ((DownloadInfoBase) task).taskId;
            if (engineTaskId > 0 && P2pEngine.engine != null) {
                P2pEngine.engine.deleteTask(engineTaskId, false);
                ((DownloadInfoBase) task).taskId = -1;
            }
            P2pEngine.deleteTaskFiles(task.savedPath);
            notifyStatusChanged(task, false);
        } else if (task.getControl() == DOWNLOAD_CONTROL_PAUSE && !DownloadStatus.isFinished(task.downloadStatus)
                && task.downloadStatus != 193) {
            task.setDownloadStatus(193);
            notifyStatusChanged(task, false);
        }
    }

    public void onReadyToStartDownload(DownloadInfoBase downloadInfoBase) {
        downloadInfoBase.setDownloadStatus(192);
        notifyStatusChanged(downloadInfoBase, false);
    }

    /**
     * A running task stops at its next poll and ends paused (193); any other task is marked
     * paused here.
     */
    public void pauseDownload(QHDownloadResInfo info) {
        QHDownloadResInfo task = downloads.get(info.taskId);
        if (task == null) {
            task = info;
            downloads.put(task.taskId, task);
        }
        task.setControl(DOWNLOAD_CONTROL_PAUSE);
        if (!DownloadStatus.isRunning(task.downloadStatus) && !DownloadStatus.isFinished(task.downloadStatus)) {
            task.setDownloadStatus(193);
            notifyStatusChanged(task, false);
        }
    }

    /**
     * A running task stops at its next poll; the worker then removes it. Any other task is
     * removed here, with its files.
     */
    public void cancelDownload(QHDownloadResInfo info) {
        QHDownloadResInfo task = downloads.get(info.taskId);
        if (task == null) {
            task = info;
        }
        task.setControl(DOWNLOAD_CONTROL_EXIT);
        if (!DownloadStatus.isRunning(task.downloadStatus)) {
            if (TextUtils.isEmpty(task.savedPath)) {
                task.savedPath = info.savedPath;
            }
            finishStopped(task);
        }
    }

    public void notifyProgressChanged(DownloadInfoBase downloadInfoBase, boolean throttle) {
        QHDownloadResInfo info = (QHDownloadResInfo) downloadInfoBase;
        long now = System.currentTimeMillis();
        if (throttle) {
            Long last = lastProgressTime.get(info.taskId);
            if (last != null && now - last < PROGRESS_INTERVAL_MS) {
                return;
            }
        }
        lastProgressTime.put(info.taskId, now);
        notifyListeners(info);
    }

    public void notifyStatusChanged(DownloadInfoBase downloadInfoBase, boolean isNagtive) {
        notifyListeners((QHDownloadResInfo) downloadInfoBase);
    }

    private void notifyListeners(QHDownloadResInfo info) {
        // Listeners in this process get the object itself, so they are sent a snapshot.
        QHDownloadResInfo copy = new QHDownloadResInfo();
        copy.copyFrom(info, false);
        for (IDownloadServiceListener listener : copyListeners()) {
            try {
                listener.onNotifyDownloadInfo(copy);
            } catch (RemoteException e) {
                Logger.debug(TAG, "notify " + e.toString());
                removeListener(listener);
            }
        }
    }

    public void notifyCheckCondition(QHDownloadResInfo info, int resultCode) {
        for (IDownloadServiceListener listener : copyListeners()) {
            try {
                listener.checkConditionByUser(info, resultCode);
            } catch (RemoteException e) {
                removeListener(listener);
            }
        }
    }

    public void notifyNoConnction() {
        for (IDownloadServiceListener listener : copyListeners()) {
            try {
                listener.onNoConnection();
            } catch (RemoteException e) {
                removeListener(listener);
            }
        }
    }

    private List<IDownloadServiceListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<IDownloadServiceListener>(listeners);
        }
    }

    public void destroy() {
        synchronized (listeners) {
            listeners.clear();
        }
        executor.shutdown();
    }
}
