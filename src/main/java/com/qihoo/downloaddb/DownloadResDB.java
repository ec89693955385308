/*
 * Keeps a SQLite-backed table of download tasks in step with QHDownloadResInfo records through one
 * shared instance. loadAll reads every row on the caller's thread, repairs progress from files on
 * disk, drops invalid and superseded tasks, and posts the remaining map, keyed by taskId, to a
 * LoadCallback on the main thread. insert, update and deleteTask pass their database work to the
 * TaskExecutor given to init, so init must run before them. Rows are matched on the id column of
 * DownloadSchema, which holds taskId.
 */
package com.qihoo.downloaddb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.downloader.core.DownloadFileChecker;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.download.provider.DownloadDao;
import com.qihoo.pendingid.PendingIdStore;
import com.qihoo.p2p.P2pEngine;
import com.qihoo.productdatainfo.base.UrlFilter;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.ApkUtils2;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.ListUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.NumberParser;
import com.qihoo.utils.TimeUtils;
import com.qihoo.utils.crash.CrashReporter;
import com.qihoo.utils.thread.TaskExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadResDB {
    /**
     * Created when the class loads; the private constructor makes this the only instance, so all
     * callers share its executor, handler and DAO.
     */
    private static final DownloadResDB sInstance = new DownloadResDB();

    public static DownloadResDB getInstance() {
        return sInstance;
    }

    private Context context;
    /**
     * Set only by init; every write and deletion, including those loadAll queues, runs here, so
     * using them before init fails on a null executor.
     */
    private TaskExecutor executor;
    private int updateCounter = 0;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    DownloadDao provider = new DownloadDao();

    private DownloadResDB() {
    }

    public void init(Context context, TaskExecutor executor) {
        this.context = context;
        this.executor = executor;
    }

    /**
     * Blocks the calling thread for the query and file checks; only the callback moves to the main
     * thread, and rejected rows are removed afterwards on the executor.
     */
    public void loadAll(final LoadCallback callback) {
        Logger.debug("DownloadResDB", "loadAll begin", new RuntimeException());
        provider.prepare();
        List<String> killedIds = PendingIdStore.getAll();
        int originKilledSize = killedIds.size();
        HashMap<String, QHDownloadResInfo> map = new HashMap<String, QHDownloadResInfo>();
        // Deletions wait here until the cursor is closed; keying by taskId means a repeated id is
        // deleted once, with the last path stored.
        final HashMap<String, String> deletedIds=new HashMap<String, String>();
        Cursor c = null;
        try {
            c = provider.query(null, null, null, null);
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    QHDownloadResInfo bean = QHDownloadResInfo.fromCursor(c);
                    // 文件存在且通过校验则视为已下载完成
                    if(FileUtils.exists(bean.savedPath) && DownloadFileChecker.simpleCheck(bean.savedPath, bean.totalBytes)){
                        bean.downloadStatus = 200;
                        bean.currentBytes = bean.totalBytes;
                    }
                    // Progress of an unfinished task comes from savedPath + ".temp": with
                    // totalBytes 100, a 150-byte temp file is too large, so the task files are
                    // deleted and currentBytes becomes 0; a 40-byte file with stored currentBytes
                    // 0 sets it to 40, and a nonzero stored value is kept.
                    if(bean.downloadStatus != 200 && !TextUtils.isEmpty(bean.savedPath)){
                        long realSize = FileUtils.length(bean.savedPath + ".temp");
                        if(realSize > bean.totalBytes){
                            P2pEngine.deleteTaskFiles(bean.savedPath);
                            bean.currentBytes = 0;
                        }else if(bean.currentBytes == 0){
                            bean.currentBytes = realSize;
                        }
                    }
                    Logger.info("DownloadResDB", "loadAll " + bean.resName + " " + bean.savedPath);
                    // Statuses 190, 191 and 192 become 193 with pausedByUser cleared, so no loaded
                    // row keeps any of those three values.
                    if(bean.downloadStatus == 192 || bean.downloadStatus == 190 || bean.downloadStatus == 191){
                        bean.downloadStatus = 193;
                        bean.setPausedByUser(0);
                    }
                    // 需要校验md5的文件而目前md5是空则以非法任务处理
                    if(bean.needCheckAfterDownload != 0 && TextUtils.isEmpty(bean.md5) && TextUtils.isEmpty(bean.signMd5)){
                        // A debug build aborts the whole load; a release build queues the task for
                        // deletion but, unlike the branch below, leaves its id in killedIds.
                        Logger.error("DownloadResDB", "loadAll md5 invalid");
                        if(Logger.isDebug()){
                            throw new RuntimeException("downloadresdb.java loadall md5 null " + bean.resName, new RuntimeException());
                        }else{
                            deletedIds.put(bean.taskId, bean.savedPath);
                        }
                        // Advancing before continue is required, or the loop would rebuild the
                        // same row forever.
                        c.moveToNext();
                        continue;
                    }
                    if (!isValidTask(bean, killedIds)) {
                        Logger.error("DownloadResDB", "loadAll downloadUrl invalid " + bean.resName + " " + bean.savedPath + " " + bean.downloadUrl);
                        deletedIds.put(bean.taskId, bean.savedPath);
                        // Removing the id makes the size check after the loop save the shorter
                        // list to PendingIdStore.
                        killedIds.remove(bean.taskId);
                        c.moveToNext();
                        continue;
                    }
                    Logger.info("DownloadResDB", "loadAll " + map.size() + " mTotalBytes: " + bean.totalBytes + " mCurrentBytes: " + bean.currentBytes + " mStatus: " + bean.downloadStatus + " id: " + bean.taskId + " " + bean.resId + " " + bean.resName);
                    bean.isPaused = true;
                    NumberParser.parseInt(bean.versionCode);
                    map.put(bean.taskId, bean);
                    c.moveToNext();
                }
            }
        }catch (SQLiteDatabaseCorruptException e){
            CrashReporter.getInstance().report(e, "DownloadResDB.loadAll");
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        if (killedIds.size() != originKilledSize) {
            PendingIdStore.save(killedIds);
        }
        Logger.info("DownloadResDB", "loadAll end");
        for(Map.Entry<String, String> deletedId : deletedIds.entrySet()){
            deleteTask(deletedId.getKey(), deletedId.getValue());
        }
        final HashMap<String, QHDownloadResInfo> b = filterDuplicateTasks(map);
        // Posted even when nothing was read, so the callback gets an empty map rather than no
        // call.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoaded(b);
            }
        });
    }

    /**
     * Keeps one APK task (resType 1 with a resId) per resId, the one with the largest parsed
     * versionCode; on equal versions the first seen in map order wins the first pass. Example:
     * tasks A and B for resId "x" with versionCode "3" and "5" leave B, and A is removed from
     * table and disk through deleteTask. Other types, and resType 1 without resId, pass unchanged.
     */
    private HashMap<String, QHDownloadResInfo> filterDuplicateTasks(HashMap<String, QHDownloadResInfo> map) {
        HashMap<String, QHDownloadResInfo> apkTasks = new HashMap<String, QHDownloadResInfo>();
        for(Map.Entry<String, QHDownloadResInfo> task : map.entrySet()){
            if(task == null || task.getKey() == null || task.getValue() == null){
                continue;
            }
            if (!TextUtils.isEmpty(task.getValue().resId) && task.getValue().resType == 1){
                QHDownloadResInfo exitsInfo = apkTasks.get(task.getValue().resId);
                if(exitsInfo == null){
                    apkTasks.put(task.getValue().resId, task.getValue());
                }else{
                    if(NumberParser.parseInt(task.getValue().versionCode) > NumberParser.parseInt(exitsInfo.versionCode)){
                        // 保留版本号大的文件
                        apkTasks.put(task.getValue().resId, task.getValue());
                    }
                }
            }
        }
        HashMap<String, QHDownloadResInfo> b = new HashMap<String, QHDownloadResInfo>();
        for(Map.Entry<String, QHDownloadResInfo> task : map.entrySet()) {
            if (task == null || task.getKey() == null || task.getValue() == null) {
                continue;
            }
            if(task.getValue().resType == 1){
                if(!TextUtils.isEmpty(task.getValue().resId)) {
                    QHDownloadResInfo exitsInfo = apkTasks.get(task.getValue().resId);
                    // The second pass compares versions rather than identity, so a task whose
                    // versionCode equals the kept one's also stays.
                    if (exitsInfo == null || NumberParser.parseInt(exitsInfo.versionCode) != NumberParser.parseInt(task.getValue().versionCode)) {
                        deleteTask(task.getValue().taskId, task.getValue().savedPath);
                    } else {
                        b.put(task.getKey(), task.getValue());
                    }
                }else{
                    b.put(task.getKey(), task.getValue());
                }
            }else {
                b.put(task.getKey(), task.getValue());
            }
        }
        return b;
    }

    /**
     * isValidTask applies this to resType; for example a resType of 7 or 0 fails and the task is
     * rejected.
     */
    private boolean isKnownStatus(int status) {
        return status >= 1 && status <= 6 || status == 8 || status == 100;
    }

    private boolean isValidTask(QHDownloadResInfo bean, List<String> killedIds) {
        if (!TextUtils.isEmpty(bean.downloadUrl) && !TextUtils.isEmpty(bean.taskId)) {
            // Requires a valid version, a resId for resType 1, an unfiltered URL and a resType
            // accepted by isKnownStatus; failing any of these, or lacking a URL or taskId, returns
            // false.
            if (bean.hasValidVersion() && (bean.resType != 1 || !TextUtils.isEmpty(bean.resId)) && !UrlFilter.isFiltered(bean.downloadUrl) && isKnownStatus(bean.resType)) {
                // When isValidApk holds and the resId is empty or not installed, or the whole-APK
                // size is 0, the task is changed before rejection: whole-APK info cleared, status
                // set to -2 and the saved file deleted; loadAll then queues the row for deletion.
                if (bean.isValidApk() && (TextUtils.isEmpty(bean.resId) || !ApkUtils2.isInstalled(AppContextHolder.getContext(), bean.resId) || bean.getWholeApkSize() == 0)) {
                    Logger.info("DownloadResDB", "isValidTask " + bean.resId + " " + ApkUtils2.isInstalled(AppContextHolder.getContext(), bean.resId));
                    bean.clearWholeApkInfo();
                    bean.downloadStatus = -2;
                    FileUtils.delete(bean.savedPath);
                    return false;
                }
                // A killed task is rejected when control is positive or more than a day (24*60*60
                // seconds) has passed since startDownloadTime, which is kept in seconds.
                if (killedIds.contains(bean.taskId)) {
                    if (TimeUtils.currentSeconds() - bean.startDownloadTime < 0) {
                        // 开始时间晚于当前时间时按毫秒处理并缩小
                        bean.startDownloadTime = bean.startDownloadTime / 1000L;
                    }
                    boolean condition = (TimeUtils.currentSeconds() - bean.startDownloadTime > 24 * 60 * 60);
                    if (bean.control > 0 || (condition)) {
                        return false;
                    }
                }
                // Tasks from the manage_update or silent_update page pass only when resId is
                // installed; with curpage "manage_update" and an uninstalled resId, the method
                // falls through and returns false.
                String curpage = ListUtils.getParamValue(bean.downloadStatUrlPara, "curpage", "&");
                if (TextUtils.isEmpty(curpage) || (!curpage.equalsIgnoreCase("manage_update") && !curpage.equalsIgnoreCase("silent_update")) || ApkUtils2.isInstalled(AppContextHolder.getContext(), bean.resId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static ContentValues toContentValues(QHDownloadResInfo bean){
        return QHDownloadResInfo.toContentValues(bean);
    }
    private ContentValues toValues(QHDownloadResInfo bean) {
        return QHDownloadResInfo.toContentValues(bean);
    }

    /**
     * Does nothing when checkFlag is 0; otherwise the row is written later on the executor, not
     * before this returns.
     */
    public void insert(final QHDownloadResInfo info) {
        if (info.checkFlag == 0) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info("DownloadResDB", "insert " + info.taskId + " " + info.downloadStatus + " mTotalBytes: " + info.totalBytes + info.savedPath);
                ContentValues values= toContentValues(info);
                if (TextUtils.isEmpty(info.downloadUrl) && Logger.isDebug()){
                    throw new RuntimeException("downloadresdb.java insert downloadUrl null ", new RuntimeException());
                }else{
                    // SQLite and argument errors are printed and reported, and the row is simply
                    // not written.
                    try {
                        provider.insert(values);
                    }catch (SQLiteException e){
                        e.printStackTrace();
                        CrashReporter.getInstance().report(e);
                    }catch (IllegalArgumentException e){
                        e.printStackTrace();
                        CrashReporter.getInstance().report(e);
                    }
                }
            }
        });
    }

    /**
     * Skipped for checkFlag 0; the status is read when the runnable runs, so a change to info
     * before then decides whether and what is written.
     */
    public void update(final QHDownloadResInfo info) {
        if (info.checkFlag == 0) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (info.downloadStatus == 187 || info.downloadStatus == 490) {
                    return;
                }
                boolean needSave = true;
                // Rows with status 192 are not written by update, and 187 and 490 return earlier;
                // any other status overwrites the row whose id equals taskId.
                if(info.downloadStatus == 192){
                    updateCounter++;
                    if(updateCounter == 10){
                        updateCounter = 0;
                    }
                    needSave = false;
                }
                Logger.info("DownloadResDB", "updateDownloadInfo " + info.taskId + " " + info.downloadStatus + " " + info.totalBytes + " " + info.currentBytes + " " + info.savedPath + " " + info.resId + " " + info.versionCode + " " + needSave);
                if(needSave){
                    updateCounter = 0;
                    String where = String.format("%s = ?", DownloadSchema.DOWNLOAD_TASKID_COLUMN);
                    try {
                        provider.update(toValues(info), where, new String[]{info.taskId});
                    }catch (IllegalArgumentException e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Deletes the row and then the task files on the executor, so callers, including loadAll and
     * filterDuplicateTasks, return before either is gone.
     */
    public void deleteTask(final String id, final String path) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String where = String.format("%s = ?", DownloadSchema.DOWNLOAD_TASKID_COLUMN);
                provider.delete(where, new String[]{id});
                P2pEngine.deleteTaskFiles(path);
            }
        });
    }

    /**
     * Called once per completed loadAll, on the main thread, with the surviving tasks keyed by
     * taskId.
     */
    public interface LoadCallback{
        void onLoaded(HashMap<String, QHDownloadResInfo> b);
    }
}
