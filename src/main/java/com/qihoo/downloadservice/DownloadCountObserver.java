/*
 * Keeps count of tasks that are running and downloadable by holding their task ids in a set, and
 * passes changes on to registered listeners. onDownloadChange adds or removes the id by the task's
 * status and, only when the set size differs from downloadCount, stores the new size and calls
 * onCountChanged on each listener. dispatchDownloadChange forwards a task to each listener's
 * onInfoChanged without touching the count.
 */
package com.qihoo.downloadservice;

import com.android.downloader.core.DownloadObserver;
import com.qihoo.download.base.DownloadStatus;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadCountObserver implements DownloadObserver {
    public interface DownloadCountListener {
        void onCountChanged(int total, int waiting, int running, int finished);
        void onInfoChanged(QHDownloadResInfo info);
    }

    /**
     * Last reported size of activeIds. onDownloadChange compares against it, so a write from
     * outside changes when the next notification fires.
     */
    public int downloadCount;
    private int waitingCount;
    private int runningCount;
    private int finishedCount;
    private final List<DownloadCountListener> listeners = new ArrayList<>();
    /**
     * A set, so repeated running updates for one task count it once.
     */
    private final Set<String> activeIds = new HashSet<>();

    @Override
    public void onDownloadChange(QHDownloadResInfo info) {
        Logger.trace("");
        if (info == null) {
            return;
        }
        // Example: with ids {a, b} and a count of 2, a non-running update for a shrinks the set to
        // 1, and listeners get a total of 1. Removing an id that is absent changes nothing.
        if (DownloadStatus.isRunning(info.downloadStatus)
                && QHDownloadResInfo.isDownloadable(info)) {
            activeIds.add(info.taskId);
        } else {
            activeIds.remove(info.taskId);
        }
        // A repeat update for a task already counted leaves the size unchanged and notifies no
        // one.
        if (activeIds.size() != downloadCount) {
            downloadCount = activeIds.size();
            notifyCountChanged();
        }
    }

    public void dispatchDownloadChange(QHDownloadResInfo info) {
        for (DownloadCountListener listener : listeners) {
            listener.onInfoChanged(info);
        }
    }

    private void notifyCountChanged() {
        for (DownloadCountListener listener : listeners) {
            listener.onCountChanged(downloadCount, waitingCount, runningCount, finishedCount);
        }
    }
}
