/*
 * Names the columns of the download table and builds the SQL that creates, reads, clears and drops
 * it. CREATE_SQL fills forty positional placeholders from the column constants, so each constant's
 * place in the argument list fixes its SQL type. DownloadResDB uses the id column in its update
 * and delete conditions.
 */
package com.qihoo.downloaddb;

public class DownloadSchema {
    /**
     * Primary key of the table, holding taskId; DownloadResDB's update and deleteTask match rows
     * with "id = ?" on this column.
     */
    public static final String DOWNLOAD_TASKID_COLUMN = "id";

    /**
     * Created as BIGINT, like the byte counts and start time, so sizes above the int range fit.
     */
    public static final String DOWNLOAD_BYTES_COLUMN = "size";

    public static final String DOWNLOAD_MD5_COLUMN = "md5";

    public static final String DOWNLOAD_URL_COLUMN = "downloadUrl";

    public static final String DOWNLOAD_PATH_COLUMN = "savedPath";

    /**
     * currentBytes and totalBytes are both BIGINT; loadAll compares a temp file's length with
     * totalBytes and may copy that length into currentBytes.
     */
    public static final String DOWNLOAD_CURRENT_SIZE_COLUMN = "currentBytes";

    public static final String DOWNLOAD_TOTAL_SIZE_COLUMN = "totalBytes";

    /**
     * Stored as BIGINT; isValidTask treats it as seconds and divides it by 1000 when it lies ahead
     * of the current time.
     */
    public static final String DOWNLOAD_STARTTIME_COLUMN = "startDownloadTime";

    /**
     * isValidTask rejects a killed task whose control is above 0.
     */
    public static final String DOWNLOAD_CONTROL_COLUMN = "control";

    /**
     * INTEGER column; loadAll rewrites some stored values on reading, so a stored status is not
     * always what reaches callers.
     */
    public static final String DOWNLOAD_STATUS_COLUMN = "downloadStatus";

    public static final String DOWNLOAD_MIMETYPE_COLUMN = "mimeType";

    public static final String DOWNLOAD_RES_ID_COLUMN = "resId";

    public static final String DOWNLOAD_RES_NAME_COLUMN = "name";

    public static final String DOWNLOAD_RES_TYPE_COLUMN = "resType";

    public static final String DOWNLOAD_SIGNMD5_COLUMN = "signmd5";

    public static final String DOWNLOAD_VERSION_COLUMN = "version";

    /**
     * Created as TEXT; the loading code parses it with NumberParser to compare versions of the
     * same resId.
     */
    public static final String DOWNLOAD_VERSION_CODE_COLUMN = "versionCode";

    public static final String DOWNLOAD_P2PURL_COLUMN = "p2pDownloadUrl";

    public static final String DOWNLOAD_DESURL_COLUMN = "desDownloadUrl";
    public static final String PRODUCT_LOGO_URL_COLUMN = "logoUrl";
    public static final String PRODUCT_LARGE_LOGO_URL_COLUMN = "largelogoUrl";

    public static final String ONLY_TO_DATA_COLUMN = "onlyToDataDir";
    public static final String AUTO_INSTALL_COLUMN = "autoInstall";
    public static final String ONLY_SILENT_INSTALL_COLUMN = "onlySilentInstall";
    public static final String NOT_VISIBLE_COLUMN = "notVisible";
    /**
     * INTEGER flag; loadAll rejects a row with a nonzero value when both md5 and signmd5 are
     * empty.
     */
    public static final String NEED_CHECK_AFTER_DOWNLOAD_COLUMN = "needCheckAfterDownload";

    public static final String IS_UPDATE_SILENT_TASK_COLUMN = "isUpdateSilentTask";
    public static final String IS_HISTORY_INSTALL_COLUMN = "isHistoryInstall";
    public static final String DOWNLOAD_TASK_TYPE_COLUMN = "taskType";

    public static final String DOWNLOAD_FROM_COLUMN = "downloadFrom";


    public static final String DOWNLOAD_ENCODE_TYPE_COLUMN = "encodeType";

    public static final String DOWNLOAD_WHOLE_APK_MD5_COLUMN = "wholeApkMd5";
    public static final String DOWNLOAD_WHOLE_APK_SIZE_COLUMN = "wholeApkSize";
    public static final String DOWNLOAD_WHOLE_APK_URL_COLUMN = "wholeApkUrl";

    /**
     * Read by isValidTask as an "&"-separated parameter string to find curpage.
     */
    public static final String DOWNLOAD_STAT_URL_PARA_COLUMN = "downloadStatUrlPara";

    public static final String DOWNLOAD_EXTRA_COLUMN = "extra";

    public static final String DOWNLOAD_EXTRA1_COLUMN = "extra1";

    public static final String DOWNLOAD_EXTRA2_COLUMN = "extra2";
    public static final String DOWNLOAD_EXTRA3_COLUMN = "extra3";

