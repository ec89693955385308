/*
 * Watches downloads from the main thread and pauses silent or hidden tasks that are in an error
 * state once the network looks usable. start schedules a task that runs every 10 seconds and
 * reschedules itself. Each run checks whether any download is still active and, if so, probes the
 * network on a background executor for about three seconds. When all three probes succeed, the
 * pause work is posted back to the main thread, so the download map is scanned and changed there.
 */
package com.qihoo.downloaddb;

import android.os.Handler;
import android.os.Looper;

import com.android.downloader.core.DownloadWork;
import com.qihoo.download.base.DownloadStatus;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.Logger;
import com.qihoo.utils.TimeUtils;
import com.qihoo.utils.net.NetworkUtils;
import com.qihoo.utils.thread.BackgroundExecutors;

import java.util.Iterator;
import java.util.Map;

public class DownloadNetWatcher {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DownloadWork downloadWork;

    public DownloadNetWatcher(DownloadWork downloadWork) {
        this.downloadWork = downloadWork;
    }

    public void start() {
        if (Logger.isDebug()) {
        }
        // 10000 ms: the first check runs 10 seconds after start, each run schedules the next, and
        // nothing in this class cancels the cycle.
        int interval = 10 * 1000;
        Runnable monitor = new PeriodicMonitorTask(interval);
        mainHandler.postDelayed(monitor, interval);
    }

    private void monitorNetwork() {
        long now = TimeUtils.now();
        boolean idle = true;
        // The scan stops at the first entry whose status is neither 193 nor finished; only such an
        // entry makes the watcher not idle.
        Iterator<Map.Entry<String, QHDownloadResInfo>> iterator = this.downloadWork.getDownloads().entrySet().iterator();
        while (iterator.hasNext()) {
            QHDownloadResInfo downInfo = iterator.next().getValue();
            if (downInfo.downloadStatus == 193
                    || DownloadStatus.isFinished(downInfo.downloadStatus)) {
                continue;
            }
            idle = false;
            break;
        }

        if (!idle) {
            // waitForNetwork sleeps for up to about 3 seconds, so it runs on a background thread
            // to keep the main looper free.
            BackgroundExecutors.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    Logger.log("DownloadNetWatcher", "netMonitor begin ");
                    if (DownloadNetWatcher.this.waitForNetwork()) {
                        Logger.log("DownloadNetWatcher", "netMonitor middle ");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Logger.log("DownloadNetWatcher", "netMonitor pause ");
                                DownloadNetWatcher.this.pauseSilentDownloads();
                            }
                        });
                    }
                }
            });
        }

        Logger.log("DownloadNetWatcher", "time " + (TimeUtils.now() - now));
    }

    // 连续检查三次网络状态，每次都有网时返回true
    private boolean waitForNetwork(){
        int check;
        // A failed probe breaks out early and leaves check below 3: failing on the second probe
        // leaves check at 1, so the method returns false.
        for ( check = 0 ; check < 3 ; check ++ ) {
            NetworkUtils.refreshNetworkState(true);
            boolean isNetworkValid = NetworkUtils.isNetworkTypeValid(NetworkUtils.getNetworkType())
                    || NetworkUtils.isNetworkAvailable();
            if (! isNetworkValid) {
                break;
            }
            try {
                // An interruption is only printed; the loop goes on to the next probe.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return check == 3;
    }

    class PeriodicMonitorTask implements Runnable {

        private final int intervayMs;

        PeriodicMonitorTask(int intervayMs) {
            this.intervayMs = intervayMs;
        }

        @Override
        public void run() {
            DownloadNetWatcher.this.monitorNetwork();

            // Each run queues a fresh task after its own check finishes, so runs are spaced by the
            // interval plus the time the check takes on the main thread.
            Runnable monitor = new PeriodicMonitorTask(intervayMs);
            mainHandler.postDelayed(monitor, intervayMs);
        }
    }

    /**
     * 网络检测为有网时，暂停对应的静默下载任务。
     */
    private void pauseSilentDownloads() {
        Map<String, QHDownloadResInfo> downloads = this.downloadWork.getDownloads();
        if (downloads != null) {
            for (QHDownloadResInfo info : downloads.values()) {
                if (info != null && info.isErrorStatus()) {
                    // Null entries are skipped. Among error-status tasks, only hidden ones
                    // (notVisible 1) or silent ones are paused.
                    if (info.notVisible == 1 || info.isSilent) {
                        Logger.log("SelfUpdateProxy", "开始暂停静默任务：" + info.resName);
                        // The info object comes from the live download map, so clearing the
                        // user-pause flag to 0 and setting reserveType to 3 after pausing changes
                        // the tracked task itself.
                        this.downloadWork.pauseDownload(info);
                        info.setPausedByUser(0);
                        info.reserveType = 3;
                    }
                } else {
                    // Non-error entries land here and are logged as failed pauses, with their
                    // visibility and error flags.
                    if (info != null) {
                        Logger.log("SelfUpdateProxy", "暂停静默任务失败：" + info.resName
                                + "info.notVisible:" + info.notVisible + "info.canPause"
                                + info.isErrorStatus());
                    }
                }
            }
        }
    }
}
