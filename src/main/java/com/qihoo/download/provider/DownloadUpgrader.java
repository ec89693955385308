/*
 * Moves download records from an older database file into the current "download" table during a
 * schema upgrade, and writes some of them to a JSON file instead. onUpgrade starts the migration
 * only when oldVersion is 0. upgrade3xDb reads every row of six old tables in one transaction and
 * merges rows that share an mid into a single _3xQHDownloadData through parseCursor. It then
 * closes the old database and decides, inside a transaction on the new database, whether each
 * merged record goes into the JSON export list (buildExportJson), into the new table (needsExport)
 * or nowhere. The old database file is deleted only after that transaction ends without an
 * exception.
 */
package com.qihoo.download.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.qihoo.download.base.DownloadStatus;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloaddb.DownloadResDB;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.ApkUtils2;
import com.qihoo.utils.CursorUtils;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.StorageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* package */class DownloadUpgrader {
    /**
     * Shared instance; it holds only constants, and each upgrade keeps its data in locals.
     */
    private static final DownloadUpgrader INSTANCE = new DownloadUpgrader();

    /**
     * marketId that routes a record to the JSON export instead of the table; it is compared
     * case-insensitively.
     */
    private final String defaultMarketId = "-2";
    private final long defaultStatus = 0x80;

    public static DownloadUpgrader getInstance() {
        return INSTANCE;
    }

    /**
     * Only oldVersion 0 migrates data; 1 only logs, any other value does nothing, and newVersion
     * is not used.
     */
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Logger.debug("DownloadProvider", "upgrade " + oldVersion + " " + newVersion + " " + db.getPath());
        if (oldVersion == 0) {
            upgrade3xDb(db);

        } else if (oldVersion == 1) {
            Logger.debug("DownloadProvider", "upgrade do nothing");
        }
    }


    /**
     * 调试时备份旧版数据库文件，然后抽取数据，插入到新版表中，并输出导出文件
     * 
     * @param db
     */
    private void upgrade3xDb(SQLiteDatabase db) {
        String oldDbPath;
        File oldDBFile;
        // The same file name is used for the debug copy, the open below and the final delete, so
        // all three act on one file.
        oldDbPath = AppContextHolder.getContext().getDatabasePath("new_downloads.db").getPath();
        oldDBFile = new File(oldDbPath);

        // The debug backup is taken before the file is opened, so it holds the file as it was
        // before this run.
        if (Logger.isDebugEnabled()) {
            FileUtils.copyFile(oldDBFile, new File(StorageUtils.getRootDir() + "/download_3x.db"));
        }

        // If the file is missing, an empty database is created; every table query then fails and
        // is caught, so nothing is migrated.
        SQLiteDatabase oldDb =
                AppContextHolder.getContext().openOrCreateDatabase("new_downloads.db", 0, null);
        if (null != oldDb) {
            // Each table's type becomes resType in parseCursor, and 1 (apps) is the only type that
            // keeps needCheckAfterDownload unforced; the array order decides which table's values
            // win when rows merge.
            TableSpec[] mTables = new TableSpec[] {
                    new TableSpec("downloads", 0), new TableSpec("downloadsapp", 1),
                    new TableSpec("downloadsring", 2), new TableSpec("downloadswallpaper", 3),
                    new TableSpec("downloadsbook", 4), new TableSpec("downloadsvideo", 5)
            };
            // Keyed by mid, so a download listed in several tables ends up as one record.
            HashMap<Integer, _3xQHDownloadData> arrayList = new HashMap<Integer, _3xQHDownloadData>();
            try {

                oldDb.beginTransaction();
                for (TableSpec table : mTables) {
                    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                    qb.setTables(table.tableName);
                    Logger.debug("DownloadProvider", "upgrade3xDbTo5x open db begin " + table.tableName);
                    // 读所有表中旧数据
                    Cursor c = null;
                    // A missing table throws SQLiteException, leaving c null so that the table is
                    // skipped.
                    try {
                        c = qb.query(oldDb, null, null, null, null, null, null);
                    } catch (SQLiteException e) {
                        e.printStackTrace();
                    }
                    if (c != null) {
                        if (c.moveToFirst()) {
                            while (!c.isAfterLast()) {
                                // A null result means the row had no usable mid; put stores the
                                // same object again when the mid was already present.
                                QueryResult queryResult = parseCursor(c, table.type, arrayList);
                                if (queryResult != null) {
                                    if (queryResult.data != null) {
                                        arrayList.put(queryResult.rowId, queryResult.data);
                                    }
                                }
                                c.moveToNext();
                            }
                        }
                        c.close();
                    }
                    Logger.debug("DownloadProvider", "upgrade3xDbTo5x open db end " + table.tableName);
                }

                // The finally block ends the transaction and closes the old database even on
                // failure, before anything is written to the new one.
                oldDb.setTransactionSuccessful();

            } finally {
                // 读完旧表尽快结束事务
                oldDb.endTransaction();
                oldDb.close();
            }

            Logger.debug("DownloadProvider", "upgrade3xDbTo5x close old db ");
            Logger.debug("DownloadProvider", "upgrade3xDbTo5x step 1 ");
            String path = StorageUtils.getRootDir() + "/HuajiaoAnswer/pcList_3.json";
            try {
                // 将数据插入新表
                JSONArray exportArrays = new JSONArray();
                // The inserts and the export-file write share this transaction; if replaceOrThrow
                // throws, nothing is committed and the exception also skips the old-file delete.
                db.beginTransaction();
                Iterator iter = arrayList.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    // A non-null object means marketId "-2" and a resId, and such a record never
                    // goes into the table, even when it is not valid.
                    JSONObject exportObj = buildExportJson((_3xQHDownloadData) entry.getValue());
                    if (exportObj != null) {
                        // valid is set only when the file or install check passed; other objects
                        // are dropped.
                        if (exportObj.optInt("valid") == 1) {
                            exportArrays.put(exportObj);
                        }
                    } else if (needsExport((_3xQHDownloadData) entry.getValue())) {
                        db.replaceOrThrow("download",
                                null,
                                DownloadResDB
                                        .toContentValues((_3xQHDownloadData) entry.getValue()));
                    }
                }

                // With nothing to export, any earlier export file is deleted so that stale data
                // isn't left behind.
                if (exportArrays.length() > 0) {
                    FileUtils.writeBytes(new File(path), exportArrays.toString().getBytes(), false);
                } else {
                    FileUtils.deleteFile(path);
                }

                db.setTransactionSuccessful();
                Logger.debug("DownloadProvider", "upgrade3xDbTo5x step 2 ");
            } finally {
                db.endTransaction();
            }
            FileUtils.deleteFile(oldDbPath);
        }
    }

    /**
     * 只导出marketId为-2且文件完整存在或apk已安装的
     * 
     * @param info
     * @return
     */
    private JSONObject buildExportJson(_3xQHDownloadData info) {
        // Returns null for records that are not "-2" candidates, and otherwise a non-null object
        // that stays empty unless the checks below pass.
        JSONObject exportObj = null;
        if (info == null || TextUtils.isEmpty(info.marketId)
                || !info.marketId.equalsIgnoreCase(defaultMarketId) || TextUtils.isEmpty(info.resId)) {
            return exportObj;
        }
        exportObj = new JSONObject();
        // resType is derived again from the saved path, overriding the table type: no path plus a
        // resId starting with "com." means an app (1).
        if (TextUtils.isEmpty(info.savedPath) && !TextUtils.isEmpty(info.resId)
                && info.resId.startsWith("com.")) {
            info.resType = 1;
        } else if (!TextUtils.isEmpty(info.savedPath)) {
            String pathLowerCase = info.savedPath.toLowerCase();
            // Directories are checked in this order and the first match decides, e.g. a path
            // containing both the video and the book directory gets 5.
            if (pathLowerCase.contains(DownloadStatus.MUSIC_DIR.toLowerCase())) {
                info.resType = 6;
            } else if (pathLowerCase.contains(DownloadStatus.VIDEO_DIR.toLowerCase())
                    || pathLowerCase.contains(DownloadStatus.VIDEO_DIR_2.toLowerCase())) {
                info.resType = 5;
            } else if (pathLowerCase.contains(DownloadStatus.WALLPAPER_DIR.toLowerCase())) {
                info.resType = 3;
            } else if (pathLowerCase.contains(DownloadStatus.BOOK_DIR.toLowerCase())
                    || pathLowerCase.contains(DownloadStatus.BOOK_DIR_2.toLowerCase())
                    || pathLowerCase.contains(DownloadStatus.BOOK_DIR_3.toLowerCase())) {
                info.resType = 4;
            } else if (pathLowerCase.contains(DownloadStatus.MUSIC_DIR.toLowerCase())
                    || info.savedPath.toLowerCase().contains(DownloadStatus.RING_DIR.toLowerCase())) {
                info.resType = 2;
            } else {
                Logger.assertTrue(false);
            }
        } else {
            Logger.assertTrue(false);
        }
        try {
            // If no directory matched, resType keeps the table type from parseCursor; a record
            // from the "downloads" table (0) then gets an empty object.
            if (info.resType > 0) {
                // 文件存在且大小一致，或apk已安装的才需要导出
                if ((!TextUtils.isEmpty(info.savedPath)
                        && FileUtils.isFileExist(info.savedPath)
                        && FileUtils.getFileLength(info.savedPath) == info.size)
                        || (info.resType == 1 && ApkUtils2
                                .isInstalled(AppContextHolder.getContext(), info.resId))) {
                    exportObj.put("downloadFrom", info.downloadFrom);
                    exportObj.put("savePath", info.savedPath);
                    exportObj.put("resName", info.resName);
                    // In seconds, because parseCursor divides mCreateTime by 1000.
                    exportObj.put("firstDownloadTime", info.startDownloadTime);
                    exportObj.put("mResSize", info.size);
                    exportObj.put("resType", info.resType);
                    exportObj.put("resPackageName", info.resId);
                    exportObj.put("versionCode", info.versionCode);
                    exportObj.put("versionName", info.version);
                    exportObj.put("valid", 1);

                } else {
                    Logger.assertTrue(false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return exportObj;
    }

    /**
     * 取出旧数据库下载行一行的数据
     * 
     * @param cursor 定位在某一行，还没往下移
     * @param tableType downloads 0, apk 1, ring 2, wallpaper 3, book 4, video 5
     * @param hashMap
     * @return
     */
    private QueryResult parseCursor(Cursor cursor, int tableType,
            HashMap<Integer, _3xQHDownloadData> hashMap) {

        // Reads "mId" and falls back to "mid"; the row is dropped only when both give a negative
        // value.
        int mid = CursorUtils.getInt(cursor, "mId");
        if (mid < 0) {
            mid = CursorUtils.getInt(cursor, "mid");
            if (mid < 0) {
                Logger.debug("DownloadProvider", "queryData3X mid not valid");
                return null;
            }
        }
        // A record already built from an earlier table is reused, so this row only adds to it.
        _3xQHDownloadData data = hashMap.get(mid);
        if (data == null) {
            data = new _3xQHDownloadData();
        }

        QueryResult result = new QueryResult();
        result.rowId = mid;
        // Most fields are filled only while still empty or zero, so the first table in array order
        // with a value wins.
        if (TextUtils.isEmpty(data.marketId)) {
            data.marketId = CursorUtils.getString(cursor, "marketId");
        }

        if (data.size == 0) {
            data.size = CursorUtils.getLong(cursor, "size");
        }

        if (TextUtils.isEmpty(data.md5)) {
            data.md5 = CursorUtils.getString(cursor, "apkmd5");
        }

        if (TextUtils.isEmpty(data.downloadUrl)) {
            data.downloadUrl = CursorUtils.getString(cursor, "downloadPath");
        }

        if (TextUtils.isEmpty(data.savedPath)) {
            data.savedPath = CursorUtils.getString(cursor, "mSavedPath");
        }

        if (data.currentBytes == 0) {
            data.currentBytes = CursorUtils.getLong(cursor, "mCurrentBytes");
        }

        if (data.totalBytes == 0) {
            data.totalBytes = CursorUtils.getLong(cursor, "mTotalBytes");
        }

        if (data.startDownloadTime == 0) {
            // Milliseconds become seconds, e.g. 1500000000123 becomes 1500000000.
            data.startDownloadTime = CursorUtils.getLong(cursor, "mCreateTime") / 1000;
        }

        // Status is taken from the row only while it still equals -2.
        if (-2 == data.downloadStatus) {
            data.downloadStatus = CursorUtils.getInt(cursor, "mDownloadStatus");
        }

        if (TextUtils.isEmpty(data.resId)) {
            data.resId = CursorUtils.getString(cursor, "resId");
        }

        if (TextUtils.isEmpty(data.resName)) {
            data.resName = CursorUtils.getString(cursor, "name");
        }

        // Overwritten on every row, so the last table containing this mid decides, e.g. a mid in
        // "downloads" and "downloadsapp" ends with 1.
        data.resType = tableType;

        if (TextUtils.isEmpty(data.signMd5)) {
            data.signMd5 = CursorUtils.getString(cursor, "md5h");
        }

        if (TextUtils.isEmpty(data.version)) {
            data.version = CursorUtils.getString(cursor, "version");
        }

        if (TextUtils.isEmpty(data.versionCode)) {
            data.versionCode = CursorUtils.getString(cursor, "versioncode");
        }

        // Reset on every row rather than taken from the old columns.
        data.cookies = "";
        
        data.userAgent = "";

        if (TextUtils.isEmpty(data.logoUrl)) {
            data.logoUrl = CursorUtils.getString(cursor, "largelogourl");
        }

        // iconPath is used only when largelogourl gave nothing.
        if (TextUtils.isEmpty(data.logoUrl)) {
            data.logoUrl = CursorUtils.getString(cursor, "iconPath");
        }
        // These flags are reset to -1 for every row; fillCpBookData and the tableType check below
        // may change them again.
        data.onlyToDataDir = -1;
        data.autoInstall = -1;
        data.onlySilentInstall = -1;
        data.bookFlag = -1;
        data.needCheckAfterDownload = -1;
        data.isUpdateSilentTask = -1;
        data.downloadFrom = "";
        data.encodeType = "";

        // Filled from the same apkmd5 column as md5.
        if (TextUtils.isEmpty(data.wholeApkMd5)) {
            data.wholeApkMd5 = CursorUtils.getString(cursor, "apkmd5");
        }

        // wholeApkSize and downloadId (further down) are overwritten on every row, so the last
        // table wins.
        data.wholeApkSize = CursorUtils.getLong(cursor, "wholeapksize");
        if (TextUtils.isEmpty(data.wholeApkUrl)) {
            data.wholeApkUrl = CursorUtils.getString(cursor, "wholeapkurl");
        }
        //统计相关参数
        data.downloadStatUrlPara = "";

        if (TextUtils.isEmpty(data.extras)) {
            data.extras = CursorUtils.getString(cursor, "mExtras");
        }
        if (TextUtils.isEmpty(data.entryExtras)) {
            data.entryExtras = CursorUtils.getString(cursor, "extra1");
        }
        if (TextUtils.isEmpty(data.action)) {
            data.action = CursorUtils.getString(cursor, "extra2");
        }

        if (TextUtils.isEmpty(data.extraJson)) {
            data.extraJson = CursorUtils.getString(cursor, "extra3");
        }


        data.downloadId = CursorUtils.getLong(cursor, "mDownloadId");

        // 额外json串
        parseExtraInfo(data.extraJson, data);

        fillCpBookData(data, cursor);

        // Only app-table rows keep -1 here, unless fillCpBookData already set 0.
        if (tableType != 1) {
            data.needCheckAfterDownload = 0;
        }
        result.data = data;
        return result;
    }

    /**
     * Rows whose categoryCode is "cpbook" become book records with their own taskId, download URL
     * and book extras; other rows get taskId resId + versionCode, e.g. "com.a" and "12" give
     * "com.a12".
     */
    private void fillCpBookData(_3xQHDownloadData info, Cursor cursor) {
        String categoryCode = CursorUtils.getString(cursor, "categoryCode");
        if ("cpbook".equals(categoryCode)) {
            String id = CursorUtils.getString(cursor, "id");
            // For these rows the marketId column carries the package name.
            String pkgName = CursorUtils.getString(cursor, "marketId");
            String json = CursorUtils.getString(cursor, "categoryBrief");
            // Overwritten without the empty check parseCursor uses.
            info.startDownloadTime = CursorUtils.getLong(cursor, "mCreateTime") / 1000;

            String chapterId = "";
            String cpName = "";
            String extra = "";
            try {
                // If categoryBrief does not parse, the exception is caught and the three values
                // stay "".
                JSONObject jsonObject = new JSONObject(json);
                chapterId = jsonObject.optString("cpbookchapter_id", "");
                cpName = jsonObject.optString("cpreader_name", "");
                extra = jsonObject.optString("cpbook_extra", "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            info.taskId = id + "_book_suffic";

            info.downloadUrl = info.resId;
            info.resType = 4;

            // 先把flag置都是小说
            info.bookFlag = 1;
            info.needCheckAfterDownload = 0;
            // 设置小说参数
            info.putExtraString("book_cpbook_Id", id);
            info.putExtraString("book_pkgName", pkgName);
            info.putExtraString("book_detailUrl", info.resId);
            info.putExtraString("book_entryClz", info.entryExtras);
            info.putExtraString("book_action", info.action);

            info.putExtraString("book_cpName", cpName);
            info.putExtraString("book_logoUrl", info.logoUrl);
            info.putExtraString("book_bookName", info.resName);
            info.putExtraString("book_chapterId", chapterId);
            info.putExtraString("book_extra", extra);
            // Seconds since the epoch, as a decimal string.
            info.putExtraString("book_lastmod", info.startDownloadTime + "");

        } else {
            info.taskId = info.resId + info.versionCode;
        }
    }

    /**
     * 判断是否为静默更新下载或推送下载的任务，是的话不导出
     * 
     * @param info
     * @return
     */
    private boolean isSilentOrPushDownload(_3xQHDownloadData info) {
        // If entryExtras does not parse as a JSON object, the exception is caught and the result
        // is false, even when the downloadId bit is set.
        boolean isSilent = false;
        try {
            JSONObject json = new JSONObject(info.entryExtras);
            // Bit 0x80 of downloadId, e.g. 0x81 counts as silent but 0x100 does not.
            if (json.optBoolean("startFromUpdateSilent", false)
                    || json.optBoolean("download_from_push", false)
                    || (0x80L & info.downloadId) != 0) {

                isSilent = true;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isSilent;
    }

    /**
     * An empty string leaves info unchanged; a positive "tasktype" forces status 200, and a
     * missing "from" gives "".
     */
    private void parseExtraInfo(String extra, QHDownloadResInfo info) {
        try {
            if (!TextUtils.isEmpty(extra)) {
                JSONObject json = new JSONObject(extra);
                info.downloadFrom = json.optString("from");
                if (json.optInt("tasktype", 0) > 0) {
                    info.downloadStatus = 200;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs the mid key with its merged record so that upgrade3xDb can store it in the map.
     */
    public class QueryResult {
        public int rowId;
        public _3xQHDownloadData data;
    }

    /**
     * Old table name with the resource type its rows are given.
     */
    public class TableSpec {
        public final String tableName;
        public final int type;

        TableSpec(String name, int t) {
            this.tableName = name;
            this.type = t;
        }
    }

    /**
     * True means the record is written to the new table; it needs a download URL, must pass
     * verifyApkDataWithLog and hasValidVersion, and must not end in ".3pk" or have resType 0.
     */
    private boolean needsExport(_3xQHDownloadData data) {
        boolean exportOK = false;
        if (!TextUtils.isEmpty(data.downloadUrl) && data.verifyApkDataWithLog(true) &&
                data.hasValidVersion()) {
            if (TextUtils.isEmpty(data.downloadUrl) || !data.downloadUrl.endsWith(".3pk")) {
                if (data.resType != 0) {
                    if (data.resType == 1) {
                        // An app with no logo URL is not migrated.
                        if (TextUtils.isEmpty(data.logoUrl)) {
                            return exportOK;
                        }
                        /*
                         * 无图标不升级；
                         * md5为空、md5为sign_md5_default_value、size为0的，
                         * 都要做下载后校验处理；
                         */
                        if (!TextUtils.isEmpty(data.md5) || !TextUtils.isEmpty(data.signMd5)) {
                            // Apps with the default sign marker, no md5 at all, or size 0 are
                            // accepted right away with needCheckAfterDownload 0, and skip the
                            // silent/push check.
                            if (data.signMd5.compareToIgnoreCase("sign_md5_default_value") != 0) {
                                if (0 == data.size) {
                                    data.needCheckAfterDownload = 0;
                                    return true;
                                } else {
                                    // An app with a size and a whole-apk URL is not migrated.
                                    if (!TextUtils.isEmpty(data.wholeApkUrl)) {
                                        // 整包任务不导出
                                        data.needCheckAfterDownload = 0;
                                        return exportOK;
                                    }
                                }
                            } else {
                                data.needCheckAfterDownload = 0;
                                return true;
                            }
                        } else {
                            data.needCheckAfterDownload = 0;
                            return true;
                        }
                    }
                    // Reached by non-app records and by apps with a size and no whole-apk URL;
                    // silent-update and push tasks are left out.
                    if (isSilentOrPushDownload(data)) {
                        return exportOK;
                    }
                    exportOK = true;
                }
            }
        }
        return exportOK;
    }

}
