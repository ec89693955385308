/*
 * Keeps the in-memory map of download records, keyed by task id, and serves it to the download
 * service for lookups, record creation, updates and removal. register() hooks the package, install
 * and network listeners, initialises the download database with the plugin executor and starts a
 * background loadAll. onLoaded merges the loaded records under any that already exist, notifies
 * load listeners, drops installed self-update records, then enables and starts tasks and sets the
 * static dbLoaded flag. Network changes restart tasks only once that flag is set, and onDataLoaded
 * prunes finished or old records. Most methods check that they run on the main thread, because the
 * map is an unsynchronised HashMap.
 */
package com.qihoo.appstore.downloadshell.manager;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.appstore.downloadshell.DownloadShellInitializer;
import com.qihoo.appstore.downloadshell.apkinfo.LocalApkMgr;
import com.qihoo.appstore.downloadshell.compat.HttpConfig;
import com.qihoo.appstore.downloadshell.compat.root.RootSettings;
import com.qihoo.appstore.downloadshell.download.CheckDownloadConditionUI;
import com.qihoo.appstore.downloadshell.install.InstallManager;
import com.qihoo.appstore.install.InstallStatusChangeListener;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloaddb.DownloadResDB;
import com.qihoo.downloadservice.DownloadInfoStore;
import com.qihoo.downloadservice.Services;
import com.qihoo.downloadstat.DownloadStatParams;
import com.qihoo.p2p.P2pEngine;
import com.qihoo.productdatainfo.base.BaseResInfo;
import com.qihoo.productdatainfo.constant.ProductConstants;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.ListUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.NumberParser;
import com.qihoo.utils.TimeUtils;
import com.qihoo.utils.crash.CrashReporter;
import com.qihoo.utils.net.NetworkMonitor;
import com.qihoo.utils.net.NetworkUtils;
import com.qihoo.utils.thread.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadInfoManager
        implements DownloadResDB.LoadCallback, LocalApkMgr.PackageChangeListener,
        InstallStatusChangeListener, DownloadInfoStore,
        NetworkMonitor.NetworkListener
{
    /**
     * Maps task id to record. Every lookup and change in this class goes through it, and getAll
     * exposes it read-only.
     */
    private HashMap<String, QHDownloadResInfo> downloadInfos = new HashMap();
    /**
     * This flag is static, so it is shared by every instance. Only the end of onLoaded sets it,
     * and onDataLoaded and onNetworkChanged read it.
     */
    private static boolean dbLoaded = false;
    private final ChangeDispatcher changeDispatcher;
    private final List<LoadListener> loadListeners = new ArrayList();
    private boolean queried = false;
    /**
     * Posts work onto the main looper, which is the thread where the map is read and changed.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ChangeListener
    {
        public abstract void onChanged(int code, String id);
    }

    /**
     * Passes a change to each listener in list order. This class uses code 1 when
     * insertNewDownloadInfo adds a record, with the package name as id, and code 2 when remove
     * drops one, with the task id as id.
     */
    public class ChangeDispatcher
    {
        final List<DownloadInfoManager.ChangeListener> listeners = new ArrayList();
        private boolean hasNoListeners = false;

        public void dispatch(int code, String id)
        {
            if (this.listeners.isEmpty())
            {
                // Notes that this dispatch found nobody listening. The next dispatch that reaches
                // a listener clears it again.
                this.hasNoListeners = true;
                return;
            }
            this.hasNoListeners = false;
            Iterator iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                ((DownloadInfoManager.ChangeListener) iterator.next()).onChanged(code, id);
            }
        }
    }

    /**
     * Once cleanElderData has set this, later calls to it skip the prune.
     */
    boolean cleaningElderData = false;

    public DownloadInfoManager()
    {
        this.changeDispatcher = new DownloadInfoManager.ChangeDispatcher();
    }

    @Override
    public void onDataLoaded()
    {
        // If the database has already finished loading, the prune runs at once. Otherwise it is
        // posted 30 seconds later on the main thread and works on whatever the map holds at that
        // point.
        if (dbLoaded)
        {
            cleanElderData();
        }
        else
        {
            this.mainHandler.postDelayed(new Runnable()
            {
                public void run()
                {
                    DownloadInfoManager.this.cleanElderData();
                }
            }, 30000L);
        }
    }

    /**
     * Scans the map once and deletes each qualifying record from both the map and the database. A
     * record qualifies first by being finished or older than the cutoff. An app record (resType 1)
     * then still needs its resId to name an installed package whose versionCode is at least the
     * record's. Any other type needs to be overdue. Example: a finished app record for version 20
     * with version 25 installed is deleted, and the same record with nothing installed is kept.
     */
    private void cleanElderData()
    {
        if (!this.cleaningElderData)
        {
            this.cleaningElderData = true;

            // Records are removed through it.remove(), so the live map can shrink during the scan
            // without a ConcurrentModificationException.
            Iterator it = this.downloadInfos.entrySet().iterator();
            while (it.hasNext()) {

                Map.Entry<String, QHDownloadResInfo> entry = (Map.Entry) it.next();
                if (entry != null && entry.getValue() != null) {
                    QHDownloadResInfo downloadInfo = entry.getValue();
                    // A start time in the future was stored in milliseconds; bring it to seconds
                    if (TimeUtils.currentSeconds() - downloadInfo.startDownloadTime < 0L) {
                        downloadInfo.startDownloadTime /= 1000L;

                    }

                    Logger.log("DownloadInfoMgr", "deleteElderData " + downloadInfo.resName + " " + (downloadInfo.finishFlag == 1) + " " + (TimeUtils.currentSeconds() - downloadInfo.startDownloadTime > 15552000L));
                    // 15552000 seconds = 180 days
                    boolean overdue = TimeUtils.currentSeconds() - downloadInfo.startDownloadTime > 15552000L;
                    boolean flag = (downloadInfo.finishFlag == 1) || (overdue);
                    if (flag) {
                        if (downloadInfo.resType == 1) {
                            flag = false;
                            // An app record with an empty resId is always kept, because flag was
                            // reset to false just above.
                            if (!TextUtils.isEmpty(downloadInfo.resId)) {
                                android.content.pm.PackageInfo pkgInfo =
                                        LocalApkMgr.getInstance().getInstalledPackageInfo(AppContextHolder.getContext(), downloadInfo.resId);
                                if (pkgInfo != null) {
                                    // Uses >= so that an installed copy newer than the downloaded
                                    // version also lets the record go.
                                    if (pkgInfo.versionCode >= NumberParser.parseInt(downloadInfo.versionCode)) {
                                        flag = true;
                                    } else {
                                        flag = false;
                                    }
                                } else {
                                    flag = false;
                                }
                            }
                        } else {
                            // Non-app records ignore finishFlag here, so a finished one that is
                            // newer than the cutoff stays.
                            flag = overdue;
                        }
                    } else {
                        flag = false;
                    }
                    if (flag) {
                        Logger.log("DownloadInfoMgr", "deleteElderData delete " + downloadInfo.resName + " " + (downloadInfo.finishFlag == 1) + " " + (TimeUtils.currentSeconds() - downloadInfo.startDownloadTime > 15552000L));
                        it.remove();
                        // The stored task is deleted by both taskId and savedPath after the map
                        // entry is gone.
                        DownloadResDB.getInstance().deleteTask(downloadInfo.taskId, downloadInfo.savedPath);
                    }
                }
            }
        }
    }

    @Override
    public void onUninstallDataLoaded() {}

    @Override
    public void onPackageChanged(int type, Intent intent, final PackageInfo packageInfo, String packageName) {
        Logger.checkMainThread("DownloadInfoMrg.java onPackageChanged");
        // Acts only for type 0 or 1 events with a non-empty package name, and only when
        // RootSettings allows automatic APK deletion. Every record whose versionCode equals the
        // changed package's versionCode has its files deleted. The records themselves stay in the
        // map.
        if ((!TextUtils.isEmpty(packageName)) && ((type == 0) || (type == 1)) && (RootSettings.isAutoDeleteApk()))
        {
            Iterator iterator = this.downloadInfos.entrySet().iterator();
            while (iterator.hasNext()) {
                final QHDownloadResInfo downloadInfo = (QHDownloadResInfo) ((Map.Entry) iterator.next()).getValue();
                try {
                    Logger.log("DownloadInfoMgr", "onPackageChanged " + packageInfo.versionCode + " ");
                    // A null or non-numeric record versionCode makes Integer.valueOf throw
                    // NumberFormatException. The catch below skips that record and the loop goes
                    // on.
                    if ((packageInfo.versionCode == Integer.valueOf(downloadInfo.versionCode).intValue()) &&
                            (packageInfo.packageName.compareToIgnoreCase(packageName) == 0)) {
                        Logger.log("DownloadInfoMgr", "onPackageChanged delete file " + downloadInfo.savedPath);
                        // The file deletion goes to ThreadUtils.execute so that disk work does not
                        // run on the main thread that this callback is checked against.
                        ThreadUtils.execute(new Runnable() {
                            public void run() {
                                P2pEngine.deleteTaskFiles(downloadInfo.savedPath);
                            }
                        });
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requires pluginRegistry.executor to be set, because both the database init and the
     * background load run on it. The listeners are added before the load starts.
     */
    public void register()
    {
        NetworkMonitor.getInstance().addListener(DownloadShellInitializer.serviceConfig);
        LocalApkMgr.getInstance().addPackageChangeListener(this);
        InstallManager.getInstance().addInstallListener(this);
        Logger.assertTrue(DownloadShellInitializer.pluginRegistry.executor != null);
        DownloadResDB.getInstance().init(AppContextHolder.getContext(), DownloadShellInitializer.pluginRegistry.executor);
        loadDatabaseInBackground();
    }

    @Override
    public void onNetworkChanged(boolean available)
    {
        Logger.checkMainThread("DownloadInfoMrg.java onNetworkStatusChanged");
        // Tasks are restarted only after onLoaded has set dbLoaded. With a visible activity, tasks
        // are started from the full map. In the background, only pending tasks are started.
        if (dbLoaded) {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    if (HttpConfig.hasVisibleActivity()) {
                        DownloadShellInitializer.downloadHandler.startTasks(false, DownloadInfoManager.this.downloadInfos, "netChange_normal");
                    } else {
                        DownloadShellInitializer.downloadHandler.startPendingTasks("netChange_backGround");
                    }
                }
            });
        }
        // The download-condition UI is refreshed whenever the device is disconnected, whether or
        // not the database has loaded.
        if (!NetworkUtils.isConnected()) {
            CheckDownloadConditionUI.getInstance().refresh();
        }
    }

    @Override
    public Map<String, QHDownloadResInfo> getAll()
    {
        Logger.checkMainThread("DownloadInfoMrg.java not main thread 1");
        if (!this.queried)
        {
            this.queried = true;

        }
        // The unmodifiable view is backed by the live map, so callers see later additions and
        // removals through it.
        return Collections.unmodifiableMap(this.downloadInfos);
    }

    @Override
    public QHDownloadResInfo findById(String taskId)
    {
        Logger.checkMainThread("DownloadInfoMrg.java not main thread 2");
        if (!this.queried) {
            this.queried = true;

        }

        // Returns null for an unknown id.
        return (QHDownloadResInfo) this.downloadInfos.get(taskId);
    }

    // Returns the matching record with the highest version code
    @Override
    public QHDownloadResInfo findByPackage(String packageName)
    {
        QHDownloadResInfo result = null;
        Logger.checkMainThread("DownloadInfoMrg.java not main thread 3");
        // A null or empty name returns null without scanning.
        if (!TextUtils.isEmpty(packageName))
        {
            // maxVersion starts at 0 and result at null, so the first matching record is taken
            // whatever its version. A later match replaces it only when its version is strictly
            // higher, so among equal versions the one met first in HashMap order wins. Example:
            // versions 3, 5, 5 give the first record with 5. Non-matching entries carry result and
            // maxVersion forward unchanged.
            int maxVersion = 0;
            for (Map.Entry<String, QHDownloadResInfo> entry : this.downloadInfos.entrySet())
            {
                QHDownloadResInfo value = entry.getValue();
                Logger.assertTrue(value != null);
                int version;
                if ((value != null) && (!TextUtils.isEmpty(value.resId)) && (value.resId.equalsIgnoreCase(packageName)))
                {
                    version = NumberParser.parseInt(value.versionCode);
                    if ((result != null) && (maxVersion >= version))
                    {
                        version = maxVersion;
                        value = result;
                    }
                }
                else
                {
                    version = maxVersion;
                    value = result;
                }
                result = value;
                maxVersion = version;
            }
        }
        return result;
    }

    @Override
    public QHDownloadResInfo findByUrl(String url)
    {
        Logger.checkMainThread("DownloadInfoMrg.java not main thread 3");
        QHDownloadResInfo value;
        // The scan compares downloadUrl without regard to case and returns the first hit in
        // HashMap iteration order. A null url never matches.
        for (Map.Entry<String, QHDownloadResInfo> entry : this.downloadInfos.entrySet())
        {
            value = entry.getValue();
            if ((value != null) && (!TextUtils.isEmpty(value.downloadUrl)) && (value.downloadUrl.equalsIgnoreCase(url))) {
                return value;
            }
        }
        value = null;
        return value;
    }

    @Override
    public QHDownloadResInfo findByIdAndUrl(String taskId, String url)
    {
        Logger.checkMainThread("DownloadInfoMrg.java not main thread 4");
        return (QHDownloadResInfo) this.downloadInfos.get(taskId + url);
    }

    /**
     * Debug builds throw if this is called off the main thread. It always creates a record.
     * statParams must be non-null. The record's own stat parameters are appended only when their
     * "key=" is not already in statParams, ignoring case: "a=1" with {a:2, b:3} gives "a=1&b=3".
     */
    @Override
    public QHDownloadResInfo createOrFind(BaseResInfo baseInfo, String statParams)
    {
        if ((Logger.isDebug()) && (ThreadUtils.currentThreadId() != ThreadUtils.mainThreadId())) {
            throw new RuntimeException("请在主线程调用");
        }
        // If the task id is already in the map, the map is left unchanged and the freshly built
        // object is returned instead of the stored record. The stat string is then set on that
        // object.
        QHDownloadResInfo downloadInfo = insertNewDownloadInfo(baseInfo);
        Iterator iterator = ListUtils.parseParams(downloadInfo.downloadStatUrlPara).entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            if ((entry != null) && (!TextUtils.isEmpty((CharSequence) entry.getKey())) && (statParams.toLowerCase().indexOf(((String) entry.getKey() + "=").toLowerCase()) == -1)) {
                statParams = statParams + "&" + (String) entry.getKey() + "=" + (entry.getValue() != null ? (String) entry.getValue() : "");
            }
        }
        downloadInfo.downloadStatUrlPara = statParams;
        DownloadStatParams.reportInvalidParam(downloadInfo);
        return downloadInfo;
    }

    @Override
    public QHDownloadResInfo findByBaseInfo(BaseResInfo baseInfo) {
        QHDownloadResInfo downloadInfo = insertNewDownloadInfo(baseInfo);
        // In debug builds, an app record whose APK type is not 5 fails the check.
        if ((Logger.isDebug()) && (downloadInfo.resType == 1) && (downloadInfo.getApkType() != 5))
            Logger.check(false, "");
        return downloadInfo;
    }

    /**
     * Builds a record from baseInfo and adds it under its taskId only when that id is absent,
     * dispatching code 1. An existing entry is never overwritten. baseInfo must be non-null and
     * carry a download URL.
     */
    private QHDownloadResInfo insertNewDownloadInfo(BaseResInfo baseInfo) {
        Logger.checkMainThread("DownloadInfoMrg.java newDownloadInfo 3");
        Logger.assertTrue(!TextUtils.isEmpty(baseInfo.downloadUrl));
        QHDownloadResInfo downloadInfo = new QHDownloadResInfo(baseInfo);
        if (downloadInfo.startDownloadTime == 0L)
        {
            // The current task count is added to the seconds timestamp. Example: at 1000 s with 4
            // tasks the start time is 1004, so two records made within one second differ if the
            // count changed between them.
            downloadInfo.startDownloadTime = (TimeUtils.currentSeconds() + Services.taskManager.getAll().size());
        }
        // The task queue is told about every record built, including those whose id is already
        // present.
        DownloadShellInitializer.taskQueue.onDownloadChange(downloadInfo);
        NumberParser.parseInt(downloadInfo.versionCode);
        if (!this.downloadInfos.containsKey(downloadInfo.taskId))
        {

            this.downloadInfos.put(downloadInfo.taskId, downloadInfo);
            this.changeDispatcher.dispatch(1, baseInfo.resPackageName);
        }
        return downloadInfo;
    }

    @Override
    public void remove(String taskId) {
        Logger.checkMainThread("DownloadInfoMrg.java newDownloadInfo 4");
        // Code 2 is dispatched only for a known id, and before the entry is removed, so listeners
        // can still find the record in the map. An unknown id only produces the log line.
        if (this.downloadInfos.containsKey(taskId)) {
            this.changeDispatcher.dispatch(2, taskId);
        }
        Logger.log("DownloadInfoMgr", "deleteDownloadInfo " + taskId);
        this.downloadInfos.remove(taskId);
    }

    @Override
    public QHDownloadResInfo findByInfo(QHDownloadResInfo info)
    {
        if (Logger.isDebug()) {
            Logger.checkMainThread("DownloadInfoMrg.java newDownloadInfo 5");
        }
        if (info != null)
        {
            // Looks the record up through Services.taskManager rather than this map, copies info
            // onto it and persists it. A null info or an unknown task returns null.
            QHDownloadResInfo stored = Services.taskManager.findById(info.taskId);
            if (stored != null) {
                // This is computed before copyFrom makes stored and info match. A change of
                // download type, URL or file name, compared without regard to case, forces a full
                // insert. A null stored URL or file name counts as unchanged.
                boolean bool = ((stored.downloadType != info.downloadType) || ((stored.downloadUrl != null) && (stored.downloadUrl.compareToIgnoreCase(info.downloadUrl) != 0)) || ((stored.fileName != null) && (stored.fileName.compareToIgnoreCase(info.fileName) != 0)));
                stored.copyFrom(info, false);
                saveDownloadInfo(stored, bool);
                DownloadShellInitializer.taskQueue.onDownloadChange(info);
                return stored;
            }
            if (Logger.isDebug()) {}
        }
        return null;
    }

    /**
     * Picks the database write. force inserts the row. Status 490 deletes the task and its file.
     * Status 190 or 192 inserts only while isPaused is false, and sets isPaused when a savedPath
     * exists, so later saves of that record skip the insert. Any other status updates the row.
     */
    private void saveDownloadInfo(QHDownloadResInfo info, boolean force) {
        if (force) {
            if (Logger.isDebug())
            {
                Logger.log("DownloadInfoMgr", "SaveDownloadInfo force true insert to db " + info.downloadType + " " + info.downloadUrl);
            }

            DownloadResDB.getInstance().insert(info);
        } else if (info.downloadStatus == 490) {
            DownloadResDB.getInstance().deleteTask(info.taskId, info.savedPath);
        } else if ((info.downloadStatus == 192) || (info.downloadStatus == 190)) {
            if (!info.isPaused) {
                if (!TextUtils.isEmpty(info.savedPath)) {
                    info.isPaused = true;
                }
                Logger.log("DownloadInfoMgr", "SaveDownloadInfo first time insert to db " + info.downloadType + " " + info.downloadUrl);

                DownloadResDB.getInstance().insert(info);
            }
        } else {
            Logger.log("DownloadInfoMgr", "DownloadResDB.getInstance().updateDownloadInfo " + info.downloadStatus + " " + info.taskId);

            Logger.log("DownloadInfoMgr", "SaveDownloadInfo update to db " + info.downloadType + " " + info.downloadUrl);

            DownloadResDB.getInstance().update(info);
        }
    }

    private void loadDatabaseInBackground()
    {
        // loadAll runs on the plugin executor so that the database read stays off the main thread.
        DownloadShellInitializer.pluginRegistry.executor.execute(new Runnable() {
            public void run() {
                DownloadResDB.getInstance().loadAll(DownloadShellInitializer.serviceConfig);
            }
        });

    }

    // Drops records of this app's own update once that version is installed
    private void delSelfUpdateRecords(Map<String, QHDownloadResInfo> infos)
    {
        // Matches are collected first and removed after the scan, because removing from the map
        // inside the for-each loop would throw ConcurrentModificationException.
        List<QHDownloadResInfo> records = new ArrayList();
        for (Map.Entry<String, QHDownloadResInfo> entry : infos.entrySet())
        {
            QHDownloadResInfo value = entry.getValue();
            if ((value != null) && (!TextUtils.isEmpty(value.resId))
                    && (value.resId.equalsIgnoreCase(ProductConstants.SELF_PACKAGE)))
            {
                Logger.log("DownloadInfoMgr", "delSelfUpdateRecord x 1");
                try {
                    if (LocalApkMgr.getInstance().isInstalledAtLeast(AppContextHolder.getContext(), ProductConstants.SELF_PACKAGE, value.versionCode, true)) {
                        // Only taskId and savedPath are needed for the later removal, so a bare
                        // record carries just those two fields.
                        QHDownloadResInfo record = new QHDownloadResInfo();
                        record.taskId = value.taskId;
                        record.savedPath = value.savedPath;
                        records.add(record);
                    }
                } catch (NumberFormatException e) {
                    // A malformed versionCode is reported and its record is kept.
                    CrashReporter.getInstance().report((Throwable) e, " delSelfUpdateRecord ");
                    e.getStackTrace();
                }
            }
        }
        for (int i = 0; i < records.size(); i++)
        {
            infos.remove(records.get(i).taskId);
            Logger.log("DownloadInfoMgr", "delSelfUpdateRecord 2 " + records.get(i));
            DownloadResDB.getInstance().deleteTask(records.get(i).taskId, records.get(i).savedPath);
        }
        if (this.queried && Logger.isDebug()) {}
    }

    @Override
    public void onLoaded(HashMap<String, QHDownloadResInfo> loadedInfos)
    {
        Logger.checkMainThread("DownloadInfoMrg.java newDownloadInfo 6");
        // Records already in memory win over loaded ones with the same key, so records created
        // before the load finished are kept.
        mergeMap(loadedInfos);
        // Listeners are notified before self-update records are pruned, so their copy may still
        // contain them.
        notifyLoadListeners(this.downloadInfos);
        Logger.log("DownloadInfoMgr", "onLoadDbFinish " + this.downloadInfos.size());
        delSelfUpdateRecords(this.downloadInfos);
        DownloadShellInitializer.downloadHandler.enable();
        DownloadShellInitializer.downloadHandler.startTasks(true, this.downloadInfos, "onLoadDbFinish_normal");
        // From here on, onDataLoaded prunes at once and network changes restart tasks.
        dbLoaded = true;
        // With file logging on, the database file is copied into the log directory.
        if (Logger.isFileLogEnabled()) {
            backupDatabase();
        }
    }

    /**
     * Copies each loaded entry whose key is non-empty, whose value is non-null and whose key is
     * not already present. Null input leaves the map unchanged.
     */
    private void mergeMap(Map<String, QHDownloadResInfo> loadedInfos) {
        if ((loadedInfos != null) && (this.downloadInfos != null))
            for (Map.Entry entry : loadedInfos.entrySet())
                if (entry != null) {
                    String str = (String) entry.getKey();
                    QHDownloadResInfo downloadInfo = (QHDownloadResInfo) entry.getValue();
                    if ((!TextUtils.isEmpty(str)) && (!this.downloadInfos.containsKey(str)) && (downloadInfo != null)) {
                        this.downloadInfos.put(str, downloadInfo);
                    }
                }
    }

    private void notifyLoadListeners(HashMap<String, QHDownloadResInfo> infos) {
        // One copy is made per call and shared by all listeners, so later changes to downloadInfos
        // do not reach them.
        HashMap copy = new HashMap(infos);
        Iterator iterator = this.loadListeners.iterator();
        while (iterator.hasNext())
            ((DownloadInfoManager.LoadListener) iterator.next()).onDbLoaded(copy);
    }

    private void backupDatabase() {
        // Source is the app's download5.db. The destination keeps the same file name inside the
        // log directory.
        String dbSrc = AppContextHolder.getContext().getDatabasePath("download5.db").getAbsolutePath();
        String dbDst = Logger.getLogDir() + "/download5.db";
        FileUtils.copy(new File(dbSrc), new File(dbDst));
    }

    @Override
    public boolean installStatusChange(QHDownloadResInfo info, int status) {
        // Stores the new install status on the record and always returns false.
        info.setInstallStatus(status);

        return false;
    }

    /**
     * Called from onLoaded with a copy of the merged map.
     */
    public static abstract interface LoadListener {
        public abstract void onDbLoaded(HashMap<String, QHDownloadResInfo> infos);
    }
}
