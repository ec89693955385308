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

/**
 * Holds download records in memory, keyed by task id, merged with rows loaded from DownloadResDB.
 * Most accessors check that they run on the main thread.
 */
public class DownloadInfoManager
        implements DownloadResDB.LoadCallback, LocalApkMgr.PackageChangeListener,
        InstallStatusChangeListener, DownloadInfoStore,
        NetworkMonitor.NetworkListener
{
    private HashMap<String, QHDownloadResInfo> downloadInfos = new HashMap();
    /**
     * Static, so it is shared by all instances. It becomes true only at the end of onLoaded, after
     * the first download check.
     */
    private static boolean dbLoaded = false;
    private final ChangeDispatcher changeDispatcher;
    private final List<LoadListener> loadListeners = new ArrayList();
    private boolean queried = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ChangeListener
    {
        public abstract void onChanged(int paramInt, String paramString);
    }

    /**
     * Listeners are called synchronously, in list order. hasNoListeners records only whether the
     * latest dispatch found no listeners.
     */
    public class ChangeDispatcher
    {
        final List<DownloadInfoManager.ChangeListener> listeners = new ArrayList();
        private boolean hasNoListeners = false;

        /**
         * Codes sent by this class: 1 after a record is put in the map, 2 before one is removed.
         */
        public void dispatch(int paramInt, String paramString)
        {
            if (this.listeners.isEmpty())
            {
                this.hasNoListeners = true;
                return;
            }
            this.hasNoListeners = false;
            Iterator localIterator = this.listeners.iterator();
            while (localIterator.hasNext()) {
                ((DownloadInfoManager.ChangeListener) localIterator.next()).onChanged(paramInt, paramString);
            }
        }
    }

    boolean cleaningElderData = false;

    public DownloadInfoManager()
    {
        this.changeDispatcher = new DownloadInfoManager.ChangeDispatcher();
    }

    /**
     * If the DB load has already finished, cleanup runs now. Otherwise it runs 30 seconds later on
     * the main thread, without checking dbLoaded again.
     */
    @Override
    public void onDataLoaded()
    {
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
     * Runs at most once per instance, because cleaningElderData is never reset. For resType 1, a
     * record is deleted only when it is finished or overdue, its resId is non-empty, and the
     * installed version is at least the record's version. For other types, only being overdue
     * deletes it.
     */
    private void cleanElderData()
    {
        if (!this.cleaningElderData)
        {
            this.cleaningElderData = true;

            Iterator it = this.downloadInfos.entrySet().iterator();
            while (it.hasNext()) {

                Map.Entry<String, QHDownloadResInfo> entry = (Map.Entry) it.next();
                if (entry != null && entry.getValue() != null) {
                    QHDownloadResInfo downloadInfo = entry.getValue();
                    // A start time in the future was stored in milliseconds; bring it to seconds
                    if (TimeUtils.currentSeconds() - downloadInfo.startDownloadTime < 0L) {
                        // For example, a stored value of 1700000000000 becomes 1700000000.
                        downloadInfo.startDownloadTime /= 1000L;

                    }

                    Logger.log("DownloadInfoMgr", "deleteElderData " + downloadInfo.resName + " " + (downloadInfo.finishFlag == 1) + " " + (TimeUtils.currentSeconds() - downloadInfo.startDownloadTime > 15552000L));
                    // 15552000 seconds = 180 days
                    boolean overdue = TimeUtils.currentSeconds() - downloadInfo.startDownloadTime > 15552000L;
                    boolean flag = (downloadInfo.finishFlag == 1) || (overdue);
                    if (flag) {
                        if (downloadInfo.resType == 1) {
                            flag = false;
                            if (!TextUtils.isEmpty(downloadInfo.resId)) {
                                android.content.pm.PackageInfo pkgInfo =
                                        LocalApkMgr.getInstance().getInstalledPackageInfo(AppContextHolder.getContext(), downloadInfo.resId);
                                if (pkgInfo != null) {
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
                            flag = overdue;
                        }
                    } else {
                        flag = false;
                    }
                    if (flag) {
                        Logger.log("DownloadInfoMgr", "deleteElderData delete " + downloadInfo.resName + " " + (downloadInfo.finishFlag == 1) + " " + (TimeUtils.currentSeconds() - downloadInfo.startDownloadTime > 15552000L));
                        // Removing through the iterator keeps the traversal valid. The DB row and
                        // saved file are deleted as well.
                        it.remove();
                        DownloadResDB.getInstance().deleteTask(downloadInfo.taskId, downloadInfo.savedPath);
                    }
                }
            }
        }
    }

    @Override
    public void onUninstallDataLoaded() {}

    /**
     * Acts only for event codes 0 or 1 with a non-empty package name, and only when auto-delete is
     * enabled. Files are deleted on a worker thread, and map entries stay in place.
     */
    @Override
    public void onPackageChanged(int paramInt, Intent paramIntent, final PackageInfo packageInfo, String paramString) {
        Logger.checkMainThread("DownloadInfoMrg.java onPackageChanged");
        if ((!TextUtils.isEmpty(paramString)) && ((paramInt == 0) || (paramInt == 1)) && (RootSettings.isAutoDeleteApk()))
        {
            Iterator localIterator = this.downloadInfos.entrySet().iterator();
            while (localIterator.hasNext()) {
                final QHDownloadResInfo downloadInfo = (QHDownloadResInfo) ((Map.Entry) localIterator.next()).getValue();
                try {
                    Logger.log("DownloadInfoMgr", "onPackageChanged " + packageInfo.versionCode + " ");
                    // Integer.valueOf throws NumberFormatException for a null or non-numeric
                    // versionCode. It is caught per record, so the loop continues.
                    if ((packageInfo.versionCode == Integer.valueOf(downloadInfo.versionCode).intValue()) &&
                            (packageInfo.packageName.compareToIgnoreCase(paramString) == 0)) {
                        Logger.log("DownloadInfoMgr", "onPackageChanged delete file " + downloadInfo.savedPath);
                        ThreadUtils.execute(new Runnable() {
                            public void run() {
                                P2pEngine.deleteTaskFiles(downloadInfo.savedPath);
                            }
                        });
                    }
                } catch (NumberFormatException localNumberFormatException) {
                    localNumberFormatException.printStackTrace();
                }
            }
        }
    }

    /**
     * Listeners are registered before the DB is initialised. The executor must be non-null,
     * because the background load also runs on it.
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

    /**
     * Downloads are rechecked only once the DB has loaded. The check runs in the foreground or
     * background depending on whether an activity is visible. The offline refresh happens either
     * way.
     */
    @Override
    public void onNetworkChanged(boolean paramBoolean)
    {
        Logger.checkMainThread("DownloadInfoMrg.java onNetworkStatusChanged");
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
        // A read-only view, not a copy, so later changes to the map show through it.
        return Collections.unmodifiableMap(this.downloadInfos);
    }

    @Override
    public QHDownloadResInfo findById(String paramString)
    {
        Logger.checkMainThread("DownloadInfoMrg.java not main thread 2");
        if (!this.queried) {
            this.queried = true;

        }

        return (QHDownloadResInfo) this.downloadInfos.get(paramString);
    }

    // Returns the matching record with the highest version code
    @Override
    public QHDownloadResInfo findByPackage(String paramString)
    {
        QHDownloadResInfo result = null;
        Logger.checkMainThread("DownloadInfoMrg.java not main thread 3");
        if (!TextUtils.isEmpty(paramString))
        {
            int maxVersion = 0;
            for (Map.Entry<String, QHDownloadResInfo> entry : this.downloadInfos.entrySet())
            {
                QHDownloadResInfo value = entry.getValue();
                Logger.assertTrue(value != null);
                int version;
                if ((value != null) && (!TextUtils.isEmpty(value.resId)) && (value.resId.equalsIgnoreCase(paramString)))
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
                    // A non-matching entry carries the current best forward unchanged.
                    version = maxVersion;
                    value = result;
                }
                result = value;
                maxVersion = version;
            }
        }
        return result;
    }

    /**
     * Matches the record's url, ignoring case. It returns the first hit in HashMap iteration
     * order, or null if there is none.
     */
    @Override
    public QHDownloadResInfo findByUrl(String paramString)
    {
        Logger.checkMainThread("DownloadInfoMrg.java not main thread 3");
        QHDownloadResInfo value;
        for (Map.Entry<String, QHDownloadResInfo> entry : this.downloadInfos.entrySet())
        {
            value = entry.getValue();
            if ((value != null) && (!TextUtils.isEmpty(value.downloadUrl)) && (value.downloadUrl.equalsIgnoreCase(paramString))) {
                return value;
            }
        }
        value = null;
        return value;
    }

    @Override
    public QHDownloadResInfo findByIdAndUrl(String paramString1, String paramString2)
    {
        Logger.checkMainThread("DownloadInfoMrg.java not main thread 4");
        return (QHDownloadResInfo) this.downloadInfos.get(paramString1 + paramString2);
    }

    /**
     * Debug builds throw if this is called off the main thread. It always creates a record.
     * paramString must be non-null. The record's own stat parameters are appended only when their
     * "key=" is not already in paramString, ignoring case: "a=1" with {a:2, b:3} gives "a=1&b=3".
     */
    @Override
    public QHDownloadResInfo createOrFind(BaseResInfo paramBaseResInfo, String paramString)
    {
        if ((Logger.isDebug()) && (ThreadUtils.currentThreadId() != ThreadUtils.mainThreadId())) {
            throw new RuntimeException("请在主线程调用");
        }
        QHDownloadResInfo localQHDownloadResInfo = insertNewDownloadInfo(paramBaseResInfo);
        Iterator localIterator = ListUtils.parseParams(localQHDownloadResInfo.downloadStatUrlPara).entrySet().iterator();
        while (localIterator.hasNext())
        {
            Map.Entry localEntry = (Map.Entry) localIterator.next();
            if ((localEntry != null) && (!TextUtils.isEmpty((CharSequence) localEntry.getKey())) && (paramString.toLowerCase().indexOf(((String) localEntry.getKey() + "=").toLowerCase()) == -1)) {
                paramString = paramString + "&" + (String) localEntry.getKey() + "=" + (localEntry.getValue() != null ? (String) localEntry.getValue() : "");
            }
        }
        localQHDownloadResInfo.downloadStatUrlPara = paramString;
        DownloadStatParams.reportInvalidParam(localQHDownloadResInfo);
        return localQHDownloadResInfo;
    }

    /**
     * Also creates a record through insertNewDownloadInfo. In debug builds it checks that resType
     * 1 records have apk type 5.
     */
    @Override
    public QHDownloadResInfo findByBaseInfo(BaseResInfo paramBaseResInfo) {
        QHDownloadResInfo localQHDownloadResInfo = insertNewDownloadInfo(paramBaseResInfo);
        if ((Logger.isDebug()) && (localQHDownloadResInfo.resType == 1) && (localQHDownloadResInfo.getApkType() != 5))
            Logger.check(false, "");
        return localQHDownloadResInfo;
    }

    /**
     * The record is added to taskQueue even when it is not put in the map. It is dispatched with
     * code 1 only when it is put.
     */
    private QHDownloadResInfo insertNewDownloadInfo(BaseResInfo paramBaseResInfo) {
        Logger.checkMainThread("DownloadInfoMrg.java newDownloadInfo 3");
        Logger.assertTrue(!TextUtils.isEmpty(paramBaseResInfo.downloadUrl));
        QHDownloadResInfo localQHDownloadResInfo = new QHDownloadResInfo(paramBaseResInfo);
        if (localQHDownloadResInfo.startDownloadTime == 0L)
        {
            // Adds the current task count to now, in seconds. For example, with 3 tasks the start
            // time is now + 3.
            localQHDownloadResInfo.startDownloadTime = (TimeUtils.currentSeconds() + Services.taskManager.getAll().size());
        }
        DownloadShellInitializer.taskQueue.onDownloadChange(localQHDownloadResInfo);
        NumberParser.parseInt(localQHDownloadResInfo.versionCode);
        if (!this.downloadInfos.containsKey(localQHDownloadResInfo.taskId))
        {

            this.downloadInfos.put(localQHDownloadResInfo.taskId, localQHDownloadResInfo);
            this.changeDispatcher.dispatch(1, paramBaseResInfo.resPackageName);
        }
        return localQHDownloadResInfo;
    }

    /**
     * Listeners get code 2 before removal, so they still see the record. Removing an absent id
     * only logs.
     */
    @Override
    public void remove(String paramString) {
        Logger.checkMainThread("DownloadInfoMrg.java newDownloadInfo 4");
        if (this.downloadInfos.containsKey(paramString)) {
            this.changeDispatcher.dispatch(2, paramString);
        }
        Logger.log("DownloadInfoMgr", "deleteDownloadInfo " + paramString);
        this.downloadInfos.remove(paramString);
    }

    /**
     * Returns null when the argument is null or the task manager has no task with that id.
     * Otherwise the stored task takes the new values and is saved.
     */
    @Override
    public QHDownloadResInfo findByInfo(QHDownloadResInfo paramQHDownloadResInfo)
    {
        if (Logger.isDebug()) {
            Logger.checkMainThread("DownloadInfoMrg.java newDownloadInfo 5");
        }
        if (paramQHDownloadResInfo != null)
        {
            QHDownloadResInfo localQHDownloadResInfo = Services.taskManager.findById(paramQHDownloadResInfo.taskId);
            if (localQHDownloadResInfo != null) {
                // Computed before copyFrom overwrites the stored fields. A null stored url or
                // fileName skips that comparison.
                boolean bool = ((localQHDownloadResInfo.downloadType != paramQHDownloadResInfo.downloadType) || ((localQHDownloadResInfo.downloadUrl != null) && (localQHDownloadResInfo.downloadUrl.compareToIgnoreCase(paramQHDownloadResInfo.downloadUrl) != 0)) || ((localQHDownloadResInfo.fileName != null) && (localQHDownloadResInfo.fileName.compareToIgnoreCase(paramQHDownloadResInfo.fileName) != 0)));
                localQHDownloadResInfo.copyFrom(paramQHDownloadResInfo, false);
                saveDownloadInfo(localQHDownloadResInfo, bool);
                DownloadShellInitializer.taskQueue.onDownloadChange(paramQHDownloadResInfo);
                return localQHDownloadResInfo;
            }
            if (Logger.isDebug()) {}
        }
        return null;
    }

    /**
     * Forced saves insert. Status 490 deletes the row and file. Status 190 or 192 inserts only
     * while isPaused is false. isPaused is set only when savePath is non-empty, so a record
     * without a path is inserted again on each save. Any other status updates the row.
     */
    private void saveDownloadInfo(QHDownloadResInfo paramQHDownloadResInfo, boolean paramBoolean) {
        if (paramBoolean) {
            if (Logger.isDebug())
            {
                Logger.log("DownloadInfoMgr", "SaveDownloadInfo force true insert to db " + paramQHDownloadResInfo.downloadType + " " + paramQHDownloadResInfo.downloadUrl);
            }

            DownloadResDB.getInstance().insert(paramQHDownloadResInfo);
        } else if (paramQHDownloadResInfo.downloadStatus == 490) {
            DownloadResDB.getInstance().deleteTask(paramQHDownloadResInfo.taskId, paramQHDownloadResInfo.savedPath);
        } else if ((paramQHDownloadResInfo.downloadStatus == 192) || (paramQHDownloadResInfo.downloadStatus == 190)) {
            if (!paramQHDownloadResInfo.isPaused) {
                if (!TextUtils.isEmpty(paramQHDownloadResInfo.savedPath)) {
                    paramQHDownloadResInfo.isPaused = true;
                }
                Logger.log("DownloadInfoMgr", "SaveDownloadInfo first time insert to db " + paramQHDownloadResInfo.downloadType + " " + paramQHDownloadResInfo.downloadUrl);

                DownloadResDB.getInstance().insert(paramQHDownloadResInfo);
            }
        } else {
            Logger.log("DownloadInfoMgr", "DownloadResDB.getInstance().updateDownloadInfo " + paramQHDownloadResInfo.downloadStatus + " " + paramQHDownloadResInfo.taskId);

            Logger.log("DownloadInfoMgr", "SaveDownloadInfo update to db " + paramQHDownloadResInfo.downloadType + " " + paramQHDownloadResInfo.downloadUrl);

            DownloadResDB.getInstance().update(paramQHDownloadResInfo);
        }
    }

    /**
     * The result comes back through onLoaded, which expects the main thread.
     */
    private void loadDatabaseInBackground()
    {
        DownloadShellInitializer.pluginRegistry.executor.execute(new Runnable() {
            public void run() {
                DownloadResDB.getInstance().loadAll(DownloadShellInitializer.serviceConfig);
            }
        });

    }

    // Drops records of this app's own update once that version is installed
    private void delSelfUpdateRecords(Map<String, QHDownloadResInfo> paramMap)
    {
        // Matches are collected first and removed afterwards, because removing from the map inside
        // the for-each over entrySet would throw ConcurrentModificationException.
        List<QHDownloadResInfo> records = new ArrayList();
        for (Map.Entry<String, QHDownloadResInfo> entry : paramMap.entrySet())
        {
            QHDownloadResInfo value = entry.getValue();
            if ((value != null) && (!TextUtils.isEmpty(value.resId))
                    && (value.resId.equalsIgnoreCase(ProductConstants.SELF_PACKAGE)))
            {
                Logger.log("DownloadInfoMgr", "delSelfUpdateRecord x 1");
                try {
                    if (LocalApkMgr.getInstance().isInstalledAtLeast(AppContextHolder.getContext(), ProductConstants.SELF_PACKAGE, value.versionCode, true)) {
                        // The stub carries only taskId and savePath, which is all the removal
                        // below reads.
                        QHDownloadResInfo record = new QHDownloadResInfo();
                        record.taskId = value.taskId;
                        record.savedPath = value.savedPath;
                        records.add(record);
                    }
                } catch (NumberFormatException localNumberFormatException) {
                    // A non-numeric version is reported and the record is kept.
                    CrashReporter.getInstance().report((Throwable) localNumberFormatException, " delSelfUpdateRecord ");
                    localNumberFormatException.getStackTrace();
                }
            }
        }
        for (int i = 0; i < records.size(); i++)
        {
            paramMap.remove(records.get(i).taskId);
            Logger.log("DownloadInfoMgr", "delSelfUpdateRecord 2 " + records.get(i));
            DownloadResDB.getInstance().deleteTask(records.get(i).taskId, records.get(i).savedPath);
        }
        if (this.queried && Logger.isDebug()) {}
    }

    /**
     * Order matters. Load listeners get a snapshot before own-update records are dropped.
     * downloadHandler is initialised before its first check. dbLoaded is set last, so network
     * changes during loading trigger no check.
     */
    @Override
    public void onLoaded(HashMap<String, QHDownloadResInfo> paramHashMap)
    {
        Logger.checkMainThread("DownloadInfoMrg.java newDownloadInfo 6");
        mergeMap(paramHashMap);
        notifyLoadListeners(this.downloadInfos);
        Logger.log("DownloadInfoMgr", "onLoadDbFinish " + this.downloadInfos.size());
        delSelfUpdateRecords(this.downloadInfos);
        DownloadShellInitializer.downloadHandler.enable();
        DownloadShellInitializer.downloadHandler.startTasks(true, this.downloadInfos, "onLoadDbFinish_normal");
        dbLoaded = true;
        if (Logger.isFileLogEnabled()) {
            backupDatabase();
        }
    }

    /**
     * Entries already in memory win over DB rows with the same key. Empty keys and null values are
     * skipped.
     */
    private void mergeMap(Map<String, QHDownloadResInfo> paramMap) {
        if ((paramMap != null) && (this.downloadInfos != null))
            for (Map.Entry localEntry : paramMap.entrySet())
                if (localEntry != null) {
                    String str = (String) localEntry.getKey();
                    QHDownloadResInfo localQHDownloadResInfo = (QHDownloadResInfo) localEntry.getValue();
                    if ((!TextUtils.isEmpty(str)) && (!this.downloadInfos.containsKey(str)) && (localQHDownloadResInfo != null)) {
                        this.downloadInfos.put(str, localQHDownloadResInfo);
                    }
                }
    }

    private void notifyLoadListeners(HashMap<String, QHDownloadResInfo> paramHashMap) {
        // Listeners get a shallow copy, so adding or removing keys does not touch the manager's
        // map.
        HashMap localHashMap = new HashMap(paramHashMap);
        Iterator localIterator = this.loadListeners.iterator();
        while (localIterator.hasNext())
            ((DownloadInfoManager.LoadListener) localIterator.next()).onDbLoaded(localHashMap);
    }

    private void backupDatabase() {
        String dbSrc = AppContextHolder.getContext().getDatabasePath("download5.db").getAbsolutePath();
        String dbDst = Logger.getLogDir() + "/download5.db";
        FileUtils.copy(new File(dbSrc), new File(dbDst));
    }

    @Override
    public boolean installStatusChange(QHDownloadResInfo paramQHDownloadResInfo, int paramInt) {
        // Only stores the status, and always returns false.
        paramQHDownloadResInfo.setInstallStatus(paramInt);

        return false;
    }

    public static abstract interface LoadListener {
        public abstract void onDbLoaded(HashMap<String, QHDownloadResInfo> paramHashMap);
    }
}
