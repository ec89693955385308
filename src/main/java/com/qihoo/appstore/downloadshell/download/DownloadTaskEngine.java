/*
 * Decides which stored download tasks to restart and hands them to the download controller, and
 * stops chosen errored tasks when asked. startTasks and startPendingTasks each pair a start
 * condition with a task filter and pass both to startTaskImpl. startTaskImpl snapshots the task
 * map, then checks the condition and filters on a new thread, and posts one sorted batchDownload
 * call to the main thread. Ids queued this way are kept in taskIdSet, which stopTasks reads and
 * then clears; both sides lock on the engine instance. Nothing starts until enable() has been
 * called.
 */
package com.qihoo.appstore.downloadshell.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.appstore.downloadshell.apkinfo.LocalApkMgr;
import com.qihoo.appstore.downloadshell.compat.HttpConfig;
import com.qihoo.download.base.DownloadStatus;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadservice.DownloadServiceClient2;
import com.qihoo.downloadservice.Services;
import com.qihoo.utils.ApkUtils2;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.ListUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.PowerStateChecker;
import com.qihoo.utils.TimeUtils;
import com.qihoo.utils.net.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * stopTasks is declared by DownloadServiceClient2.DownloadIdCallback, so whoever registers this
 * engine as that callback decides when queued tasks are stopped.
 */
public class DownloadTaskEngine implements DownloadServiceClient2.DownloadIdCallback {
    private static final String TAG = "DownloadTaskEngine";

    /**
     * Gate checked at the top of startTaskImpl; it starts false and is only ever set to true by
     * enable().
     */
    private boolean isEnable = false;
    private long lastStartTime = TimeUtils.nowMillis();
    /**
     * Ids of tasks queued by startTaskImpl since the last stopTasks. The worker thread writes it
     * and stopTasks reads it, both under the engine's monitor.
     */
    private final Set<String> taskIdSet = new HashSet<>();
    
    /**
     * Bound to the main looper so that batchDownload is always called on the main thread,
     * whichever thread did the filtering.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    public void enable() {
        this.isEnable = true;
    }
    
    /**
     * Accepts only taskType 0 or -1. Of those it accepts every status except 193, and accepts
     * status 193 only when getPausedByUser() is 0. Example: a type-0 task at 193 with paused flag
     * 1 is rejected, while the same task at 192 passes.
     */
    private boolean isTaskFilter(QHDownloadResInfo info) {
        if (info.taskType == 0
                || info.taskType == -1) {
            if (info.downloadStatus != 193
                    || info.getPausedByUser() == 0
                    || info.downloadStatus == 10496) {
                return true;
            }
        }
        return false;
    }

    /**
     * Types 1 and 2 are the ones startPendingTasks admits in addition to isTaskFilter and that
     * stopTasks stops even when they are not in taskIdSet.
     */
    private boolean isSilentTask(QHDownloadResInfo info) {
        return info.taskType == 1 || info.taskType == 2;
    }


    /**
     * Starts tasks from the caller's map. They start only if the silent flag is set or an activity
     * is visible, and the network and power checks also pass; only tasks accepted by isTaskFilter
     * are considered.
     */
    public void startTasks(boolean silent, final HashMap<String, QHDownloadResInfo> infoMap,
                           final String reason) {
        startTaskImpl(silent, infoMap, new StartCondition() {
            @Override
            public boolean isAvailable() {
                return (silent || HttpConfig.hasVisibleActivity())
                        && NetworkUtils.isNetworkAvailable()
                        && PowerStateChecker.checkPowerState(TAG);
            }
        }, new TaskFilter() {
            @Override
            public boolean accept(QHDownloadResInfo item) {
                return isTaskFilter(item);
            }
        }, reason);
    }

