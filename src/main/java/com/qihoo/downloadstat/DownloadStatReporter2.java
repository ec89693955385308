/*
 * Queues download statistics on a single stat thread, sending before- and after-download stat URLs
 * and tracking URLs over HTTP. Unsent after-download stats are kept in a map persisted through
 * DownloadStatRecord. The map is changed only inside tasks posted to statThread, including delayed
 * retries that the main-looper handler merely forwards there. start must run first: it starts the
 * thread, listens for network changes, and reloads and flushes records saved by an earlier run.
 * Failed sends are retried when the network returns and by chains of timed RetryStatTask runs.
 */
package com.qihoo.downloadstat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volleypro.HttpResponseData;
import com.android.volleypro.toolbox.NoNeedResponseRequest;
import com.android.volleypro.toolbox.VolleyHttpClient;
import com.qihoo.appstore.stat.StatReporter;
import com.qihoo.download.base.DownloadInfoBase;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.pendingid.PendingIdStore;
import com.qihoo.productdatainfo.base.PMPItem;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.stat.StatManager;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.Logger;
import com.qihoo.utils.TimeUtils;
import com.qihoo.utils.net.NetworkMonitor;
import com.qihoo.utils.net.NetworkUtils;
import com.qihoo.utils.thread.TaskExecutor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadStatReporter2 implements NetworkMonitor.NetworkListener {
    private static final DownloadStatReporter2 instance = new DownloadStatReporter2();

    public static DownloadStatReporter2 getInstance() {
        return instance;
    }

    /**
     * Keyed by download task id, and saved to disk after each change made by the send paths.
     */
    private final HashMap<String, DownloadStatRecord> pendingStats = new HashMap<>();
    private final TaskExecutor statThread = new TaskExecutor("download_stat_thread");
    private final Handler delayHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by all retry chains, and reset to zero only when a retry run finds nothing pending.
     */
    private int retryCount = 0;

    public void start() {
        statThread.start();
        NetworkMonitor.getInstance().addListener(this);
        statThread.post(new Runnable() {
            @Override
            public void run() {
                DownloadStatRecord.loadAll(pendingStats);
                flushPendingStats(pendingStats);
            }
        });
    }

    public void recordBeforeDownload(QHDownloadResInfo resInfo, final int mode) {
        Logger.assertTrue((resInfo != null) && !TextUtils.isEmpty(resInfo.taskId));
        // A copy is queued instead of resInfo, so changes the caller makes afterwards do not reach
        // the stat task.
        final QHDownloadResInfo copy = new QHDownloadResInfo();
        copy.copyFrom(resInfo, false);

        if (null != resInfo && !TextUtils.isEmpty(resInfo.taskId)) {
            statThread.post(new Runnable() {
                @Override
                public void run() {
                    sendBeforeDownloadStat(copy);
                    // Start tracking URLs are sent only for a copy that has zero bytes downloaded
                    // so far.
                    if (copy != null && copy.currentBytes == 0) {
                        sendTrackingUrls(copy, PMPItem.EVENT_DOWNLOAD_START);
                    }
                }
            });
        }
    }

    private void sendBeforeDownloadStat(QHDownloadResInfo dri) {
        // This flag picks both the URL format and which reporting path sendDownloadStat takes.
        final boolean isStatUrl = StatReporter.isStatUrl(dri.downloadStatUrlPara);
        String statBaseInfo = DownloadStatParams.buildDownloadUrl(AppContextHolder.getContext(), dri, 0, isStatUrl);
        Logger.debug("P2pDownLoadThread_SendDownloadStatInfo", "sendBeforeDownloadStatImp(): " + statBaseInfo);

        sendStatRequest(statBaseInfo);

        sendDownloadStat(dri, statBaseInfo, isStatUrl);

        // Only in the stat-URL case is the built URL written back into the copy's
        // downloadStatUrlPara.
        if (isStatUrl) {
            dri.downloadStatUrlPara = statBaseInfo;
        }

        // A pending record holding the after-download URL is stored and saved right away. If
        // recordAfterDownload never succeeds in this process, a later start or network change can
        // still flush it. The status 201 is written to the copy before the copy is passed to
        // getStatUrl.
        DownloadStatRecord downloadStatRecord = new DownloadStatRecord();
        downloadStatRecord.downloadId = dri.taskId;
        dri.downloadStatus = 201;
        downloadStatRecord.afterDownloadStatUrl =
                DownloadStatReporter.getStatUrl(false, dri, 0, "", "", "", "", "", "", 0, 0, 0, 0, null);
        downloadStatRecord.downloadProcessId = android.os.Process.myPid();
        downloadStatRecord.time = TimeUtils.getCurrentTime();

        pendingStats.put(downloadStatRecord.downloadId, downloadStatRecord);

        Logger.debug("P2pDownLoadThread_SendDownloadStatInfo", "sendBeforeDownloadStatImp() writeArrayToFile(): " + pendingStats.size() + " " + dri.resName);
        DownloadStatRecord.saveAll(pendingStats);
    }

    /**
     * Sends every non-empty tracking URL that the pmpItem returns for the event. Results are
     * ignored, and failed sends are not kept for retry.
     */
    public static void sendTrackingUrls(QHDownloadResInfo kSoftDetailInfo, String event) {
        if (kSoftDetailInfo == null || kSoftDetailInfo.pmpItem == null) {
            return;
        }
        List<String> trackingUrls = kSoftDetailInfo.pmpItem.getStatUrls(event);
        if (trackingUrls != null && trackingUrls.size() > 0) {
            for (String url : trackingUrls) {
                if (!TextUtils.isEmpty(url)) {
                    sendStatRequest(url);
                }
            }
        }
    }

    private void sendDownloadStat(QHDownloadResInfo dri, String statUrl, boolean isStatUrl) {
        if (isStatUrl) {
            HashMap<String,String> info = StatReporter.parseParams(statUrl);
            if (info != null) {
                StatReporter.reportDownload(info);
            }
        } else {
            HashMap<String,String> info = DownloadStatParams.buildStatMap(dri, statUrl);
            if (info != null) {
                StatManager.eventWithLevel(AppContextHolder.getContext(),"__DC_DOWN__",info,1, null, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.A);
                if (Logger.isDebug()) {
                    Logger.debug("jdoe", "down stat : " + info.toString());
                }
            }
        }
    }

    /**
     * Also works on a copy of its input, and the cast means ri must actually be a
     * QHDownloadResInfo.
     */
    public void recordAfterDownload(DownloadInfoBase ri, final long value, final String text, final String detail, final String source, final String label, final String extra, final String note, final int code, final int reason, final int count, final int flags) {
        final QHDownloadResInfo copy = new QHDownloadResInfo();
        copy.copyFrom((QHDownloadResInfo) ri, false);

        statThread.post(new Runnable() {
            @Override
            public void run() {
                if (copy != null && copy.downloadStatus == 200) {
                    sendTrackingUrls(copy, PMPItem.EVENT_DOWNLOAD_COMPLETE);
                }

                // A one-element array that getStatUrl uses to hand back a status code alongside
                // the URL.
                int[] statusCodeHolder = new int[] { 0 };
                String statUrl = DownloadStatReporter.getStatUrl(true, copy, value, text, detail, source, label, extra, note, code, reason, count, flags, statusCodeHolder);
                if (statusCodeHolder[0] == 404) {
                    PendingIdStore.record(copy, statusCodeHolder[0]);
                }
                Logger.debug("P2pDownLoadThread_SendDownloadStatInfo", "sendAfterDownloadStat(): " + statUrl);
                // On failure the record is kept or created for retry. An existing record keeps its
                // original time, so its expiry still counts from when it was first stored. On
                // success the task's pending entry is dropped, and in both cases the map is saved
                // afterwards.
                if (!sendStatRequest(statUrl)) {
                    DownloadStatRecord downloadStatRecord = pendingStats.get(copy.taskId);

                    if (downloadStatRecord == null) {
                        downloadStatRecord = new DownloadStatRecord();
                        downloadStatRecord.time = TimeUtils.getCurrentTime();
                    }
                    downloadStatRecord.downloadId = copy.taskId;
                    downloadStatRecord.afterDownloadStatUrl = statUrl;
                    downloadStatRecord.downloadProcessId = android.os.Process.myPid();

                    pendingStats.put(downloadStatRecord.downloadId, downloadStatRecord);

                    // Each failed send starts its own delayed retry chain.
                    scheduleRetry();
                } else {
                    pendingStats.remove(copy.taskId);
                }

                Logger.debug("P2pDownLoadThread_SendDownloadStatInfo", "sendAfterDownloadStat() writeArrayToFile beginSize: " + pendingStats.size() + " " + copy.resName);
                DownloadStatRecord.saveAll(pendingStats);
            }
        });
    }


    /**
     * Blocks the stat thread until the response arrives, and returns true only for a non-null
     * response with status 200. The request is tagged with the URL's hash code and is not cached.
     */
    private static boolean sendStatRequest(String str) {
        NoNeedResponseRequest volleyRequest = new NoNeedResponseRequest(str);
        volleyRequest.setTag(str.hashCode());
        volleyRequest.setShouldCache(false);
        HttpResponseData responseDataSync = VolleyHttpClient.getInstance().getSyncResponseSupport302(volleyRequest);
        boolean result = responseDataSync != null && responseDataSync.statusCode == 200;
        Logger.debug("P2pDownLoadThread_SendDownloadStatInfo", "sendDownloadLogStat " + str + " " + responseDataSync + " " + ((responseDataSync != null ? responseDataSync.statusCode : -1)));
        return result;
    }

    @Override
    public void onNetworkChanged(boolean available) {
        // The passed flag is not used; availability is checked again, and the flush runs on
        // statThread like the other map changes.
        if (NetworkUtils.isNetworkAvailable()) {
            statThread.post(new Runnable() {
                @Override
                public void run() {
                    flushPendingStats(pendingStats);
                }
            });
        }
    }

    // Drops expired records, removes those whose after-download stat was sent, resends before-download stats
    private void flushPendingStats(HashMap<String, DownloadStatRecord> hm) {
        final int beginSize = hm.size();
        DownloadStatRecord downloadStatRecord;
        for (Iterator<Map.Entry<String, DownloadStatRecord>> itr = hm.entrySet().iterator(); itr.hasNext(); ) {
            Map.Entry<String, DownloadStatRecord> entry = itr.next();
            if (entry != null && entry.getValue() != null) {
                downloadStatRecord = entry.getValue();
                // Expired records are removed without any send attempt.
                if (downloadStatRecord.time < TimeUtils.getExpireTime()) {
                    itr.remove();
                    continue;
                }
                if (!TextUtils.isEmpty(downloadStatRecord.afterDownloadStatUrl) && sendStatRequest(downloadStatRecord.afterDownloadStatUrl)) {
                    itr.remove();
                    continue;
                }

                // The before URL is resent if present, its result is ignored, and the record stays
                // for the next flush.
                if (!TextUtils.isEmpty(downloadStatRecord.beforeDownloadStatUrl)) {
                    sendStatRequest(downloadStatRecord.beforeDownloadStatUrl);
                }
            }
        }
        Logger.debug("P2pDownLoadThread_SendDownloadStatInfo", "sendAllFailedStat() writeArrayToFile beginSize: " + beginSize + " map.size: " + hm.size());
        // The file is rewritten only when the size changed. For example, 3 records with 1 expired
        // and 1 sent leave 1 and trigger a save, while 3 failed sends leave 3 and skip it.
        if (beginSize != hm.size()) {
            DownloadStatRecord.saveAll(hm);
        }
    }

    public void scheduleRetry() {
        Logger.debug("P2pDownLoadThread_SendDownloadStatInfo", "sendFailStatInfoAtInterval() " + android.os.Process.myPid());

        // 3 seconds in debug builds and 60 seconds otherwise, and every task in the chain reuses
        // this interval.
        final int intervalMs = Logger.isDebug() ? 3000 : 60000;
        RetryStatTask task = new RetryStatTask(intervalMs);
        postToStatThreadDelayed(task, intervalMs);
    }

    /**
     * The main-looper handler only measures the delay, and the task itself is then posted to
     * statThread so it runs alongside the other map work.
     */
    private void postToStatThreadDelayed(final Runnable task, long delayMs) {
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                statThread.post(task);
            }
        }, delayMs);
    }

    class RetryStatTask implements Runnable {
        private int intervalMs;

        RetryStatTask(int intervalMs) {
            this.intervalMs = intervalMs;
        }

        @Override
        public void run() {
            flushPendingStats(pendingStats);

            // Another run is scheduled only while retryCount is at most 10 and records remain.
            // Runs that see counts 0 through 10 each re-post, so all chains together re-post at
            // most eleven times. Once the count passes 10, it is neither incremented nor reset
            // here.
            if (retryCount <= 10) {
                if (pendingStats.size() > 0) {
                    RetryStatTask task = new RetryStatTask(intervalMs);
                    postToStatThreadDelayed(task, intervalMs);
                    retryCount++;
                } else {
                    retryCount = 0;
                }
            }
        }
    }
}
