/*
 * Polls the tasks of a DownloadWork on the main thread to notice when nothing is downloading.
 * startMonitor posts a MonitorTask that calls checkDownloads and then reposts a fresh copy after
 * the same interval, so checks repeat once started. checkDownloads publishes its result in the
 * static hasActiveTask and counts consecutive idle checks in noTaskCount, which triggers
 * notifyNoConnction on the third idle check in a row.
 */
package com.qihoo.downloaddb;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.android.downloader.core.DownloadWork;
import com.qihoo.download.base.DownloadStatus;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.AppInfo;
import com.qihoo.utils.Logger;
import com.qihoo.utils.thread.BackgroundExecutors;

import java.util.Iterator;
import java.util.Map;

public class DownloadWatcher {
    /**
     * Written only by checkDownloads; true when the last check found a task whose status is not
     * 193 and not finished.
     */
    public static boolean hasActiveTask = false;
    private int noTaskCount = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void startMonitor(final DownloadWork work) {
        Logger.info("DownloadService_DownloadWatcher", "Moniter start " + Process.myPid());
        // One minute between checks, or three seconds in debug builds; the first check also waits
        // one interval.
        int interval = 1000 * 60;
        if(Logger.isDebug()){
            interval = 1000 * 3;
        }
        // Each call starts its own chain of tasks, so calling this twice doubles the checks and
        // both chains share noTaskCount.
        DownloadWatcher.MonitorTask m = new DownloadWatcher.MonitorTask(interval, work);
        handler.postDelayed(m, interval);
    }

    private void checkDownloads(final DownloadWork work) {
        Iterator iter = work.getDownloads().entrySet().iterator();
        Logger.info("DownloadService_DownloadWatcher", "MoniterImp() begin " + Process.myPid() + " nNoTaskTimes: " + this.noTaskCount);
        boolean bHasTask = false;
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            QHDownloadResInfo info = (QHDownloadResInfo) entry.getValue();
            int status = info.downloadStatus;
            // The scan stops at the first active task; status 193 counts as idle just like a
            // finished one.
            if (status != 193 && !DownloadStatus.isFinished(status)) {
                bHasTask = true;
                Logger.info("DownloadService_DownloadWatcher", "MoniterImp" + " processId:" + Process.myPid() + " " + AppInfo.getProcessName() + " " + ((QHDownloadResInfo) entry.getValue()).downloadUrl + " " + ((QHDownloadResInfo) entry.getValue()).resName);
                break;
            }
        }
        DownloadWatcher.hasActiveTask = bHasTask;
        if (!bHasTask) {
            this.noTaskCount++;
            // Fires on the third consecutive idle check, e.g. after about three minutes without
            // activity at one-minute intervals; the call runs on a background executor, off the
            // main thread.
            if (this.noTaskCount == 3) {
                Logger.info("DownloadService_DownloadWatcher", "notifyNoConnction" + " processId:" + Process.myPid() + " " + AppInfo.getProcessName() + " " + this.noTaskCount);
                BackgroundExecutors.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        work.notifyNoConnction();
                    }
                });
            } else if (this.noTaskCount > 3) {
                // Later idle checks only log; a check that finds an active task resets the count,
                // so the notification can fire again after a new idle run.
                Logger.error("DownloadService_DownloadWatcher", "moniter error" + Process.myPid() + " " + AppInfo.getProcessName() + " " + this.noTaskCount);
            }
        } else {
            this.noTaskCount = 0;
        }
        if (Logger.isMainProcess(AppContextHolder.getContext())) {
        }
    }

    /**
     * Kills the current process; a failure is logged instead of thrown.
     */
    public void killProcess() {
        Logger.info("DownloadService_DownloadWatcher", "MoniterImp killprocess " + Process.myPid() + " " + AppInfo.getProcessName());
        try {
            Process.killProcess(Process.myPid());
        } catch (Throwable e) {
            Logger.warn("DownloadService_DownloadWatcher", "MoniterImp killprocess " + Process.myPid() + " " + AppInfo.getProcessName(), e);
        }
    }
    class MonitorTask implements Runnable {
        private int interval;
        private DownloadWork work;
        MonitorTask(int interval, DownloadWork work) {
            this.interval = interval;
            this.work = work;
        }

        public void run() {
            checkDownloads(work);
            DownloadWatcher.MonitorTask m = new DownloadWatcher.MonitorTask(this.interval, work);
            handler.postDelayed(m, (long) this.interval);
        }
    }
}