    /**
     * Restarts from every task in Services.taskManager, always in non-silent mode. The condition
     * drops the visible-activity requirement, and the filter also admits silent task types 1 and
     * 2.
     */
    public void startPendingTasks(final String reason) {
        final Map<String, QHDownloadResInfo> infoMap = Services.taskManager.getAll();
        if (TimeUtils.nowMillis() - lastStartTime > 20) {
            lastStartTime = TimeUtils.nowMillis();
        }
        startTaskImpl(false, infoMap, new StartCondition() {
            @Override
            public boolean isAvailable() {
                return NetworkUtils.isNetworkAvailable()
                        && PowerStateChecker.checkPowerState(TAG);
            }
        }, new TaskFilter() {
            @Override
            public boolean accept(QHDownloadResInfo item) {
                return isTaskFilter(item) || isSilentTask(item);
            }
        }, reason);
    }

    /**
     * Shared start path. It validates and copies the input on the calling thread, then queues
     * tasks from the filtered copy on a background thread and posts a single batch to the main
     * thread.
     */
    private void startTaskImpl(final boolean silent, final Map<String, QHDownloadResInfo> infoMap,
                               final StartCondition condition, final TaskFilter filter,
                               final String reason) {
        Logger.info("startTaskImp begin ");
        // When the engine is not enabled, logging is switched off and the method returns without
        // starting anything.
        if (!isEnable) {
            Logger.setEnabled(false);
            return;
        }
        Logger.debug(TAG, "startTaskImp begin real " + infoMap.size());
        if (infoMap.size() == 0) {
            return;
        }
        // The worker iterates its own copy of the map. The info objects are still the caller's, so
        // the status and autoRetry changes below are made on those same objects.
        final HashMap<String, QHDownloadResInfo> readyMap = new HashMap<>();
        for (Map.Entry<String, QHDownloadResInfo> itemEntry : infoMap.entrySet()) {
            if (itemEntry != null) {
                readyMap.put(itemEntry.getKey(), itemEntry.getValue());
            }
        }
        final HashMap<String, QHDownloadResInfo> toStart = new HashMap<>();
        // The condition is evaluated once, on this thread. If it fails, nothing is queued and no
        // batch is posted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(condition.isAvailable()) {
                    for (Iterator<Map.Entry<String, QHDownloadResInfo>> it = readyMap.entrySet().iterator(); it
                            .hasNext(); ) {
                        Map.Entry<String, QHDownloadResInfo> entry = it.next();
                        QHDownloadResInfo info = entry.getValue();

                        Logger.debug(TAG, "startTaskImp " + info.downloadStatus + " " + info
                                .taskId + " " + silent +"taskfilter:"+filter.accept(info));

                        if (info.downloadStatus == 200) {
                            continue;
                        }

                        if(!filter.accept(info)) {
                            continue;
                        }

                        // In silent mode, statuses 192, 190 and 191 are rewritten to 193 so the
                        // status test below lets them through. Without silent mode they keep their
                        // status and are never queued.
                        if (silent) {
                            if (info.downloadStatus == 192
                                    || info.downloadStatus == 190
                                    || info.downloadStatus == 191) {
                                info.downloadStatus = 193;
                            }
                        }

                        boolean shouldStart = true;
                        // Extra checks apply only to resType 1 entries; any other resType skips
                        // straight to the URL and status test.
                        if (info.resType == 1) {
                            // A wifi-auto type of "0" is skipped when that exact versionCode of
                            // resId is already installed.
                            if ("0".equals(info.getWifiAutoDownloadType())) {
                                if (ApkUtils2.isInstalledVersion(AppContextHolder
                                        .getContext(), info.resId, info.versionCode)) {
                                    shouldStart = false;
                                }
                            }

                            // The curpage value is read from downloadStatUrlPara, split on "&".
                            // Tasks from manage_update or silent_update are restarted only while
                            // their package is still installed.
                            String pageName = ListUtils.getUrlParam(info
                                    .downloadStatUrlPara, "curpage", "&");

                            if (!TextUtils.isEmpty(pageName)) {
                                if (pageName.equalsIgnoreCase("manage_update")||
                                        pageName.equalsIgnoreCase("silent_update")) {
                                    boolean isInstalled = LocalApkMgr.getInstance()
                                            .isPackageInstalled(AppContextHolder
                                                    .getContext(), info.resId);
                                    if (!isInstalled) {
                                        shouldStart = false;
                                    }
                                }
                            }
                        }

                        if (shouldStart) {
                            boolean taskDownloadUrlIsEmpty = !DownloadStatus
                                    .isValidUrl(info.downloadUrl);
                            // A task is queued only when its URL is valid and its status is not
                            // 190, 191 or 192.
                            if (!taskDownloadUrlIsEmpty
                                    && info.downloadStatus != 192
                                    && info.downloadStatus != 190
                                    && info.downloadStatus != 191) {
                                // autoRetry is cleared on each queued task. The id is recorded
                                // under the engine's lock so that stopTasks, which holds the same
                                // lock, sees it.
                                info.autoRetry = false;
                                toStart.put(info.taskId, info);
                                synchronized (DownloadTaskEngine.this) {
                                    taskIdSet.add(info.taskId);
                                }
                            }
                        }
                    }

                    // The list goes through mapToList with sorting on. The post happens even when
                    // toStart is empty, so batchDownload may receive an empty list.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug(TAG, "startTaskImp batchDownload " + toStart.size());
                            Services.downloadController
                                    .batchDownload(mapToList(toStart, true), 0, true, reason);
                        }
                    });
                }
            }
        }).start();


    }

    /**
     * Holds the engine's lock for the whole scan so the worker cannot add ids mid-way. Tasks
     * queued by the last batch that are now in error are stopped with pausedByUser 0 and
     * reserveType 2. Errored tasks of type 1 or 2 outside the batch are stopped unchanged.
     */
    @Override
    public synchronized void stopTasks(String source) {
        // The source id is removed first, so that task skips the first branch. If it is of type 1
        // or 2 and in error, the second branch still stops it.
        taskIdSet.remove(source);
        Map<String, QHDownloadResInfo> taskResMap = Services.taskManager.getAll();
        for (Map.Entry<String, QHDownloadResInfo> entry : taskResMap.entrySet()) {
            QHDownloadResInfo info = entry.getValue();
            if (info != null) {
                if (!TextUtils.isEmpty(info.taskId) && taskIdSet.contains(info.taskId)) {
                    if (info != null && info.isErrorStatus()) {
                        info.setPausedByUser(0);
                        info.reserveType = 2;
                        Services.downloadController.stopDownload(info);
                        Logger.debug(TAG, "stopTasks " + info.resName + " " + info.downloadFrom);
                    }
                } else {
                    if (info != null && (info.taskType == 1 || info.taskType == 2)) {
                        if (info.isErrorStatus()) {
                            Services.downloadController.stopDownload(info);
                            Logger.debug(TAG, "stopTasks silent " + info.resName + " " + info.downloadFrom);
                        }
                    }
                }
            }
        }
        // Clearing the set means each batch is considered by one stopTasks call only.
        taskIdSet.clear();
    }

    /**
     * 下载列表排序:
     * 1.新安装游戏，新安装软件，更新游戏，更新软件，其他任务
     * 2.按照优先级升序
     */
    public static List<QHDownloadResInfo> mapToList(Map<String, QHDownloadResInfo> map, boolean sort) {
        // When sort is true, entries are grouped into five buckets in this order: new installable,
        // new other, update installable, update other, non-resType-1. Each bucket is sorted by
        // ascending priority and the buckets are concatenated. When sort is false, the map's
        // iteration order is kept.
        List<QHDownloadResInfo> list = new ArrayList<QHDownloadResInfo>();
        if (sort) {
            List<QHDownloadResInfo> newGameResList = new ArrayList<>();
            List<QHDownloadResInfo> newSoftResList = new ArrayList<>();
            List<QHDownloadResInfo> updateGameResList = new ArrayList<>();
            List<QHDownloadResInfo> updateSoftResList = new ArrayList<>();
            List<QHDownloadResInfo> otherInfoList = new ArrayList<>();
            // Entries with a null key or null value are dropped in both branches.
            for (Map.Entry<String, QHDownloadResInfo> entry : map.entrySet()) {
                if (entry == null) {
                    continue;
                }
                if (entry.getKey() == null) {
                    continue;
                }
                if (entry.getValue() == null) {
                    continue;
                }
                QHDownloadResInfo info = entry.getValue();
                Logger.debug(TAG, "map2List() before " + info.resName);
                // For resType 1, "update" means resId is non-empty and the package is installed,
                // and isInstallableApk picks the game or soft list. Every other resType goes to
                // the other list.
                if (info.resType == 1) {
                    if (!TextUtils.isEmpty(info.resId)
                            && LocalApkMgr.getInstance().isPackageInstalled(AppContextHolder
                            .getContext(), info.resId)) { //已安装，更新
                        if (info.isInstallableApk()) {
                            Logger.debug(TAG, "map2List() update game " + info.resName);
                            updateGameResList.add(info);
                        } else {
                            Logger.debug(TAG, "map2List() update soft " + info.resName);
                            updateSoftResList.add(info);
                        }
                    } else { //未安装，新安装
                        if (info.isInstallableApk()) {
                            Logger.debug(TAG, "map2List() new game " + info.resName);
                            newGameResList.add(info);
                        } else {
                            Logger.debug(TAG, "map2List() new soft " + info.resName);
                            newSoftResList.add(info);
                        }
                    }
                } else {
                    otherInfoList.add(info);
                }
            }
            // Ascending priority. Collections.sort is stable, so equal priorities keep the map's
            // iteration order; the null check returns 0 but nulls never reach the lists.
            Comparator<QHDownloadResInfo> comparator = new Comparator<QHDownloadResInfo>() {
                @Override
                public int compare(QHDownloadResInfo lhs, QHDownloadResInfo rhs) {
                    return compareByPriority(lhs, rhs);
                }

                public int compareByPriority(QHDownloadResInfo lhs, QHDownloadResInfo rhs) {
                    if (lhs != null && rhs != null) {
                        if (lhs.priority > rhs.priority) {
                            return 1;
                        } else if (lhs.priority < rhs.priority) {
                            return -1;
                        }
                    }
                    return 0;
                }
            };
            Collections.sort(newGameResList, comparator);
            Collections.sort(newSoftResList, comparator);
            Collections.sort(updateGameResList, comparator);
            Collections.sort(updateSoftResList, comparator);
            Collections.sort(otherInfoList, comparator);
            // Example: a not-installed installable task with priority 5 comes before an installed
            // installable task with priority 1, because the bucket order wins over priority.
            list.addAll(newGameResList);
            list.addAll(newSoftResList);
            list.addAll(updateGameResList);
            list.addAll(updateSoftResList);
            list.addAll(otherInfoList);
        } else {
            for (Map.Entry<String, QHDownloadResInfo> entry : map.entrySet()) {
                if (entry == null) {
                    continue;
                }
                if (entry.getKey() == null) {
                    continue;
                }
                QHDownloadResInfo info = entry.getValue();
                if (info == null) {
                    continue;
                }
                list.add(info);
            }
        }

        // In debug builds only, each item's installed state is looked up again just for logging.
        if (Logger.isDebug()) {
            for (QHDownloadResInfo info : list) {
                if (info != null) {
                    Logger.debug(TAG, "map2List() after " + info.resName + " " + (info.isInstallableApk() ? "game" : "soft") + " "
                            + (LocalApkMgr.getInstance().isPackageInstalled(AppContextHolder.getContext(), info.resId) ? "update" : "new")
                            + " " + info.priority);
                }
            }
        }
        return list;
    }

    /**
     * Chooses which tasks startTaskImpl may queue; it is also called once for the debug log line.
     */
    interface TaskFilter {
        boolean accept(QHDownloadResInfo item);
    }

    /**
     * Checked a single time on the worker thread before any task is looked at.
     */
    interface StartCondition {
        boolean isAvailable();
    }

}