    public static final String DOWNLOAD_DATA_COLUMN = "data";

    /**
     * Both statements act on every row of the download table, with no WHERE clause.
     */
    public static String SELECT_ALL_SQL = "select * from download";
    public static String DELETE_ALL_SQL = "delete from download ";

    /**
     * Positional %n$s placeholders let the template list types in the same order as the arguments
     * below; adding a column means adding both a placeholder with its type and an argument at the
     * same position. IF NOT EXISTS leaves an existing table as it is, so editing this string does
     * not change tables already created.
     */
    public static final String CREATE_SQL = String.format("CREATE TABLE IF NOT EXISTS " +
                    "download(%1$s TEXT PRIMARY KEY, " +
                    "%2$s BIGINT, " +
                    "%3$s TEXT, " +
                    "%4$s TEXT, " +
                    "%5$s TEXT, " +
                    "%6$s BIGINT, " +
                    "%7$s BIGINT, " +
                    "%8$s BIGINT, " +
                    "%9$s INTEGER, " +
                    "%10$s INTEGER, " +
                    "%11$s TEXT, " +
                    "%12$s TEXT, " +
                    "%13$s TEXT, " +
                    "%14$s INTEGER, " +
                    "%15$s TEXT," +
                    "%16$s TEXT," +
                    "%17$s TEXT, " +
                    "%18$s TEXT," +
                    "%19$s TEXT, " +
                    "%20$s TEXT, " +
                    "%21$s TEXT," +
                    "%22$s INTEGER, " +
                    "%23$s INTEGER, " +
                    "%24$s INTEGER, " +
                    "%25$s INTEGER, " +
                    "%26$s INTEGER," +
                    "%27$s INTEGER," +
                    "%28$s INTEGER, " +
                    "%29$s INTEGER, " +
                    "%30$s TEXT, " +
                    "%31$s TEXT, " +
                    "%32$s TEXT," +
                    "%33$s BIGINT," +
                    "%34$s TEXT," +
                    "%35$s TEXT," +
                    "%36$s TEXT, " +
                    "%37$s TEXT," +
                    "%38$s TEXT," +
                    "%39$s TEXT," +
                    "%40$s TEXT);" ,
            DOWNLOAD_TASKID_COLUMN,
            DOWNLOAD_BYTES_COLUMN,
            DOWNLOAD_MD5_COLUMN,
            DOWNLOAD_URL_COLUMN,
            DOWNLOAD_PATH_COLUMN,
            DOWNLOAD_CURRENT_SIZE_COLUMN,
            DOWNLOAD_TOTAL_SIZE_COLUMN,
            DOWNLOAD_STARTTIME_COLUMN,
            DOWNLOAD_CONTROL_COLUMN,
            DOWNLOAD_STATUS_COLUMN,
            DOWNLOAD_MIMETYPE_COLUMN,
            DOWNLOAD_RES_ID_COLUMN,
            DOWNLOAD_RES_NAME_COLUMN,
            DOWNLOAD_RES_TYPE_COLUMN,
            DOWNLOAD_SIGNMD5_COLUMN,
            DOWNLOAD_VERSION_COLUMN,
            DOWNLOAD_VERSION_CODE_COLUMN,
            DOWNLOAD_P2PURL_COLUMN,
            DOWNLOAD_DESURL_COLUMN,
            PRODUCT_LOGO_URL_COLUMN,
            PRODUCT_LARGE_LOGO_URL_COLUMN,
            ONLY_TO_DATA_COLUMN,
            AUTO_INSTALL_COLUMN,
            ONLY_SILENT_INSTALL_COLUMN,
            NOT_VISIBLE_COLUMN,
            NEED_CHECK_AFTER_DOWNLOAD_COLUMN,
            IS_UPDATE_SILENT_TASK_COLUMN,
            IS_HISTORY_INSTALL_COLUMN,
            DOWNLOAD_TASK_TYPE_COLUMN,
            DOWNLOAD_FROM_COLUMN,
            DOWNLOAD_ENCODE_TYPE_COLUMN,
            DOWNLOAD_WHOLE_APK_MD5_COLUMN,
            DOWNLOAD_WHOLE_APK_SIZE_COLUMN,
            DOWNLOAD_WHOLE_APK_URL_COLUMN,
            DOWNLOAD_STAT_URL_PARA_COLUMN,
            DOWNLOAD_EXTRA_COLUMN,
            DOWNLOAD_EXTRA1_COLUMN,
            DOWNLOAD_EXTRA2_COLUMN,
            DOWNLOAD_EXTRA3_COLUMN,
            DOWNLOAD_DATA_COLUMN
            );

    /**
     * Removes the table with all its rows; CREATE_SQL would then build it afresh.
     */
    public static String DROP_SQL = "DROP TABLE IF EXISTS download ";
}
