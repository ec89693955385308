/*
 * Runs one download that fetches a file by HTTP range requests, from peers, or both, chosen by bit
 * 0x02 and bit 0x01 of downloadMode, and writes it through the shared disk layer fileStore. init
 * builds paths, the HTTP, peer and piece managers and restores saved progress; start, stop and
 * deleteTask move statusCode, and onTimer, called periodically, schedules connects, range requests
 * and peer slices. Network and disk layers report through the on* callbacks, and the metadata
 * connection (metaCid) has its own handlers. isDownloading notices completion and starts hashing
 * or renaming, and a worker thread streams the whole URL when ranges cannot be used.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.CidManager;
import com.qihoo.pdown.uitls.Config;
import com.qihoo.pdown.uitls.Logger;
import com.qihoo.pdown.uitls.PathUtils;
import com.qihoo.pdown.uitls.SpeedMeter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadTask {

    public static int MAX_META_SIZE = 20000;
    /**
     * Derived from MAX_META_SIZE: 20000 + 101 = 20101. onHttpConnect passes it as the reason to
     * httpMgr.onError when a freshly connected HTTP link cannot be registered.
     */
    public static int META_CID_BASE = MAX_META_SIZE + 101;
    /**
     * Values for errorType, written as ErrorType in buildStatusText; they say which stage failed,
     * while errorCode holds the numeric code reported by that stage.
     */
    public static int ERR_TYPE_P2P_FAIL = 0x01;
    public static int ERR_TYPE_FILE_FAIL = 0x02, ERR_TYPE_DATA_FAIL = 0x03;
    public static int ERR_TYPE_RENAME_FAIL = 0x04, ERR_TYPE_HTTP_FAIL = 0x05;
    public static int ERR_TYPE_HASH_FAIL = 0x06, ERR_TYPE_SPEED_FAIL = 0x07;
    public static int ERR_TYPE_BAD_RESPONSE = 0x10, ERR_TYPE_P2P_DATA = 0x11;
    public static int ERR_TYPE_TIMEOUT = 0x20, ERR_TYPE_MANUAL = 0x21, ERR_TYPE_NET_ERR = 0x30;
    public static int ERR_TYPE_TFW_TIMEOUT = 0x40, ERR_TYPE_65 = 0x41;
    public static int ERR_TYPE_66 = 0x42, ERR_TYPE_83 = 0x53, ERR_TYPE_84 = 0x54;
    /**
     * finishStatus values: every scheduling path checks for STATUS_RUNNING, and setFinishStatus
     * changes only a running task. STATUS_PAUSED is set by the idle timeout in fillTaskInfo.
     */
    public static int STATUS_RUNNING = 0, STATUS_FINISHED = 1, STATUS_FAILED = 2, STATUS_PAUSED = 3;
    /**
     * statusCode values: STATE_ACTIVE after start, STATE_STOPPED after stop or deleteTask,
     * STATE_IDLE after init; value 1 is never assigned in this class.
     */
    public static int STATE_IDLE = 0, STATE_STOPPED = 2, STATE_ACTIVE = 3;
    /**
     * Created only when the task switches to the single-stream download (HTTPS in start, or reason
     * 20506 in onHttpError); fillTaskInfo and urlDownload use it only in that mode.
     */
    private SpeedMeter speedCounter = null;
    private String cookie = null, userAgent = null;
    private String referer = null;
    private int maxConnect = 1;
    private boolean isWindows = false;
    /**
     * Each received byte count goes to httpBytes or p2pBytes depending on whether
     * Config.networkType is 4. lastTickTime marks the start of the current run and is the base for
     * every elapsed-time and average-rate figure.
     */
    private long httpBytes = 0, p2pBytes = 0, lastTickTime;
    /**
     * Outcome of the last DNS callback, 1 to 5, written as S5 in the status line.
     */
    private int lastOpResult = 0;
    /**
     * filePath is the final name; cfgPath (TEMP_SUFFIX) is tested to detect an unfinished
     * download, restorePath (CFG_SUFFIX) holds the saved progress read by loadBitmap, and metaPath
     * is derived alongside them.
     */
    private String filePath, cfgPath, restorePath, metaPath;
    /**
     * checkData enables piece-hash and whole-file checks and writeFile is handed to the disk
     * layer; both come from setParam. diskCheckErr records that some piece failed verification and
     * selects S19 over S20.
     */
    private boolean checkData = true, writeFile = true, diskCheckErr = false;
    /**
     * Set to 1 when peers are enabled and to 2 by onDiskCheckStatus or onFileHash; isDownloading
     * waits on 1 once metadata is known, and fillTaskInfo reports 2 as version 1.
     */
    private int diskCheckStatus = 0;
    private int hashCheckMode = 0;
    private long hashCostTime = 0;
    /**
     * tfwMode comes from setParam("tfw"); tfwSwitched makes the fillTaskInfo idle switch and the
     * setFinishStatus error switch happen at most once between them.
     */
    private boolean tfwSwitched = false, tfwMode = false;
    private long p2pPauseCost = 0, verifyStartTime;
    /**
     * onTrackerResponse fails the task when both flags are set, and setFinishStatus fails it on
     * HTTP errors only if peers are off or p2pFailed is set. p2pFirstRun makes onTimer start the
     * metadata fetch once.
     */
    private boolean p2pFailed, httpFailed, p2pFirstRun = true;
    private long retryCount, diskErrCount = 0;
    private String lastFailReason;
    /**
     * Non-empty URLs reported by httpMgr for each HTTP response; getReportText appends up to 21 of
     * them.
     */
    private List<String> locationUrls = new ArrayList<String>();
    /**
     * fileStore, dispatcher and cidPool are taken from Engine when the object is built and shared
     * with other tasks.
     */
    private DiskMsgMgr fileStore = Engine.getDiskMgr();
    private String pdownUrl;
    private long lastActiveTime, lastSpeedTime, lastStatusTime, lastCheckTime, lastRetryTime;
    private long firstRespCost, firstDnsCost;
    /**
     * metaCid is the connection id of the metadata download; every HTTP callback compares the
     * incoming id with it to route the call to the onMeta* handlers.
     */
    private int taskId, metaCid, finishStatus, errorCode, errorType;
    /**
     * metaStatus holds a TorrentStatus ordinal and stays TORRENT_STATUS_UNKNOWN until a metadata
     * file loads; peer slice requests wait for it to change. downloadMode is a bit set where 1
     * enables peers and 2 enables HTTP ranges.
     */
    private int statusCode, metaStatus, metaLen, downloadMode;
    private boolean hashSent;
    private byte[] metaBuf;
    /**
     * restoreDone marks that openFile registered the task with the disk layer; finishHandled keeps
     * isDownloading from starting hash or rename twice; chunked selects the single-stream
     * download; checkRunning keeps onTimer from starting that worker more than once.
     */
    private boolean restoreDone, finishHandled, chunked = false, checkRunning = false;
    /**
     * Written by stop and deleteTask on the caller's thread and polled by the worker in
     * urlDownload, so it is volatile to make the stop visible to that loop.
     */
    private volatile boolean stopped = false;
    private boolean deleteFile, dnsResolved = false;
    /**
     * downLen and resumeOffset count bytes of the single-stream download; restoreLen is the size
     * found in the saved progress; finalTotalLen is the total taken by stop, which onHttpResponse
     * uses to tell that data already exists.
     */
    private long fileLen, downLen = 0, restoreLen, resumeOffset = 0, finalTotalLen;
    private ProxyManager dispatcher = Engine.getProxyMgr();
    private CidManager cidPool = Engine.getCidMgr();
    private String statusText;
    private boolean started = false;
    /**
     * Non-null only while a metadata fetch is in progress; deleteMetaHttp closes it and resets it
     * to null.
     */
    private HttpTask metaHttpTask;
    private PeerManager p2pManager;
    private TaskHttpMgr httpMgr = null;
    FileManager fileManager = null;
    /**
     * Parsed task URL, source of the HTTP and HTTPS forms, info hash, size, peer limit, metadata
     * host and mode flags.
     */
    TaskUrlParser urlInfo;

    /**
     * Resets every per-run field, so restart can call it again on the same object. It parses the
     * URL, fixes a unique target name, creates the managers, enables HTTP and peers by
     * downloadMode and then loads saved progress. Always returns true.
     */
    public boolean init(int task_id, String url, String path) {
        if (Config.debugEnabled)
            Logger.debug("TaskID:[" + task_id + "] task init ...");
        dispatcher.requestRefresh();
        url = url.trim();
        taskId = task_id;
        pdownUrl = url;
        // Reserves a name that neither exists on disk nor is reserved by another task; the
        // side-file paths are all derived from the reserved name.
        filePath = getUniqueFileName(path);
        cfgPath = filePath + Config.TEMP_SUFFIX;
        restorePath = filePath + Config.CFG_SUFFIX;
        metaPath = filePath + Config.META_SUFFIX;
        fileLen = restoreLen = finalTotalLen = 0;
        urlInfo = new TaskUrlParser();
        urlInfo.parseTaskUrl(url);
        // All timers start here, so any elapsed-time figure read before start counts from init;
        // start later resets lastTickTime, lastStatusTime and lastRetryTime.
        lastStatusTime = lastCheckTime = lastSpeedTime = lastActiveTime = lastTickTime = System.currentTimeMillis();
        firstRespCost = -1L;
        firstDnsCost = -1L;
        errorCode = 0;
        errorType = 0;
        finishStatus = STATUS_RUNNING;
        statusCode = STATE_IDLE;
        metaStatus = TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal();
        metaLen = 0;
        metaBuf = null;
        hashSent = false;
        downloadMode = urlInfo.getFlags();
        // Network mode 2 or a thread limit of 10 or less forces HTTP only, overriding the URL's
        // flags; for example flags 3 become 2.
        if (((Config.netMode == 2) || Config.threadLimit <= 10)) downloadMode = 0x02;
        restoreDone = false;
        finishHandled = false;
        statusText = null;
        chunked = false;
        checkRunning = false;
        stopped = false;
        deleteFile = false;
        downLen = 0L;
        resumeOffset = 0L;
        httpFailed = false;
        p2pFailed = false;
        diskCheckStatus = 0;
        isWindows = PathUtils.isWindowsPath(path);
        if (Config.debugEnabled)
            Logger.debug("TaskID:[" + taskId + "]   m_bWindows: " + isWindows);
        httpMgr = new TaskHttpMgr();
        p2pManager = new PeerManager();
        fileManager = new FileManager(taskId);
        // Bit 2 attaches the task id to the HTTP manager and gives fileManager 2 HTTP slots.
        if ((downloadMode & 2) > 0) {
            httpMgr.setTaskId(taskId);
            fileManager.setHttpSlots(2);
        }
        // Bit 1 starts the peer manager with the URL's info hash, size and peer limit, allows 5
        // reconnects and sets diskCheckStatus to 1 so completion waits for disk checking.
        if ((downloadMode & 1) > 0) {
            p2pManager.start(urlInfo.getInfoHash(), urlInfo.getFileSize(), task_id, urlInfo.getMaxPeers());
            p2pManager.setReconnectBudget(5);
            diskCheckStatus = 1;
        }
        // Peer slots are set even for HTTP-only tasks, and fileManager.init runs only after both
        // slot counts are in place.
        fileManager.setP2pSlots(2);
        fileManager.init();
        fileLen = urlInfo.getFileSize();
        // A size known from the URL is applied now; otherwise it is learned later from the HTTP
        // response, the metadata file or the progress file.
        if (fileLen > 0) fileManager.setFileSize(fileLen);
        // Runs after the URL size is set, so a progress file changes fileManager's size only when
        // it still has none.
        restoreFromDisk();
        started = true;
        return true;
    }

    /**
     * Frees the HTTP manager and fileManager and drops the name reservation; afterwards started is
     * false, so commands and callbacks return early until init runs again. Returns false in every
     * case.
     */
    public boolean release() throws IOException {
        if (Config.debugEnabled)
            Logger.debug("TaskID:[" + taskId + "] task Unint ...");
        httpMgr.remove();
        fileManager.release();
        Config.releaseFile(filePath);
        httpMgr = null;
        fileManager = null;
        started = false;
        return false;
    }

    /**
     * Does nothing before init, and a finished task returns true without starting anything. For
     * HTTPS URLs no connection is made here: chunked is set and onTimer later starts the worker
     * thread. Otherwise HTTP starts asynchronously, told whether saved progress exists, and peers
     * start requesting; an immediate HTTP start failure goes through setFinishStatus.
     */
    public boolean start() {
        if (Config.debugEnabled)
            Logger.debug("TaskID:[" + taskId + "] StartTask ....strPdown:" + pdownUrl + " FileName:" + filePath);
        if (!started) return false;
        lastActiveTime = System.currentTimeMillis();
        if (finishStatus != STATUS_FINISHED) {
            if (urlInfo.isHttps()) {
                if (Config.debugEnabled)
                    Logger.debug("TaskID:[" + taskId + "]  https   ");
                chunked = true;
                if (speedCounter == null) {
                    speedCounter = new SpeedMeter();
                }
            } else {
                if ((downloadMode & 2) > 0) if (!httpMgr.startAsync(urlInfo.getHttpUrl(), fileLen, restoreLen > 0))
                    setFinishStatus(httpMgr.getErrorCode());
                if ((downloadMode & 1) > 0) p2pManager.startRequesting();
            }
            statusCode = STATE_ACTIVE;
            stopped = false;
            // Resetting downLen and the timestamps makes the averages in fillTaskInfo and onTimer
            // and the DNS retry budget cover this run only.
            downLen = 0;
            lastRetryTime = lastStatusTime = lastTickTime = System.currentTimeMillis();
            retryCount = 0;
        }
        return true;
    }

    /**
     * Stops peers and HTTP, and fileManager unless already finished, then stores downloaded plus
     * restored bytes in finalTotalLen. Setting stopped ends the worker's read loop on its next
     * pass.
     */
    public boolean stop() {
        if (Config.debugEnabled)
            Logger.debug("TaskID:[" + taskId + "] StopTask ....");
        if (!started) return false;
        if ((downloadMode & 1) > 0) p2pManager.stop();
        // stopSync empties the host pool, so a restart connects only after a new DNS answer.
        if ((downloadMode & 2) > 0) {
            httpMgr.stopSync();
            dnsResolved = false;
        }
        if (finishStatus != STATUS_FINISHED) fileManager.stop();
        statusCode = STATE_STOPPED;
        lastStatusTime = System.currentTimeMillis();
        stopped = true;
        checkRunning = false;
        finalTotalLen = fileManager.getDownloadedLen() + fileManager.getRestoredLen();
        return true;
    }

    /**
     * Like stop, but removes the HTTP manager instead of stopping it and tells the disk layer to
     * pause; a hash failure always passes true there, otherwise deleteSrc. deleteSrc is also kept
     * in deleteFile, which urlDownload checks to remove its temp file.
     */
    public boolean deleteTask(boolean deleteSrc) {
        if (Config.debugEnabled)
            Logger.debug("TaskID:[" + taskId + "] DeleteTask .... DeleteFile:" + deleteSrc);
        if (!started) return false;
        if ((downloadMode & 1) > 0) p2pManager.stop();
        if ((downloadMode & 2) > 0) httpMgr.remove();
        if (finishStatus == STATUS_FINISHED) ;
        if (errorType == ERR_TYPE_HASH_FAIL)
            fileStore.setPaused(taskId, true);
        else
            fileStore.setPaused(taskId, deleteSrc);
        fileManager.stop();
        String status = buildStatusText();
        if (Config.debugEnabled)
            Logger.debug("TaskID:[" + taskId + "] DeleteTask ...." + status);
        statusCode = STATE_STOPPED;
        lastStatusTime = System.currentTimeMillis();
        deleteFile = deleteSrc;
        stopped = true;
        return true;
    }

    /**
     * Copies progress into taskInfo and returns false before init. Field contents: startTime gets
     * bytes of this run, totalBytes the size, lastBytes the peer length, speed the HTTP-side
     * length, downloadedBytes this run plus restored bytes, maxRetries the HTTP speed, readTimeout
     * and buffer the piece bitmap, lastUpdate and elapsed the byte counters. It then derives the
     * average rate and applies the idle timeout, which may pause the task.
     */
    public boolean fillTaskInfo(TaskInfo taskInfo) {
        if (!started) return false;
        long now = System.currentTimeMillis();
        // In single-stream mode byte counts come from downLen and resumeOffset and the speed from
        // speedCounter with argument 5; the piece managers are not read.
        if (chunked) {
            taskInfo.startTime = downLen;
            taskInfo.totalBytes = fileLen;
            taskInfo.lastBytes = 0;
            taskInfo.speed = downLen;
            taskInfo.downloadedBytes = downLen + resumeOffset;
            taskInfo.endTime = 0;
            taskInfo.errorCode = finishStatus;
            taskInfo.connectTimeout = statusCode;
            taskInfo.filePath = filePath;
            taskInfo.url = httpMgr.getRedirectUrl();
            taskInfo.p2pSpeed = 0;
            taskInfo.lastUpdate = httpBytes;
            taskInfo.elapsed = p2pBytes;
            taskInfo.maxRetries = speedCounter.currentSpeed(5, now);
            taskInfo.threadCount = 0x4000;
            taskInfo.readTimeout = 0;
            taskInfo.buffer = null;
            taskInfo.offset = 0;
            taskInfo.duration = hashCostTime;
            taskInfo.mode = hashCheckMode;
            taskInfo.version = diskCheckStatus == 2 ? 1 : 0;
        } else {
            taskInfo.startTime = fileManager.getDownloadedLen();
            taskInfo.totalBytes = fileManager.getFileSize();
            taskInfo.lastBytes = fileManager.getP2pLen();
            taskInfo.speed = fileManager.getP2sLen();
            taskInfo.downloadedBytes = (fileManager.getDownloadedLen() + fileManager.getRestoredLen());
            taskInfo.endTime = 0;
            taskInfo.errorCode = finishStatus;
            taskInfo.connectTimeout = statusCode;
            taskInfo.filePath = filePath;
            taskInfo.url = httpMgr.getRedirectUrl();
            taskInfo.lastUpdate = httpBytes;
            taskInfo.elapsed = p2pBytes;
            taskInfo.maxRetries = httpMgr.getSpeed(now);
            taskInfo.p2pSpeed = p2pManager.getSpeed(now);
            taskInfo.threadCount = 0x4000;
            taskInfo.readTimeout = fileManager.getBitmapSize();
            taskInfo.buffer = fileManager.getBitmap();
            taskInfo.offset = httpMgr.updateTotalBytes() + taskInfo.lastBytes;
            taskInfo.duration = hashCostTime;
            taskInfo.mode = hashCheckMode;
            taskInfo.version = diskCheckStatus == 2 ? 1 : 0;
        }
        // While running, lastTickTime equals lastStatusTime and the average uses now; after stop
        // they differ and the rate is taken over the run's length. Example: 5,000,000 bytes over
        // 10,000 ms gives 500,000 bytes per second.
        if (lastTickTime == lastStatusTime) {
            if (now > lastTickTime)
                taskInfo.averageSpeed = (int) (taskInfo.startTime * 1000L / (now - lastTickTime));
            else {
                taskInfo.averageSpeed = 0;
                // A clock that moved backwards resets the timestamps to now so later intervals
                // stay positive.
                if (now < lastTickTime) {
                    lastSpeedTime = now;
                    lastTickTime = now;
                    lastStatusTime = now;
                    lastCheckTime = now;
                }
            }
        } else
            taskInfo.averageSpeed = (int) (taskInfo.startTime * 1000L / (lastStatusTime - lastTickTime));
        taskInfo.status = taskId;
        taskInfo.subStatus = 0;
        // Any HTTP or peer speed, or a state other than active, counts as activity; both idle
        // timers below measure from the last such call.
        if (taskInfo.maxRetries != 0 || taskInfo.p2pSpeed != 0 || statusCode != STATE_ACTIVE)
            lastActiveTime = now;
        // The idle timeout is off when Config.idleTimeoutSec is 0, and network mode 2 forces it to
        // 10 s. After 10 s idle a tfw-armed task switches HTTP to tfw mode 2 once; after the full
        // timeout the task is paused with ERR_TYPE_TFW_TIMEOUT unless its size is known and fully
        // downloaded.
        if (Config.idleTimeoutSec != 0) {
            if (statusCode == STATE_ACTIVE && finishStatus == STATUS_RUNNING) {
                if (tfwMode && !tfwSwitched && now - lastActiveTime > 10 * 1000) {
                    httpMgr.setTfwMode(2);
                    tfwSwitched = true;
                }
                if (Config.netMode == 2)
                    Config.idleTimeoutSec = 10;
                if (now - lastActiveTime > Config.idleTimeoutSec * 1000) {
                    if ((taskInfo.totalBytes > 0 && taskInfo.totalBytes != taskInfo.downloadedBytes) || taskInfo.totalBytes == 0) {
                        finishStatus = STATUS_PAUSED;
                        errorType = ERR_TYPE_TFW_TIMEOUT;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Every option goes to httpMgr first, whatever its name; the cases below also keep local
     * copies. Numeric options use Integer.parseInt, which throws NumberFormatException on
     * non-numeric text. Unknown names are ignored and the result is always true.
     */
    public boolean setParam(String name, String value, String[] values) {
        httpMgr.setOption(name, value, values);
        if (name.equals("agent")) {
            userAgent = value;
        } else if (name.equals("cookie")) {
            cookie = value;
        } else if (name.equals("refer")) {
            referer = value;
        } else if (name.equals("checkdata")) {
            checkData = Integer.parseInt(value) > 0;
        } else if (name.equals("writefile")) {
            writeFile = Integer.parseInt(value) > 0;
        } else if (name.equals("tfw")) {
            if (Config.debugEnabled)
                Logger.debug("TaskID:[" + taskId + "]  TFWMode:" + value);
            // Value 1 switches HTTP to tfw mode at once; any other positive value only arms
            // tfwMode for the idle and error paths, and 0 disarms it.
            if (Integer.parseInt(value) == 1) {
                httpMgr.setTfwMode(1);
            } else {
                tfwMode = Integer.parseInt(value) > 0;
            }
        } else if (name.equals("maxconnect")) {
            // Ignored in network mode 2. Connect-limit mode 1 pins the limit at 1; otherwise it is
            // clamped to 1..5, so "0" gives 1 and "8" gives 5. fileManager receives it only for
            // Windows-style paths.
            if (Config.netMode != 2) {
                if (Config.connectLimitMode == 1) {
                    maxConnect = 1;
                } else {
                    maxConnect = Integer.parseInt(value);
                    if (maxConnect <= 0) {
                        maxConnect = 1;
                    } else if (maxConnect > 5) {
                        maxConnect = 5;
                    }
                }
                if (isWindows) {
                    fileManager.setMaxConnect(maxConnect);
                }
            }
        } else if (name.equals("limitspeed")) {
            int limit = Integer.parseInt(value);
            // Zero or negative becomes 100; this changes the shared Config value for every task.
            Config.limitSpeed = limit <= 0 ? 100 : limit;
        } else if (name.equals("pdown")) {
            procP2pParam(value);
        } else if (name.equals("http")) {
            procHttpParam(value);
        }
        return true;
    }

    /**
     * Takes a replacement URL only while the task is stopped and its size agrees: an old URL size
     * that differs from the new one, or a known fileLen that differs from a nonzero new size,
     * leaves everything as it was. On success pdownUrl and urlInfo take the new URL, while
     * downloadMode keeps its value.
     */
    private void procHttpParam(String param) {
        if (Config.debugEnabled)
            Logger.debug("TaskID:[" + taskId + "]  ProcHttpParam start...");
        if (statusCode != STATE_STOPPED) {
            if (Config.debugEnabled)
                Logger.debug("TaskID:[" + taskId + "]  ProcHttpParam 1111...");
        } else {
            TaskUrlParser parser = new TaskUrlParser();
            parser.parseTaskUrl(param);
            long oldSize = urlInfo.getFileSize();
            long newSize = parser.getFileSize();
            if (oldSize != 0L && oldSize != newSize) {
                if (Config.debugEnabled)
                    Logger.debug("TaskID:[" + taskId + "]   ProcHttpParam 2222...");
            } else if (fileLen > 0L && newSize > 0L && newSize != fileLen) {
                if (Config.debugEnabled)
                    Logger.debug("TaskID:[" + taskId + "]  ProcHttpParam 3333...");
            } else {
                String url = pdownUrl = param.trim();
                urlInfo.parseTaskUrl(url);
                if (Config.debugEnabled)
                    Logger.debug("TaskID:[" + taskId + "]  ProcHttpParam   " + param);
            }
        }
    }

    /**
     * Adds peers to a running HTTP-only task. It acts only while active and running, with peers
     * not yet on, and when the new URL has the same HTTP URL and a consistent size. It then
     * reparses the URL, takes its flags as downloadMode, starts and requests peers as init and
     * start would, and records the time since the run began as p2pPauseCost (S17).
     */
    private void procP2pParam(String param) {
        if (Config.debugEnabled)
            Logger.debug("TaskID:[" + taskId + "]  ProcP2PParam start...");
        if (statusCode != STATE_ACTIVE) {
            if (Config.debugEnabled)
                Logger.debug("TaskID:[" + taskId + "]  ProcP2PParam 1111...");
        } else if ((downloadMode & 1) > 0) {
            if (Config.debugEnabled)
                Logger.debug("TaskID:[" + taskId + "]  ProcP2PParam 222...");
        } else if (finishStatus != STATUS_RUNNING) {
            if (Config.debugEnabled)
                Logger.debug("TaskID:[" + taskId + "]  ProcP2PParam 3333...");
        } else {
            TaskUrlParser parser = new TaskUrlParser();
            parser.parseTaskUrl(param);
            if (!parser.getHttpUrl().equals(urlInfo.getHttpUrl())) {
                if (Config.debugEnabled)
                    Logger.debug("TaskID:[" + taskId + "]  ProcP2PParam http set error...");
            } else {
                long oldSize = urlInfo.getFileSize();
                long newSize = parser.getFileSize();
                if (oldSize != 0L && oldSize != newSize) {
                    if (Config.debugEnabled)
                        Logger.debug("TaskID:[" + taskId + "]  ProcP2PParam 55555...");
                } else if (fileLen > 0L && newSize > 0L && newSize != fileLen) {
                    if (Config.debugEnabled)
                        Logger.debug("TaskID:[" + taskId + "]  ProcP2PParam 66666...");
                } else {
                    urlInfo.parseTaskUrl(param);
                    downloadMode = urlInfo.getFlags();
                    if ((downloadMode & 1) > 0) {
                        p2pManager.start(urlInfo.getInfoHash(), urlInfo.getFileSize(), taskId, urlInfo.getMaxPeers());
                        p2pManager.setReconnectBudget(5);
                        diskCheckStatus = 1;
                    }
                    if ((downloadMode & 1) > 0) {
                        p2pManager.startRequesting();
                    }
                    if (Config.debugEnabled)
                        Logger.debug("TaskID:[" + taskId + "]  ProcP2PParam   " + param);
                    p2pPauseCost = System.currentTimeMillis() - lastTickTime;
                }
            }
        }
    }

    /**
     * Periodic driver that acts only for a started, running, active task. With Config.networkType
     * 0, an HTTP speed of 0 more than 15 s after lastCheckTime fails the task with ERR_TYPE_84 and
     * code 512; other network types only refresh lastCheckTime. The first tick in peer mode starts
     * the metadata fetch.
     */
    public void onTimer(long now) {
        if (started && finishStatus == STATUS_RUNNING && statusCode == STATE_ACTIVE) {
            if (Config.networkType == 0) {
                if (now - lastCheckTime > 15000L && httpMgr.getSpeed(now) == 0) {
                    finishStatus = STATUS_FAILED;
                    errorType = ERR_TYPE_84;
                    errorCode = 512;
                }
            } else {
                lastCheckTime = now;
            }
            if ((downloadMode & 1) > 0 && p2pFirstRun) {
                startMetaHttp();
                p2pFirstRun = false;
            }
            // The scheduling below runs at most once a second, or when the clock moved backwards,
            // and only while data is still missing; the isDownloading call may itself start
            // finishing.
            if (isDownloading() && (now - lastSpeedTime > 1000L || now < lastSpeedTime)) {
                // Only for network type 4 in range mode, at most every 30 s and 10 times per run:
                // an average rate under 30000 bytes/s since the run began triggers a new DNS
                // lookup. Example: 600,000 bytes in 40,000 ms is 15,000 bytes/s, so retryCount
                // goes to 1.
                if (now - lastRetryTime > 30000L && !chunked && Config.networkType == 4 && retryCount < 10L) {
                    long downloaded = fileManager.getDownloadedLen();
                    int rate;
                    if (now - lastTickTime > 0L) {
                        rate = (int) (downloaded * 1000L / (now - lastTickTime));
                    } else {
                        rate = 0;
                    }
                    // too slow: retry DNS resolution
                    if (rate < 30000) {
                        retryCount += 1L;
                        lastRetryTime = now;
                        if (Config.debugEnabled)
                            Logger.debug("TaskID:[" + taskId + "] dnsretry DownloadRate:" + rate + " timetick:"
                                    + (now - lastTickTime));
                        httpMgr.retryDns();
                    }
                }
                // Range mode drops stale peers, asks for more and tops up slice requests on every
                // peer connection fileManager holds; HTTP scheduling waits for the first DNS
                // answer.
                if (!chunked) {
                    if ((downloadMode & 1) > 0) {
                        p2pManager.removeStaleConnections();
                        p2pManager.maybeRequestPeers();
                        Vector<Integer> cids = fileManager.getP2pConnIds();
                        for (int i = 0; i < cids.size(); i++) {
                            requestP2pSlices(cids.get(i).intValue());
                        }
                    }
                    if (dnsResolved) {
                        connectPendingHttp();
                        requestIdleHttp();
                        pickBadHttps(now);
                    }
                    // httpMgr.onTimer returns the connection count it now allows; fileManager is
                    // told only when that differs from maxConnect.
                    int connCount = httpMgr.onTimer(now);
                    if (maxConnect != connCount) {
                        fileManager.setMaxConnect(connCount);
                        maxConnect = connCount;
                    }
                } else if (!checkRunning) {
                    // switch to a plain URL download on a worker thread
                    httpMgr.remove();
                    fileManager.stop();
                    fileStore.setPaused(taskId, true);
                    checkRunning = true;
                    // The pool is shut down right after submitting, which lets the one submitted
                    // job run to its end while accepting no more; checkRunning keeps this branch
                    // from submitting again.
                    ExecutorService service = Executors.newCachedThreadPool();
                    service.submit(new UrlDownloadThread());
                    service.shutdown();
                }
                // Set after each pass, so the once-a-second gate counts from the last completed
                // pass.
                lastSpeedTime = now;
            }
        }
    }

    /**
     * Asks httpMgr how many connects may start now, written into count[0], and starts that many.
     * The first failure ends the loop; if no connects or transfers are left, the manager's error
     * code decides the outcome through setFinishStatus.
     */
    public void connectPendingHttp() {
        if (started && finishStatus == STATUS_RUNNING && isDownloading()) {
            int[] count = new int[1];
            if (httpMgr.pickConnectSlot(count)) {
                for (int i = 0; i < count[0]; i++) {
                    int[] cid = new int[1];
                    if (httpMgr.startConnect(cid) != 0) {
                        if (httpMgr.getConnectCount() + httpMgr.getHttpTaskCount() == 0) {
                            setFinishStatus(httpMgr.getErrorCode());
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * For each free transfer slot, takes a connected link, learns the size from HTTP if
     * fileManager has none, asks fileManager for an unclaimed byte range for that connection id
     * and starts downloading it. No connected link or no range left ends the loop quietly; a start
     * failure with nothing else in flight goes through setFinishStatus.
     */
    public void requestIdleHttp() {
        if (started && finishStatus == STATUS_RUNNING && isDownloading()) {
            int[] count = new int[1];
            if (httpMgr.pickTaskSlot(count)) {
                for (int i = 0; i < count[0]; i++) {
                    long[] rangeStart = new long[1];
                    long[] rangeEnd = new long[1];
                    TaskInfo2 conn = httpMgr.findActiveConnect();
                    if (conn == null) {
                        return;
                    }
                    if (fileManager.getFileSize() == 0L) {
                        fileLen = httpMgr.getFileLength();
                        if (fileLen > 0L) {
                            fileManager.setFileSize(fileLen);
                        }
                    }
                    if (!fileManager.allocRange(conn.cid, rangeStart, rangeEnd)) {
                        if (Config.debugEnabled)
                            Logger.debug("TaskID:[" + taskId + "] cid:" + conn.cid + " AllocRange fail ErrCode:"
                                    + fileManager.getLastError());
                        return;
                    }
                    if (httpMgr.startDownload(conn, rangeStart[0], rangeEnd[0]) != 0) {
                        if (httpMgr.getConnectCount() + httpMgr.getHttpTaskCount() == 0) {
                            setFinishStatus(httpMgr.getErrorCode());
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Fills one peer connection's request queue once metadata is known: while it can take another
     * record, fileManager hands out a slice (piece index, start, end) and it is sent. The loop
     * ends when the queue is full, no slice is left or requestBlock refuses; only a refusal
     * releases the connection in fileManager.
     */
    public void requestP2pSlices(int cid) {
        if (started && metaStatus != TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal() && finishStatus == STATUS_RUNNING
                && isDownloading() && statusCode == STATE_ACTIVE) {
            DownloadSlot conn = fileManager.getP2pConn(cid);
            if (conn != null) {
                if (conn.getP2pType() != eP2pType.eP2pTypeTcp) ;
                int[] start;
                int[] end;
                int[] index;
                do {
                    if (!conn.canAddRecord()) {
                        return;
                    }
                    start = new int[1];
                    end = new int[1];
                    index = new int[1];
                    if (!fileManager.allocSlice(cid, index, start, end)) {
                        if (Config.debugEnabled)
                            Logger.debug("TaskID:[" + taskId + "] cid:" + cid + "AllocSlice fail ErrCode:"
                                    + fileManager.getLastError());
                        return;
                    }
                    if (Config.debugEnabled)
                        Logger.debug("TaskID:[" + taskId + "] cid:" + cid + " SendRequest Index:" + index[0]
                                + " Start: " + start[0] + " End:" + end[0]);
                } while (p2pManager.requestBlock(cid, index[0], start[0], end[0]));
                fileManager.releaseConn(cid);
            }
        }
    }

    /**
     * Returns true while fileManager still lacks data, so callers that test it also drive
     * completion. With peer checking pending and metadata known, each call sends fileStore.finish
     * and finishHandled stays false until diskCheckStatus changes. Peer tasks under 104857600
     * bytes (100 MiB) with unknown metadata or unsent piece hashes get a whole-file hash; others
     * are renamed at once and their transfers stopped.
     */
    public boolean isDownloading() {
        boolean result = false;
        if (fileManager.isComplete()) {
            if (finishStatus == STATUS_RUNNING && !finishHandled) {
                if (diskCheckStatus == 1 && metaStatus != TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal()) {
                    if (Config.debugEnabled)
                        Logger.debug("TaskID:[" + taskId + "]   CheckDataStatus ");
                    fileStore.finish(taskId);
                } else if (checkData && (downloadMode & 1) > 0
                        && (metaStatus == TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal() || !hashSent)
                        && fileLen < 104857600L) {
                    checkFile();
                    finishHandled = true;
                } else {
                    renameFile();
                    finishHandled = true;
                    if ((downloadMode & 1) > 0) p2pManager.stop();
                    if ((downloadMode & 2) > 0) httpMgr.remove();
                }
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Takes one connection httpMgr marks for retry at this time, frees its range in fileManager so
     * it can be handed out again and ends it in httpMgr.
     */
    public void pickBadHttps(long now) {
        if (started && finishStatus == STATUS_RUNNING && isDownloading()) {
            TaskInfo3 badConn = httpMgr.pickRetryTask(now);
            if (badConn != null) {
                if (Config.debugEnabled)
                    Logger.debug("TaskID:[" + taskId + "] cid:" + badConn.cid + " Task PickBadHttps!");
                fileManager.releaseConn(badConn.cid);
                httpMgr.onFinish(badConn.cid);
            }
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public int getDownloadMode() {
        return downloadMode;
    }

    public String getInfoHash() {
        return urlInfo.getInfoHash();
    }

    public int getTaskId() {
        return taskId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Adds redirect URLs as LocationURL<i>|url pairs; the bound i <= 20 allows at most 21 of them.
     */
    public String getReportText() {
        String text = buildStatusText();
        for (int i = 0; i < locationUrls.size() && i <= 20; i++) {
            text = text + ",LocationURL" + i + "|" + locationUrls.get(i);
        }
        return text;
    }

    /**
     * Builds the comma-separated key|value status line. Byte counts come from downLen in
     * single-stream mode and from fileManager otherwise. On failure, full-disk text in
     * Config.lastException turns errorCode into 411 before it is written, and the exception text
     * is appended as S21 with the whole line cut to 600 characters.
     */
    public String buildStatusText() {
        long tick = System.currentTimeMillis() - lastTickTime;
        long downloaded;
        long totalDown;
        long p2sLen;
        long p2pLen;
        if (chunked) {
            downloaded = downLen;
            totalDown = downLen + resumeOffset;
            p2sLen = downLen;
            p2pLen = 0L;
        } else {
            downloaded = fileManager.getDownloadedLen();
            totalDown = fileManager.getDownloadedLen() + fileManager.getRestoredLen();
            p2sLen = fileManager.getP2sLen();
            p2pLen = fileManager.getP2pLen();
        }
        if (finishStatus == STATUS_FAILED) {
            if (Config.lastException.contains("No+space+left+on+device")
                    || Config.lastException.contains("No space left on device")) {
                errorCode = 411;
            }
            if (Config.debugEnabled)
                Logger.debug("TaskID:[" + taskId + "]  Exception:" + Config.lastException);
        }
        String version = Config.versionMajor + "." + Config.versionMinor;
        statusText = "Status|" + statusCode + ",FStatus|" + finishStatus + ",ErrCode|" + errorCode + ",ErrorType|"
                + errorType + ",FileLen|" + fileLen + ",TotalDownLen|" + totalDown + ",DownLen|" + downloaded
                + ",Tick|" + tick + ",P2SLen|" + p2sLen + ",P2PLen|" + p2pLen + ",Ver|" + version + ",S1|"
                + Config.networkType;
        if (httpMgr.hasDnsStats()) {
            statusText = statusText + ",S2|" + httpMgr.getStatS2();
            statusText = statusText + ",S3|" + httpMgr.getStatS3();
        }
        if (!chunked) {
            statusText = statusText + ",Speed|" + httpMgr.getSpeed(System.currentTimeMillis());
            statusText = statusText + ",S4|" + Config.totalHttpBytes;
        }
        statusText = statusText + ",S5|" + lastOpResult;
        statusText = statusText + ",S6|" + lastFailReason;
        statusText = statusText + ",S7|" + Config.statS7;
        statusText = statusText + ",S8|" + Config.statS8;
        statusText = statusText + ",S9|" + firstRespCost;
        statusText = statusText + ",S10|" + firstDnsCost;
        statusText = statusText + ",S11|" + httpMgr.getStatS11();
        statusText = statusText + ",S12|" + Config.statS12;
        statusText = statusText + ",S13|" + Config.statS13;
        statusText = statusText + ",S14|" + Config.statS14;
        statusText = statusText + ",S15|" + tfwMode;
        statusText = statusText + ",S16|" + httpMgr.getStatS16();
        statusText = statusText + ",S17|" + p2pPauseCost;
        statusText = statusText + ",S18|" + p2pManager.getPeerInfoCount();
        statusText = statusText + ",S22|" + Config.connectLimitMode;
        // S19|1 marks a piece verification error; otherwise S20|0 is written, so only one of the
        // two keys appears.
        if (diskCheckErr) {
            statusText = statusText + ",S19|1";
        } else {
            statusText = statusText + ",S20|0";
        }
        if (finishStatus == STATUS_FAILED) {
            statusText = statusText + ",S21|" + Config.lastException;
            if (statusText.length() > 600) {
                statusText = statusText.substring(0, 600);
            }
        }
        return statusText;
    }

    /**
     * Handles a DNS answer for the HTTP host. lastOpResult records the branch: 1 before init, 2
     * when not running, 3 when complete, 4 when httpMgr rejects the addresses, 5 on success.
     * firstDnsCost keeps the first answer's delay only. On success dnsResolved lets onTimer
     * schedule HTTP, and connects and range requests start at once.
     */
    public boolean onDnsResult(String host, String[] ips, int count) {
        boolean result = false;
        if (!started) {
            lastOpResult = 1;
        } else {
            if (firstDnsCost == -1L) {
                firstDnsCost = System.currentTimeMillis() - lastTickTime;
            }
            if (finishStatus != STATUS_RUNNING) {
                lastOpResult = 2;
                result = true;
            } else if (!isDownloading()) {
                lastOpResult = 3;
                result = true;
            } else {
                // The first address is kept as lastFailReason, written as S6, unless the answer is
                // for the fixed host compared here.
                if (count > 0 && !host.equals("dns.service.example")) {
                    lastFailReason = ips[0];
                }
                if (!httpMgr.addIpsAndRetry(host, ips, count)) {
                    lastOpResult = 4;
                    setFinishStatus(httpMgr.getErrorCode());
                    result = true;
                } else {
                    lastOpResult = 5;
                    dnsResolved = true;
                    connectPendingHttp();
                    requestIdleHttp();
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Handles the DNS answer for the metadata host: no addresses end the metadata fetch, otherwise
     * only the first address is tried. Any throwable from the connect also ends the fetch and
     * returns false.
     */
    public boolean onMetaDnsResult(String host, String[] ips, int count) {
        boolean result = false;
        if (!started) {
            lastOpResult = 1;
        } else {
            if (firstDnsCost == -1L) {
                firstDnsCost = System.currentTimeMillis() - lastTickTime;
            }
            if (finishStatus != STATUS_RUNNING) {
                lastOpResult = 2;
                result = true;
            } else if (!isDownloading()) {
                lastOpResult = 3;
                result = true;
            } else if (ips == null || count <= 0) {
                deleteMetaHttp();
                result = true;
            } else {
                String ip = ips[0];
                try {
                    metaHttpTask.asyncConnect(ip);
                } catch (Throwable e) {
                    deleteMetaHttp();
                    return result;
                }
                Logger.debug("[" + taskId + ".] [Meta]  Http Start");
                result = true;
            }
        }
        return result;
    }

    /**
     * Routes the metadata connection to onMetaConnect; other connections are handled only while
     * running and incomplete, and the result stays true otherwise. A connected link is registered
     * in fileManager with its host and port 80, then ranges are requested; a failed host lookup or
     * registration is reported to httpMgr.onError with reason META_CID_BASE.
     */
    public boolean onHttpConnect(int cid) {
        boolean result = true;
        if (!started) {
            result = false;
        } else if (cid == metaCid) {
            result = onMetaConnect(cid);
        } else if (finishStatus == STATUS_RUNNING && isDownloading()) {
            if (!httpMgr.onConnect(cid)) {
                result = false;
            } else {
                String[] hosts = new String[1];
                if (!httpMgr.getHost(cid, hosts)) {
                    int[] apiErr = new int[1];
                    int[] retry = new int[1];
                    httpMgr.onError(cid, META_CID_BASE, apiErr, retry, hosts);
                    result = false;
                } else if (!fileManager.addHttpConn(cid, hosts[0], 80)) {
                    int[] apiErr = new int[1];
                    int[] retry = new int[1];
                    httpMgr.onError(cid, META_CID_BASE, apiErr, retry, hosts);
                    result = false;
                } else {
                    requestIdleHttp();
                }
            }
        }
        return result;
    }

    /**
     * Every response first records its non-empty URL and the first-response delay. For a rejected
     * status, when saved data exists and the server lacks range support or gives an invalid
     * length, the task restarts from zero, except in network types 1 and 2, which fail with
     * ERR_TYPE_83. For an accepted status the size is learned if unknown, and a restored size that
     * disagrees with the server's length takes the same restart-or-fail choice.
     */
    public boolean onHttpResponse(int cid, int code) {
        boolean result = false;
        new String();
        String location = httpMgr.getHttpUrl(cid);
        if (location.length() > 0) {
            locationUrls.add(location);
        }
        if (firstRespCost == -1L) {
            firstRespCost = System.currentTimeMillis() - lastTickTime;
        }
        if (started) {
            if (cid == metaCid) {
                result = onMetaResponse(cid, code);
            } else if (finishStatus != STATUS_RUNNING) {
                fileManager.releaseConn(cid);
                httpMgr.onFinish(cid);
            } else if (!isDownloading()) {
                fileManager.releaseConn(cid);
                httpMgr.onFinish(cid);
                result = true;
            } else if (!httpMgr.onHttpCode(cid, code)) {
                fileManager.releaseConn(cid);
                httpMgr.onFinish(cid);
                if ((restoreLen > 0L || finalTotalLen > 0L) && (!httpMgr.isRangeSupported() || httpMgr.isFileLenInvalid())) {
                    if (Config.networkType != 1 && Config.networkType != 2) {
                        restart();
                        restoreLen = 0L;
                    } else {
                        finishStatus = STATUS_FAILED;
                        errorType = ERR_TYPE_83;
                    }
                    result = true;
                }
            } else {
                if (fileManager.getFileSize() == 0L) {
                    fileLen = httpMgr.getFileLength();
                    if (fileLen > 0L) {
                        fileManager.setFileSize(fileLen);
                        requestIdleHttp();
                    }
                }
                if (restoreLen > 0L && restoreLen != httpMgr.getFileLength() && httpMgr.getFileLength() > 0L) {
                    if (Config.networkType != 1 && Config.networkType != 2) {
                        restart();
                    } else {
                        finishStatus = STATUS_FAILED;
                        errorType = ERR_TYPE_83;
                    }
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Counts every byte in Config.totalHttpBytes and in httpBytes or p2pBytes before any check.
     * Data passes httpMgr, is queued to disk by writeData, then its range is marked done in
     * fileManager; a failure at any step ends and releases the connection. A fileManager error 316
     * reruns connects and range requests at once. Returns true once data is queued, even if the
     * range bookkeeping then failed.
     */
    public boolean onHttpData(int cid, long offset, int len, byte[] data) {
        Config.totalHttpBytes += (long) len;
        if (Config.networkType == 4) {
            httpBytes += (long) len;
        } else {
            p2pBytes += (long) len;
        }
        boolean result;
        if (!started) {
            result = false;
        } else if (cid == metaCid) {
            result = onMetaData(cid, offset, len, data);
        } else if (finishStatus != STATUS_RUNNING) {
            httpMgr.onFinish(cid);
            fileManager.releaseConn(cid);
            result = false;
        } else if (!isDownloading()) {
            httpMgr.onFinish(cid);
            fileManager.releaseConn(cid);
            result = false;
        } else if (!httpMgr.onData(cid, offset, len, data)) {
            httpMgr.onFinish(cid);
            fileManager.releaseConn(cid);
            result = false;
        } else if (!writeData(offset, len, data)) {
            httpMgr.onFinish(cid);
            fileManager.releaseConn(cid);
            result = false;
        } else {
            if (!fileManager.writeRange(cid, offset, offset + len)) {
                int err = fileManager.getLastError();
                if (Config.debugEnabled)
                    Logger.debug("TaskID:[" + taskId + "] cid:" + cid + " offset:" + offset + " len:" + len
                            + "  WriteRange faile! errcode:" + err);
                httpMgr.onFinish(cid);
                fileManager.releaseConn(cid);
                if (err == 316) {
                    connectPendingHttp();
                    requestIdleHttp();
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Lets httpMgr handle the error with the connection's length as apiErr, keeps the first
     * nonzero reason in errorCode and frees the connection's range. Reason 20506, logged as
     * chunked or gzip, moves the task to the single-stream download on the next timer pass; 20103
     * fails it with ERR_TYPE_BAD_RESPONSE.
     */
    public boolean onHttpError(int cid, int reason) {
        boolean result = false;
        if (started) {
            if (cid == metaCid) {
                result = onMetaError(cid, reason);
            } else {
                int[] apiErr = new int[1];
                int[] retry = new int[1];
                String[] hosts = new String[1];
                apiErr[0] = httpMgr.getHttpLength(cid);
                if (Config.debugEnabled)
                    Logger.debug("TaskID:[" + taskId + "] cid:" + cid + " APIErr:" + apiErr[0] + " reason:" + reason
                            + " OnNotifyHttpError");
                httpMgr.onError(cid, reason, apiErr, retry, hosts);
                if (errorCode == 0) {
                    errorCode = reason;
                }
                fileManager.releaseConn(cid);
                if (reason == 20506) {
                    if (Config.debugEnabled)
                        Logger.debug("TaskID:[" + taskId + "] cid:" + cid + "  chunked or gzip   ");
                    chunked = true;
                    if (speedCounter == null) {
                        speedCounter = new SpeedMeter();
                    }
                } else if (reason == 20103) {
                    errorCode = reason;
                    finishStatus = STATUS_FAILED;
                    errorType = ERR_TYPE_BAD_RESPONSE;
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Ends the HTTP connection in httpMgr and frees its range in fileManager; the metadata
     * connection goes to onMetaRelease instead.
     */
    public boolean onHttpRelease(int cid) {
        boolean result;
        if (!started) {
            result = false;
        } else if (cid == metaCid) {
            result = onMetaRelease(cid);
        } else {
            if (Config.debugEnabled)
                Logger.debug("TaskID:[" + taskId + "] cid:" + cid + " OnNotifyHttpError");
            httpMgr.onFinish(cid);
            fileManager.releaseConn(cid);
            result = true;
        }
        return result;
    }

    public boolean onHttpStatus(int cid, int status) {
        boolean result;
        if (!started) {
            result = false;
        } else {
            httpMgr.onHttpUnhandled(cid, status);
            result = true;
        }
        return result;
    }

    /**
     * Starts fetching the metadata file named after the upper-case info hash with suffix .trt,
     * from urlInfo's metadata host or a fixed default host. A connection id comes from cidPool; on
     * init failure it is returned and errorCode becomes 538. Otherwise a DNS query starts the
     * chain onMetaDnsResult, onMetaConnect, onMetaResponse, onMetaData. Returns true at once when
     * metadata is already known.
     */
    public boolean startMetaHttp() {
        boolean result = false;
        if (metaStatus != TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal()) {
            Logger.debug("[" + taskId + ".] [Meta] http no need start");
            result = true;
        } else if (finishStatus == STATUS_RUNNING) {
            metaHttpTask = new HttpTask();
            if (metaHttpTask != null) {
                String host = urlInfo.getMetaHost();
                String metaUrl = host.isEmpty() ? "http://meta.service.example/" + getInfoHash().toUpperCase() + ".trt"
                        : "http://" + host + "/" + getInfoHash().toUpperCase() + ".trt";
                metaCid = cidPool.allocate(2);
                if (!metaHttpTask.initTask(metaUrl, 0L, taskId, metaCid, false)) {
                    Logger.debug("[" + taskId + ".] [Meta] http init fail ");
                    metaHttpTask.syncStop();
                    metaHttpTask.close();
                    cidPool.release(metaCid);
                    metaHttpTask = null;
                    errorCode = 538;
                } else {
                    DnsResolver query = new DnsResolver();
                    if (host.isEmpty()) {
                        query.start2(3, taskId, "meta.service.example", null);
                    } else {
                        // Only the host part is resolved, so "host:8080" is looked up as "host".
                        query.start2(3, taskId, host.split(":")[0], null);
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Does nothing once metaHttpTask is null, so the many error paths may call it more than once;
     * the connection id goes back to cidPool while metaCid keeps its value.
     */
    public void deleteMetaHttp() {
        if (metaHttpTask != null) {
            metaHttpTask.syncStop();
            metaHttpTask.close();
            metaHttpTask = null;
            Logger.debug("[" + taskId + "." + metaCid + "] [Meta] Http delete");
            cidPool.release(metaCid);
        }
    }

    /**
     * Requests the whole metadata file with range 0, 0; metadata that arrived meanwhile from a
     * peer makes the connection unnecessary and it is closed.
     */
    public boolean onMetaConnect(int cid) {
        boolean result = false;
        if (metaStatus != TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal()) {
            deleteMetaHttp();
            result = true;
        } else if (metaHttpTask != null) {
            if (!metaHttpTask.asyncDownload(0L, 0L, false)) {
                Logger.debug("[" + taskId + "." + metaCid + "] [Meta] Download fail");
                deleteMetaHttp();
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Accepts only status 200 or 206 with a content length of 1 to 2097152 bytes (2 MiB), and
     * sizes metaBuf to it; anything else ends the fetch. The length is cast to int before the
     * range check.
     */
    public boolean onMetaResponse(int cid, int code) {
        boolean result = true;
        if (metaStatus != TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal()) {
            deleteMetaHttp();
        } else if (code != 200 && code != 206) {
            deleteMetaHttp();
            result = false;
        } else {
            int len = metaLen = (int) metaHttpTask.getContentLength();
            if (metaLen <= 2097152 && metaLen > 0) {
                if (metaBuf != null) {
                    metaBuf = null;
                }
                metaBuf = new byte[len];
                if (metaBuf == null) {
                    deleteMetaHttp();
                    finishStatus = STATUS_FAILED;
                    errorCode = 503;
                    result = false;
                }
            } else {
                deleteMetaHttp();
                result = false;
            }
        }
        return result;
    }

    /**
     * Copies each chunk to its offset in metaBuf after checking that offset + len stays within
     * metaLen. When the last byte arrives the connection is closed and fileManager parses the
     * buffer against the info hash; on success the size goes to both managers and metaStatus
     * becomes EXIST_P2S, which lets peer slice requests start. A parse failure leaves metaStatus
     * unknown.
     */
    public boolean onMetaData(int cid, long offset, int len, byte[] data) {
        boolean result = false;
        if (!started) {
            Logger.debug("[" + taskId + "." + metaCid + "] [Meta] NOT INIT");
        } else if (metaStatus != TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal()) {
            Logger.debug("[" + taskId + "." + metaCid + "] [Meta] \u5197\u4f59http\u83b7\u53d6 off " + offset);
            deleteMetaHttp();
            result = true;
        } else if (metaBuf == null) {
            Logger.debug("[" + taskId + "." + metaCid + "] [Meta] Buffer is NULL ");
            deleteMetaHttp();
        } else if (offset < 0 || len < 0 || len + offset > metaLen) {
            Logger.debug("[" + taskId + "." + metaCid + "] [Meta] Data offset is bigger than filelen ");
            deleteMetaHttp();
        } else {
            System.arraycopy(data, 0, metaBuf, (int) offset, len);
            if (metaLen == len + offset) {
                deleteMetaHttp();
                if (fileManager.loadTorrent(metaBuf, metaLen, getInfoHash())) {
                    Logger.debug("[" + taskId + "." + metaCid + "] [Meta] HTTP setFileLen ");
                    httpMgr.setFileLength(fileManager.getFileSize());
                    p2pManager.setFileSize(fileManager.getFileSize());
                    metaStatus = TorrentStatus.TORRENT_STATUS_EXIST_P2S.ordinal();
                }
            }
            result = true;
        }
        return result;
    }

    public boolean onMetaError(int cid, int reason) {
        deleteMetaHttp();
        return true;
    }

    public boolean onMetaRelease(int cid) {
        Logger.debug("[" + taskId + "." + metaCid + "] [Meta] OnNotifytorrentRelease ");
        deleteMetaHttp();
        return true;
    }

    /**
     * Hands the tracker reply to the peer manager; a parse failure sets p2pFailed, and together
     * with an earlier HTTP failure it fails the task with ERR_TYPE_P2P_DATA.
     */
    public boolean onTrackerResponse(int cmd, byte[] data, int dataLen, int value1, int value2) {
        boolean result = false;
        if (started) {
            p2pFailed = !p2pManager.parsePeersResponse(cmd, data, dataLen, value1, value2);
            if (p2pFailed && httpFailed) {
                finishStatus = STATUS_FAILED;
                errorType = ERR_TYPE_P2P_DATA;
            }
            result = !p2pFailed;
        }
        return result;
    }

    /**
     * A peer accepted by the manager gets its new id in cid[0] and is then set up as an outgoing
     * one would be.
     */
    public boolean onIncomingConn(PeerConnection conn) {
        int[] cid = new int[1];
        return p2pManager.acceptPeer(conn, cid) ? onP2pConnect(cid[0]) : false;
    }

    /**
     * Once metadata is known the reconnect budget drops to 0. A connected peer is sent our piece
     * bitmap of (pieceCount + 7) / 8 bytes, e.g. 10 pieces give 2 bytes, then registered in
     * fileManager with the address made from peer.info.sequence, its flags, peer id and transport
     * type. Returns that registration's result.
     */
    public boolean onP2pConnect(int cid) {
        boolean result = false;
        if (started) {
            if (metaStatus != TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal()) {
                p2pManager.setReconnectBudget(0);
            }
            if (p2pManager.isConnected(cid)) {
                if (metaStatus != TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal()) {
                    byte[] bitmap = fileManager.getBitmap();
                    int bitmapLen = (fileManager.getPieceCount() + 7) / 8;
                    if (bitmap != null) {
                        p2pManager.sendMessage(cid, bitmap, bitmapLen);
                    }
                }
                PeerSlot peer = p2pManager.getConnection(cid);
                if (peer != null) {
                    int ip = peer.info.sequence;
                    if (peer.connection != null) {
                        int connType = peer.connection.p2pType.ordinal();
                        result = fileManager.addP2pConn(cid, Config.intToIp(ip), peer.info.flags, null, 0,
                                peer.connection.peerId, connType);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Records the peer's bitmap in the peer manager, and while data is missing also in
     * fileManager, then queues slice requests for that peer.
     */
    public boolean onP2pBitfield(int cid, int len, byte[] bitmap) {
        boolean result = true;
        if (!started) {
            result = false;
        } else {
            p2pManager.onDataReceived(cid, len, bitmap);
            if (isDownloading()) {
                fileManager.setPeerBitmap(cid, bitmap, len);
                requestP2pSlices(cid);
            }
        }
        return result;
    }

    /**
     * The file offset is index * pieceSize + start in long arithmetic, so offsets past
     * Integer.MAX_VALUE do not overflow. After the disk write is queued fileManager marks the
     * slice done: error 316 requests more slices, 315 keeps the connection, any other error
     * releases it. A failed disk write releases the connection and returns false.
     */
    public boolean onP2pData(int cid, int index, int start, int len, byte[] data) {
        boolean result = false;
        if (started && isDownloading()) {
            if (!writeData((long) index * fileManager.getPieceSize() + start, len, data)) {
                fileManager.releaseConn(cid);
            } else {
                p2pManager.recordBytesReceived(cid, len);
                if (Config.debugEnabled)
                    Logger.debug("TaskID:[" + taskId + "] cid:" + cid + "  OnNotifyP2PData Index:" + index
                            + " Start:" + start + "  len:" + len);
                if (!fileManager.writeSlice(cid, index, start, start + len)) {
                    int err = fileManager.getLastError();
                    if (err == 316) {
                        requestP2pSlices(cid);
                    } else if (err != 315) {
                        fileManager.releaseConn(cid);
                    }
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Serves a request only when index is within the piece count, start >= 0, len > 0 and the
     * range ends inside the file. If p2pManager.sendBlock returns false the result is true without
     * reading; otherwise the disk layer is asked to read the block for that peer.
     */
    public boolean onP2pDataReq(int cid, int index, int start, int len) {
        boolean result = false;
        if (started) {
            if (Config.debugEnabled)
                Logger.debug("TaskID:[" + taskId + "] cid:" + cid + "  OnNotifyP2PDataReq  Index: " + index
                        + "  start:" + start + " Len:" + len);
            if (index >= 0 && index < fileManager.getPieceCount() && start >= 0 && len > 0) {
                long offset = (long) index * fileManager.getPieceSize() + start;
                if (offset + len <= fileManager.getFileSize()) {
                    result = !p2pManager.sendBlock(cid, index, start, len) ? true : readForPeer(cid, offset, len);
                }
            }
        }
        return result;
    }

    /**
     * Takes metadata sent by a peer while none is known, if its length is 1 to
     * TorrentLimits.MAX_TORRENT_SIZE; a successful parse sets fileLen, passes it to both managers
     * and sets metaStatus to EXIST_P2P. Slices are then requested from that peer while data is
     * missing. Returns false only before init or for rejected data.
     */
    public boolean onP2pMetaFile(int cid, int len, byte[] data) {
        boolean result = false;
        if (started) {
            if (Config.debugEnabled)
                Logger.debug("TaskID:[" + taskId + "] cid:" + cid + "  OnNotifyP2PMetaFile :");
            if (metaStatus == TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal()) {
                if (len == 0 || len > TorrentLimits.MAX_TORRENT_SIZE || data == null) {
                    return result;
                }
                metaLen = len;
                if (metaBuf != null) {
                    metaBuf = null;
                }
                metaBuf = new byte[len];
                System.arraycopy(data, 0, metaBuf, 0, len);
                if (fileManager.loadTorrent(metaBuf, metaLen, getInfoHash())) {
                    fileLen = fileManager.getFileSize();
                    httpMgr.setFileLength(fileLen);
                    p2pManager.setFileSize(fileLen);
                    metaStatus = TorrentStatus.TORRENT_STATUS_EXIST_P2P.ordinal();
                }
            }
            if (!isDownloading()) {
                result = true;
            } else {
                requestP2pSlices(cid);
                result = true;
            }
        }
        return result;
    }

    /**
     * Sends our metadata to a peer only when it is known and buffered; the answer is true either
     * way after init.
     */
    public boolean onP2pMetaReq(int cid) {
        boolean result;
        if (!started) {
            result = false;
        } else {
            if (metaStatus != TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal() && metaLen != 0 && metaBuf != null) {
                p2pManager.sendPieceData(cid, metaBuf, metaLen);
            }
            result = true;
        }
        return result;
    }

    /**
     * Records in both managers that the peer now holds the piece and queues requests that may use
     * it.
     */
    public boolean onP2pHave(int cid, int index) {
        boolean result = true;
        if (!started) {
            result = false;
        } else if (isDownloading()) {
            p2pManager.markPieceHave(cid, index);
            fileManager.onHave(cid, index);
            requestP2pSlices(cid);
        }
        return result;
    }

    public boolean onP2pCancel(int cid, int index, int begin, int len) {
        if (Config.debugEnabled)
            Logger.debug("TaskID:[" + taskId + "] cid:" + cid + "  OnNotifyP2PCancel  index:" + index + " begin:"
                    + begin);
        return !started ? false : p2pManager.markPeerSeen(cid, index, begin, begin + len);
    }

    public boolean onP2pInterested(int cid) {
        if (Config.debugEnabled)
            Logger.debug("TaskID:[" + taskId + "] cid:" + cid + "  OnNotifyP2PInterested ");
        return !started ? false : p2pManager.markPeerActive(cid);
    }

    public boolean onP2pUnchoke(int cid) {
        boolean result = true;
        if (Config.debugEnabled)
            Logger.debug("TaskID:[" + taskId + "] cid:" + cid + "  OnNotifyP2PUnchoke ");
        if (!started) {
            result = false;
        } else if (isDownloading()) {
            requestP2pSlices(cid);
        }
        return result;
    }

    public boolean onP2pError(int cid, int reason) {
        if (Config.debugEnabled)
            Logger.debug("TaskID:[" + taskId + "] cid:" + cid + "  Reason " + reason + "  OnNotifyP2PError ");
        return !started ? false : p2pManager.pausePeer(cid, reason);
    }

    public boolean onP2pRelease(int cid) {
        if (Config.debugEnabled)
            Logger.debug("TaskID:[" + taskId + "] cid:" + cid + "  OnNotifyP2PRelease ");
        return !started ? false : p2pManager.releasePeer(cid);
    }

    public boolean onP2pRelogin() {
        if (Config.debugEnabled)
            Logger.debug("TaskID:[" + taskId + "]  OnNotifyP2PRelogin ");
        // While running, asks the tracker for peers again; a finished, failed or paused task
        // answers true without asking.
        return !started ? false : finishStatus == STATUS_RUNNING ? p2pManager.requestPeersFromTracker() : true;
    }

    /**
     * A result of 0 fails the task with the disk layer's code and ERR_TYPE_P2P_FAIL; any other
     * result is ignored.
     */
    public boolean onDiskOpenResult(int result, int code) {
        if (result == 0) {
            errorCode = code;
            finishStatus = STATUS_FAILED;
            errorType = ERR_TYPE_P2P_FAIL;
        }
        return true;
    }

    /**
     * A result of 0 fails the task with the disk layer's code and ERR_TYPE_FILE_FAIL.
     */
    public boolean onDiskWriteResult(int id, int result, int code) {
        if (result == 0) {
            errorCode = code;
            finishStatus = STATUS_FAILED;
            errorType = ERR_TYPE_FILE_FAIL;
        }
        return true;
    }

    /**
     * A positive result sets diskCheckStatus to 2, otherwise 1; at 2 isDownloading stops calling
     * fileStore.finish and moves to hashing or renaming, and fillTaskInfo reports version 1.
     */
    public boolean onDiskCheckStatus(int result) {
        if (Config.debugEnabled)
            Logger.debug("TaskID:[" + taskId + "]   OnNotifyDiskCheckStatusOps  result:" + result);
        diskCheckStatus = result > 0 ? 2 : 1;
        return true;
    }

    /**
     * Per-piece verification from the disk layer, ignored unless running. A bad piece is reset in
     * fileManager for download again, its code kept, and HTTP switches to tfw mode 1; only the
     * first failure also removes the HTTP manager's work, later ones just count.
     */
    public boolean onDiskCheck(int index, int result, int code) {
        if (finishStatus != STATUS_RUNNING) {
            if (Config.debugEnabled)
                Logger.debug("TaskID:[" + taskId + "]  Index:" + index + " result:" + result + " m_nFinishStatus:"
                        + finishStatus);
        } else if (result == 1) {
            if (Config.debugEnabled)
                Logger.debug("TaskID:[" + taskId + "]   OnNotifyDiskCheckOps  Index:" + index);
            fileManager.setPieceVerified(index);
        } else {
            fileManager.setPieceFailed(index);
            errorCode = code;
            diskCheckErr = true;
            httpMgr.setTfwMode(1);
            diskErrCount += 1L;
            if (diskErrCount == 1L) {
                httpMgr.remove();
            }
            if (Config.debugEnabled)
                Logger.debug("TaskID:[" + taskId + "]  OnNotifyDiskCheckOps Index:" + index
                        + "  \u6821\u9a8c\u6570\u636e\u9519\u8bef, Open TFW!");
            // give up when too many pieces failed verification
            if (diskErrCount > fileManager.getPieceCount() / 2 || diskErrCount * fileManager.getPieceSize() > 20971520L) {
                finishStatus = STATUS_FAILED;
                if (Config.debugEnabled)
                    Logger.debug("TaskID:[" + taskId
                            + "]  OnNotifyDiskCheckOps FINISH_STATUS_FALI CheckFailNum:" + diskErrCount);
            }
        }
        return true;
    }

    /**
     * Returns false for every read completion without using its arguments.
     */
    public boolean onDiskRead(int cid, long offset, int len, byte[] data, int index, int result) {
        return false;
    }

    /**
     * Last step of completion: result 1 marks the task finished and, when Config.removeRestoreFile
     * is set, deletes the progress file, ignoring any error. Any other result fails with
     * ERR_TYPE_RENAME_FAIL.
     */
    public boolean onRename(int result, int code) {
        if (Config.debugEnabled)
            Logger.info("TaskID:[" + taskId + "] RenameMsg end..");
        if (result == 1) {
            if (Config.removeRestoreFile) {
                try {
                    File file = new File(restorePath);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                }
            }
            errorCode = 0;
            finishStatus = STATUS_FINISHED;
        } else {
            errorCode = code;
            finishStatus = STATUS_FAILED;
            errorType = ERR_TYPE_RENAME_FAIL;
        }
        return true;
    }

    /**
     * Answer to checkFile: stores the hash duration, sets hash mode 2 and diskCheckStatus 2, then
     * renames on success or fails with ERR_TYPE_HASH_FAIL.
     */
    public boolean onFileHash(int result, int code) {
        hashCostTime = System.currentTimeMillis() - verifyStartTime;
        hashCheckMode = 2;
        diskCheckStatus = 2;
        if (Config.debugEnabled)
            Logger.info("TaskID:[" + taskId + "] OnNotifyDiskFileHashOps end..");
        if (result == 1) {
            renameFile();
        } else {
            errorCode = code;
            finishStatus = STATUS_FAILED;
            errorType = ERR_TYPE_HASH_FAIL;
        }
        return true;
    }

    /**
     * Registers the file with the disk layer if needed, starts the hash timer and asks fileStore
     * to check the whole file against the info hash; onFileHash gets the answer.
     */
    public boolean checkFile() {
        if (Config.debugEnabled)
            Logger.info("TaskID:[" + taskId + "] CheckFileMsg start..");
        boolean result;
        if (!openFile()) {
            result = false;
        } else {
            hashCheckMode = 1;
            verifyStartTime = System.currentTimeMillis();
            result = fileStore.setUrl(taskId, getInfoHash());
        }
        return result;
    }

    /**
     * Asks the disk layer to move the data to filePath; onRename reports the result.
     */
    private boolean renameFile() {
        boolean result;
        if (!openFile()) {
            result = false;
        } else {
            if (Config.debugEnabled)
                Logger.info("TaskID:[" + taskId + "] RenameMsg start.....");
            result = fileStore.setPath(taskId, filePath);
        }
        return result;
    }

    /**
     * Registers the task with the disk layer once per run with its size, target path, current
     * bitmap and the write and check flags. It fails while the size is unknown, turns checkData
     * off for tasks without peers, and answers true for a finished task. Every write, read and
     * finish step calls it first.
     */
    private boolean openFile() {
        if (!restoreDone) {
            long size = fileManager.getFileSize();
            if (size == 0L) {
                return false;
            }
            if (finishStatus == STATUS_FINISHED) {
                return true;
            }
            if ((downloadMode & 1) <= 0) {
                checkData = false;
            }
            byte[] bitmap = fileManager.getBitmap();
            if (!fileStore.writeTask(taskId, filePath, size, bitmap, bitmap.length, writeFile, checkData)) {
                return false;
            }
            restoreDone = true;
        }
        return true;
    }

    /**
     * Queues a disk read of the block for peer connection cid; the data is not returned here.
     */
    private boolean readForPeer(int cid, long offset, int len) {
        return openFile() && fileStore.setBlockInfo(taskId, cid, offset, len);
    }

    /**
     * Queues the data at its file offset; then, the first time checkData is on and metadata is
     * known, all piece hashes go to the disk layer as one array of 20 bytes per piece, e.g. 50
     * pieces give 1000 bytes. A missing hash returns true without setting hashSent, so the send is
     * tried again on the next write; zero pieces returns false.
     */
    private boolean writeData(long offset, int len, byte[] data) {
        boolean result;
        if (!openFile()) {
            result = false;
        } else if (!fileStore.sendPiece(taskId, offset, data, len)) {
            result = false;
        } else {
            // hand the piece hashes to the disk layer once the torrent is known
            if (checkData && !hashSent && metaStatus != TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal()) {
                int pieceCount = fileManager.getPieceCount();
                if (pieceCount == 0) {
                    return false;
                }
                byte[] hashes = new byte[pieceCount * 20];
                for (int i = 0; i < pieceCount; i++) {
                    byte[] hash = fileManager.getPieceHash(i);
                    if (hash == null) {
                        return true;
                    }
                    System.arraycopy(hash, 0, hashes, i * 20, 20);
                }
                fileStore.sendData(taskId, hashes, pieceCount * 20);
                hashSent = true;
            }
            result = true;
        }
        return result;
    }

    /**
     * An existing final file means the task is already finished; an existing cfgPath file means an
     * unfinished one, whose progress loadBitmap reads from restorePath.
     */
    private boolean restoreFromDisk() {
        if (new File(filePath).exists()) {
            finishStatus = STATUS_FINISHED;
        } else if (!new File(cfgPath).exists()) {
            if (Config.debugEnabled)
                Logger.debug("TaskID:[" + taskId + "] " + cfgPath + " not exists");
        } else {
            loadBitmap();
            if (Config.debugEnabled)
                Logger.debug("TaskID:[" + taskId + "] FileLen:" + fileManager.getFileSize() + " RestoreLength:"
                        + fileManager.getRestoredLen());
        }
        return true;
    }

    /**
     * Reads the progress file into a buffer sized to its length minus 16 bytes; a missing or short
     * file leaves nothing restored. Format 1 holds one bit per piece, from which the restored
     * length and done pieces are computed; format 2 goes to fileManager as is; any other format
     * returns false. Both set fileLen and restoreLen to the saved size.
     */
    private boolean loadBitmap() {
        boolean result = false;
        if (finishStatus == STATUS_RUNNING) {
            int[] len = {(int) getRestoreFileLen()};
            len[0] -= 16;
            if (len[0] <= 0) {
                if (Config.debugEnabled)
                    Logger.debug("TaskID:[" + taskId + "]  LoadBitmap getRestoreFileLen <= 0");
            } else {
                byte[] data = new byte[len[0]];
                long[] fileSize = new long[1];
                // Receives the saved file size in fileSize[0]; the returned value selects the
                // format handled below.
                int type = Config.loadRestoreFile(restorePath, data, len, fileSize);
                if (type == 1) {
                    fileLen = fileSize[0];
                    restoreLen = fileSize[0];
                    if (fileManager.getFileSize() == 0L) {
                        fileManager.setFileSize(fileSize[0]);
                    }
                    PieceLayout layout = new PieceLayout();
                    ProgressBitmap bits = new ProgressBitmap();
                    bits.setBits(data, len[0]);
                    layout.setFileSize(fileSize[0]);
                    // the last piece may be shorter than the others
                    long restored = bits.isSet(layout.getPieceCount() - 1)
                            ? (long) (bits.count() - 1) * layout.getPieceSize()
                                    + (fileSize[0] - (long) (layout.getPieceCount() - 1) * layout.getPieceSize())
                            : (long) bits.count() * layout.getPieceSize();
                    fileManager.setRestoredLen(restored);
                    for (int i = 0; i < layout.getPieceCount(); i++) {
                        if (bits.isSet(i)) {
                            fileManager.setPieceDone(i);
                        }
                    }
                } else {
                    if (type != 2) {
                        return result;
                    }
                    fileLen = fileSize[0];
                    restoreLen = fileSize[0];
                    if (fileManager.getFileSize() == 0L) {
                        fileManager.setFileSize(fileSize[0]);
                    }
                    fileManager.loadBitmap(data, 0, len[0]);
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns 0 when the file cannot be opened, which loadBitmap treats as no saved progress.
     */
    private long getRestoreFileLen() {
        long length = 0L;
        try {
            RandomAccessFile file = new RandomAccessFile(restorePath, "r");
            length = file.length();
            file.close();
        } catch (Exception e) {
            if (Config.debugEnabled) {
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                Logger.info("TaskID:[" + taskId + "] getRestoreFileLen throw exception!" + writer.toString());
            }
        }
        return length;
    }

    /**
     * Splits off an extension only when the last dot comes after the last / or \ separator, then
     * appends 1, 2, ... to the base until the name neither exists nor is reserved, and reserves
     * it. Example: with /d/a.txt present the result is /d/a1.txt; for /d.x/file the dot is in a
     * directory, so no extension is split.
     */
    private String getUniqueFileName(String path) {
        int lastIndexOf = path.lastIndexOf(".");
        String ext;
        if (lastIndexOf > Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'))) {
            ext = path.substring(lastIndexOf);
            path = path.substring(0, lastIndexOf);
        } else {
            ext = "";
        }
        int index = 1;
        String base = path;
        while (new File(base + ext).exists() || Config.isFileReserved(base + ext)) {
            base = path + index;
            index++;
        }
        Config.reserveFile(base + ext);
        return base + ext;
    }

    /**
     * Discards all progress and starts again with the same task id and URL: deleteTask and release
     * tear down, the final, TEMP_SUFFIX and CFG_SUFFIX files are deleted with errors ignored, then
     * init and start run anew. init passes filePath through getUniqueFileName again, so the name
     * is kept only if it is free and unreserved then.
     */
    public void restart() {
        if (Config.debugEnabled)
            Logger.info("TaskID:[" + taskId + "]  ReStartTask");
        try {
            deleteTask(true);
            release();
            File file = new File(filePath);
            File tempFile = new File(filePath + Config.TEMP_SUFFIX);
            File cfgFile = new File(filePath + Config.CFG_SUFFIX);
            file.delete();
            tempFile.delete();
            cfgFile.delete();
        } catch (Exception e) {
        }
        init(taskId, pdownUrl, filePath);
        start();
    }

    /**
     * Maps an HTTP manager code to a finish state, only while running. 0 finishes the task. Codes
     * 501 to 511 first switch to tfw mode once when armed; otherwise they fail the task only if
     * peers are off or have failed, leaving peers to carry on. Either way such a code is kept as a
     * network error and sets httpFailed; other codes change nothing.
     */
    private void setFinishStatus(int code) {
        if (finishStatus == STATUS_RUNNING) {
            if (code == 0) {
                finishStatus = STATUS_FINISHED;
                errorCode = 0;
            } else if (code >= 501 && code <= 511) {
                if (tfwMode && !tfwSwitched) {
                    httpMgr.setTfwMode(1);
                    tfwSwitched = true;
                } else if ((downloadMode & 1) <= 0 || p2pFailed) {
                    finishStatus = STATUS_FAILED;
                }
                errorCode = code;
                errorType = ERR_TYPE_NET_ERR;
                httpFailed = true;
            }
        }
    }

    public static String unescapeUnicode(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if ((c == '\\' || c == '%') && i + 5 < chars.length && chars[i + 1] == 'u') {
                char decoded = '\0';
                for (int j = 0; j < 4; j++) {
                    char lower = Character.toLowerCase(chars[i + 2 + j]);
                    if (('0' > lower || lower > '9') && ('a' > lower || lower > 'f')) {
                        decoded = '\0';
                        break;
                    }
                    decoded |= Character.digit(lower, 16) << (3 - j) * 4;
                }
                if (decoded > '\0') {
                    i += 5;
                    builder.append(decoded);
                    continue;
                }
            }
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * Single-stream download run on the worker thread from the HTTPS or HTTP form of urlInfo. Data
     * goes to fileName + "~" and is renamed to filePath once complete; failures set STATUS_FAILED
     * with ERR_TYPE_NET_ERR and code 510.
     */
    private boolean urlDownload(String url, String fileName) throws Exception {
        if (Config.debugEnabled)
            Logger.debug("TaskID:[" + taskId + "]  Urldownload:" + url + " FileName:" + fileName);
        String rawUrl = urlInfo.isHttps() ? urlInfo.getHttpsUrl() : urlInfo.getHttpUrl();
        String tempPath = fileName + "~";
        String decoded = unescapeUnicode(rawUrl);
        try {
            decoded = URLDecoder.decode(decoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            if (Config.debugEnabled)
                e.printStackTrace();
        }
        // After unescaping and URL-decoding, the text is re-encoded with / : ? & = restored and +
        // turned into %20, so "a b/c" becomes "a%20b/c".
        String encoded = URLEncoder.encode(decoded, "UTF-8").replaceAll("%2F", "/").replaceAll("%3A", ":")
                .replaceAll("%3F", "?").replaceAll("%26", "&").replaceAll("%3D", "=").replaceAll("\\+", "%20");
        HttpURLConnection connection = (HttpURLConnection) new URL(encoded).openConnection();
        File tempFile = new File(tempPath);
        // A temp file over 2097152 bytes is resumed with a Range request from its length; a
        // smaller one is overwritten from offset 0.
        if (tempFile.exists() && tempFile.length() > 2097152L) {
            resumeOffset = tempFile.length();
            downLen = 0L;
            connection.setRequestProperty("Range", "bytes=" + tempFile.length() + "-");
        }
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        if (referer != null) {
            connection.setRequestProperty("Referer", referer);
        }
        // Both timeouts are 30 s; a stalled read throws SocketTimeoutException, which reaches the
        // worker and becomes code 513.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.connect();
        int responseCode = connection.getResponseCode();
        if (responseCode == 200 || responseCode == 206) {
            // Precedence makes this (resumeOffset > 0 and status 200) or no content length: a
            // server that ignored the range, or a reply without length, restarts at offset 0.
            if (resumeOffset > 0L && responseCode == 200 || connection.getContentLength() == -1) {
                resumeOffset = 0L;
            }
            InputStream inputStream = connection.getInputStream();
            long contentLength = connection.getContentLength();
            if (contentLength == -1L) {
                contentLength = 0L;
            }
            // Expected total; a content length of 0 means unknown, so completion below relies on
            // downLen instead.
            fileLen = resumeOffset + contentLength;
            RandomAccessFile output = new RandomAccessFile(tempPath, "rw");
            output.seek(resumeOffset);
            byte[] buffer = new byte[8192];
            int buffered = 0;
            downLen = 0L;
            boolean readEnded;
            try {
                // The loop ends on stop, on reaching contentLength, or when read returns 0 or -1;
                // only the last case sets readEnded.
                while (true) {
                    if (stopped) {
                        readEnded = false;
                        break;
                    }
                    if (downLen >= contentLength && contentLength > 0L) {
                        readEnded = false;
                        break;
                    }
                    // Reads up to 1024 bytes at the fill position and flushes when another 1024
                    // would not fit in 8192; at 7168 bytes, 7168 + 1024 is not over 8192, so one
                    // more read fits and the flush comes at 8192.
                    int read = inputStream.read(buffer, buffered, 1024);
                    if (read > 0) {
                        downLen += (long) read;
                        speedCounter.addBytes(read, true, System.currentTimeMillis());
                        if (Config.networkType == 4) {
                            httpBytes += (long) read;
                        } else {
                            p2pBytes += (long) read;
                        }
                        buffered += read;
                        if (buffered + 1024 > 8192) {
                            output.write(buffer, 0, buffered);
                            buffered = 0;
                        }
                        continue;
                    }
                    // A stream that ends with no data fails with code 20506; otherwise the bytes
                    // actually received replace the announced total.
                    if (downLen == 0L) {
                        finishStatus = STATUS_FAILED;
                        errorCode = 20506;
                    } else {
                        fileLen = downLen + resumeOffset;
                    }
                    readEnded = true;
                    break;
                }
                if (buffered > 0) {
                    output.write(buffer, 0, buffered);
                }
            } finally {
                connection.disconnect();
                output.close();
            }
            // Complete when the known size is reached, or for unknown size when anything arrived;
            // the temp file then becomes filePath and setFinishStatus(0) finishes the task. A stop
            // before completion falls through and returns true without failing.
            if (fileLen > 0L && downLen + resumeOffset >= fileLen || fileLen == 0L && downLen > 0L) {
                if (fileLen == 0L) {
                    fileLen = downLen;
                }
                File target = new File(filePath);
                new File(tempPath).renameTo(target);
                setFinishStatus(0);
            } else if (readEnded) {
                if (Config.debugEnabled)
                    Logger.debug("TaskID:[" + taskId + "] Urldownload read:");
                finishStatus = STATUS_FAILED;
                errorType = ERR_TYPE_NET_ERR;
                errorCode = 510;
                connection.disconnect();
                return false;
            }
            // After a deleteTask that asked to delete the source, the temp file is removed.
            if (deleteFile) {
                File temp = new File(tempPath);
                if (temp.exists()) {
                    temp.delete();
                }
            }
            if (Config.debugEnabled)
                Logger.debug("TaskID:[" + taskId + "] Urldownload FileLen:" + fileLen + " urlDownloadLen:" + downLen);
            return true;
        }
        if (Config.debugEnabled)
            Logger.debug("TaskID:[" + taskId + "] Urldownload getResponseCode:" + responseCode);
        finishStatus = STATUS_FAILED;
        errorType = ERR_TYPE_NET_ERR;
        errorCode = 510;
        connection.disconnect();
        return false;
    }

    /**
     * Runs urlDownload off the timer thread; any exception fails the task with network error code
     * 513.
     */
    class UrlDownloadThread implements Runnable {
        @Override
        public void run() {
            try {
                // The name passed is cfgPath + "~", so urlDownload writes its data to cfgPath +
                // "~~".
                urlDownload(pdownUrl, cfgPath + "~");
            } catch (Exception e) {
                finishStatus = STATUS_FAILED;
                errorType = ERR_TYPE_NET_ERR;
                errorCode = 513;
                if (Config.debugEnabled) {
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    Logger.info("UrldownloadThread run exception!" + writer.toString());
                }
            }
        }
    }

}
