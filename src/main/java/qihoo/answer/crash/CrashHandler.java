/*
 * Acts as the crash callback for CrashReporter. At startup it records install and boot data in
 * shared preferences. When a crash arrives it writes the report text to a LastCrash file, copies
 * it to external storage, and appends the JSON report to a Crash1.log array for later upload; both
 * files live in a CrashLog folder beside the app's files directory. onInit should run first,
 * because its background thread fills the install-path fields and the boot counter that
 * appendExtraInfo later adds to each report. uploadCrashes posts Crash1.log from a background
 * executor, and two AtomicBoolean flags stop crash handling and uploads from re-entering
 * themselves.
 */
package qihoo.answer.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volleypro.toolbox.VolleyHttpClient;
import com.huajiao.million.R;
import com.qihoo.appstore.downloadshell.DownloadShellInitializer;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.productdatainfo.base.UrlFilter;
import com.qihoo.productdatainfo.url.UrlBuilder;
import com.qihoo.utils.AndroidUtilsCompat;
import com.qihoo.utils.Logger;
import com.qihoo.utils.AppInfo;
import com.qihoo.utils.ApkUtils2;
import com.qihoo.utils.StorageUtils;
import com.qihoo.utils.SharedPrefsUtils;
import com.qihoo.utils.TimeUtils;
import com.qihoo.utils.ToastUtils;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.ChannelInfo;
import com.qihoo.utils.crash.CrashReporter;
import com.qihoo.utils.net.NetworkUtils;
import com.qihoo.utils.thread.BackgroundExecutors;
import com.qihoo.utils.thread.NamedThreadFactory;
import com.qihoo.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 崩溃日志管理
 *
 */
public class CrashHandler implements CrashReporter.CrashCallback {

    /**
     * Fixed path of the plain-text report for the most recent crash; writeCrashFile replaces it on
     * each write and archiveLastCrash copies it out.
     */
    public static String getLastCrashPath() {
        return new File(getCrashLogDir(), "LastCrash").getAbsolutePath();
    }

    /**
     * Crash1.log holds a JSON array of crash reports, appended to by appendCrashInfo and removed
     * by uploadCrashFile after a successful post.
     */
    public static String getCrash1LogPath() {
        return new File(getCrashLogDir(), "Crash1.log").getAbsolutePath();
    }

    /**
     * Resolves to a CrashLog folder in the parent of getFilesDir(), the app's private data
     * directory; callers create it with mkdirs before writing.
     */
    private static String getCrashLogDir() {
        return new File(AppContextHolder.getContext().getFilesDir().getParent(), "CrashLog").getAbsolutePath();
    }

    @Override
    public void onInit() {
        // Runs checkInstallTimes on its own max-priority thread so startup does not wait for it;
        // until that thread finishes, installPath and the related fields stay null or 0 in any
        // report built meanwhile.
        NamedThreadFactory.createThread("AppStoreCrashHandler", Thread.MAX_PRIORITY, new Runnable() {
            @Override
            public void run() {
                checkInstallTimes();
            }
        }).start();
    }

    /**
     * Shared-preferences file and keys that checkInstallTimes writes and appendExtraInfo reads
     * back.
     */
    private final String prefsName = "crash";
    public String firstInstallTimeKey = "firstInstallTime";
    public String lastInstallTimeKey = "lastInstallTime";
    public String bootCountKey = "bootCount";

    /**
     * Counts boots since the last install or update. When the package's lastUpdateTime is newer
     * than the stored value, the counter restarts and both install times are saved; the counter is
     * then incremented and stored. Example: stored lastInstallTime 1000, package reports 2000,
     * stored bootCount 7; the count resets to 0, 2000 is saved, and bootCount becomes 1. On the
     * next boot 2000 is not greater than 2000, so it becomes 2. If the package lookup fails,
     * nothing is recorded.
     */
    public void checkInstallTimes() {
        PackageInfo pi = null;
        try {
            pi = AppContextHolder.getContext().getPackageManager().getPackageInfo(AppContextHolder.getContext().getPackageName(), 0);
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(pi != null) {
            long bootCount = SharedPrefsUtils.getLong(prefsName, AppContextHolder.getContext(), bootCountKey, 0);
            long flastInstallTime = SharedPrefsUtils.getLong(prefsName, AppContextHolder.getContext(), lastInstallTimeKey, 0);
            if(pi.lastUpdateTime > flastInstallTime) {
                Logger.debug("AppStoreCrashHandler", "time lastInstallTime：" + flastInstallTime + " pi.lastUpdateTime： " + pi.lastUpdateTime + " " + AppInfo.getProcessName());
                bootCount = 0;
                flastInstallTime = pi.lastUpdateTime;
                SharedPrefsUtils.putLong(prefsName, AppContextHolder.getContext(), firstInstallTimeKey, pi.firstInstallTime);
                SharedPrefsUtils.putLong(prefsName, AppContextHolder.getContext(), lastInstallTimeKey, pi.lastUpdateTime);
            }
            bootCount = bootCount +  1;
            SharedPrefsUtils.putLong(prefsName, AppContextHolder.getContext(), bootCountKey, bootCount);
            Logger.debug("AppStoreCrashHandler", "time currentTime: " + TimeUtils.currentTimeMillis()
                    + " lastInstallTime：" + flastInstallTime
                    + " firstInstallTime： " + pi.firstInstallTime
                    + " bootCount：" + bootCount
                    + " " + pi.versionCode
                    + " " + AppInfo.getProcessName());

            // Captures the APK path, its modification time and the alternate install slot at boot,
            // so that a crash report can compare them with the values found at crash time.
            if(pi.applicationInfo != null && pi.applicationInfo.sourceDir != null) {
                // One-element arrays act as out-parameters for resolveOtherInstall.
                String[] otherInstall = new String[1];
                long[] otherInstallTime = new long[1];
                installPath = pi.applicationInfo.sourceDir;
                installPathTime = FileUtils.lastModified(installPath);
                resolveOtherInstall(installPath, otherInstall, otherInstallTime);
                otherInstallPath = otherInstall[0];
                otherInstallPathTime = otherInstallTime[0];
            }
        }
    }

    /**
     * Derives the sibling path by swapping a trailing -1 and -2 suffix. For example,
     * /data/app/pkg-1/base.apk gives /data/app/pkg-2/base.apk, and app-2.apk gives app-1.apk. The
     * suffix test uses the lowercased path, but the cut point is the first match in the original
     * string. Results go into slot 0 of the two arrays.
     */
    private void resolveOtherInstall(String strCurInstall, String[] strOtherInstall, long[] otherInstallTime) {
        Logger.assertTrue(strOtherInstall.length == 1 && otherInstallTime.length == 1);
        if(!TextUtils.isEmpty(strCurInstall)) {
            if(strCurInstall.toLowerCase().endsWith("-1/base.apk")) {
                strOtherInstall[0] = strCurInstall.substring(0, strCurInstall.indexOf("-1/base.apk")) + "-2/base.apk";
            } else if(strCurInstall.toLowerCase().endsWith("-2/base.apk")) {
                strOtherInstall[0] = strCurInstall.substring(0, strCurInstall.indexOf("-2/base.apk")) + "-1/base.apk";
            } else if(strCurInstall.toLowerCase().endsWith("-1.apk")) {
                strOtherInstall[0] = strCurInstall.substring(0, strCurInstall.indexOf("-1.apk")) + "-2.apk";
            } else if(strCurInstall.toLowerCase().endsWith("-2.apk")) {
                strOtherInstall[0] = strCurInstall.substring(0, strCurInstall.indexOf("-2.apk")) + "-1.apk";
            }

            // A sibling that is not on disk is reported as an empty string, and its time slot
            // keeps its prior value, which is 0 for fresh arrays.
            if(!TextUtils.isEmpty(strOtherInstall[0])) {
                if(FileUtils.exists(strOtherInstall[0])) {
                    otherInstallTime[0] = FileUtils.lastModified(strOtherInstall[0]);
                } else {
                    strOtherInstall[0] =  "";
                }
            }

            // A path with none of the four suffixes leaves the slot null; this step turns it into
            // an empty string. For empty input the method touches nothing, so the slot stays null.
            if(strOtherInstall[0] == null) {
                strOtherInstall[0] = "";
            }
        }
    }

    /**
     * Dispatches on crashCount. A count of 0 writes LastCrash, archives it and appends the JSON
     * report to Crash1.log. A count of 2 writes and archives only. A count of 1 enters only when
     * handlingCrash was clear, and then rewrites LastCrash in debug builds. Other counts skip the
     * file steps. Every path that enters ends with reportToTianye and clears the flag.
     */
    @Override
    public void handleExceptionInfo(Context ctx, String exceptionClassName, String crashReportContent, JSONObject report, boolean OOM, int crashCount) {
        // The log folder must exist before writeCrashFile or appendCrashInfo write into it.
        FileUtils.mkdirs(getCrashLogDir());

        Logger.debug("AppStoreCrashHandler", "handleExceptionInfo begin " + crashCount);

        CrashReporter.getInstance();
        // Because of short-circuit evaluation, getAndSet runs only for a count of 1. A second
        // count-1 crash that arrives while the first is still in progress is dropped, and other
        // counts always go ahead.
        if (crashCount != 1 || !handlingCrash.getAndSet(true)) {
            CrashReporter.getInstance();
            if (crashCount == 0) {
                String crash = getLastCrashPath();
                writeCrashFile(crash, exceptionClassName, crashReportContent);
                archiveLastCrash(crash, OOM);
            } else {
                CrashReporter.getInstance();
                if (crashCount == 2) {
                    String crash = getLastCrashPath();
                    writeCrashFile(crash, exceptionClassName, crashReportContent);
                    archiveLastCrash(crash, OOM);
                }
            }

            CrashReporter.getInstance();
            if (crashCount == 0) {
                Logger.debug("AppStoreCrashHandler", "handleExceptionInfo upload to old server " + crashCount + " ");
                appendCrashInfo(getCrash1LogPath(), report);
                Logger.debug("AppStoreCrashHandler", "handleExceptionInfo upload to old new " + crashCount + " ");
            }

            CrashReporter.getInstance();
            if (crashCount == 1 && Logger.isDebug()) {
                writeCrashFile(getLastCrashPath(), exceptionClassName, crashReportContent);
            }

            reportToTianye(report, false);
            Logger.debug("AppStoreCrashHandler", "handleExceptionInfo upload to tianye server " + crashCount +" ");

            // Cleared here so that a later count-1 crash can be handled.
            handlingCrash.set(false);
        }
    }

    /**
     * handlingCrash gates the handling of count-1 crashes; uploadingCrashes stops two
     * uploadCrashes tasks from posting the same file at once.
     */
    private AtomicBoolean handlingCrash = new AtomicBoolean(false);
    private AtomicBoolean uploadingCrashes = new AtomicBoolean(false);

    @Override
    public void notifyCrash() {
        // Shows the toast only when the process name matches the main process exactly, while
        // isMainProcess below compares without regard to case.
        if (UrlFilter.MAIN_PROCESS_NAME.equals(AppInfo.getProcessName())) {
            ToastUtils.show();
        }
    }

    @Override
    public boolean isMainProcess() {
        String app = AppInfo.getProcessName();
        boolean overrideNowCrashCount = UrlFilter.MAIN_PROCESS_NAME.equalsIgnoreCase(app);
        return overrideNowCrashCount;
    }

    @Override
    public boolean isCrashIgnored() {
        return false;
    }

    @Override
    public int getReportMode() {
        return 1;
    }

    @Override
    public AssetManager getAssets() {
        // Returns the app's AssetManager only if a known drawable loads through the same
        // Resources; otherwise, including when loading throws, it returns null.
        AssetManager assets = null;
        try {
            Resources res = AppContextHolder.getContext().getResources();
            // 此处是为了检测异常资源是否能跑。
            if (res.getDrawable(R.drawable.download_notification_add_task_small) != null) {
                assets = res.getAssets();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return assets;
    }

    /**
     * Builds Class(page) from the top activity and the URL-encoded source page name; for example,
     * MainActivity with page "a b" gives MainActivity(a+b). Returns an empty string when no top
     * activity is known, and uses the raw page name if encoding fails.
     */
    private String getTopActivityName(Context context) {
        String className = AndroidUtilsCompat.getTopActivityClassName(context);
        String PageID = StatHelper.getSourceName();
        try {
            //添加下异常处理，防止上层传入未处理的字符串，如：+
            PageID = URLEncoder.encode(StatHelper.getSourceName(),"UTF-8");
        }catch (UnsupportedEncodingException e){}
        return className == null ? "" : (className + "(" + PageID + ")");
    }

    @Override
    public void appendExtraInfo(LinkedHashMap<String, Object> reportData) {
        final String FirstInstallTime = "firstInstallTime";
        final String LastInstallTime = "lastInstallTime";
        final String HardCodeVersion = "hardCodeVersion";

        final String CurInstallFileBoot = "curInstallPathBoot";
        final String CurInstallFileTimeBoot = "curInstallPathTimeBoot";
        final String OtherInstallFileBoot = "otherInstallPathBoot";
        final String OtherInstallFileTimeBoot = "otherInstallPathTimeBoot";
        final String ProcessCurTimeBoot = "processBootTime";

        reportData.put("TopActivity(page)", getTopActivityName(AppContextHolder.getContext()));

        long firstInstallTime = SharedPrefsUtils.getLong(prefsName, AppContextHolder.getContext(), firstInstallTimeKey, 0);
        long lastInstallTime = SharedPrefsUtils.getLong(prefsName, AppContextHolder.getContext(), lastInstallTimeKey, 0);
        long bootCount = SharedPrefsUtils.getLong(prefsName, AppContextHolder.getContext(), bootCountKey, 0);

        // Formats under a lock on the shared static formatter; a stored time of 0 formats as the
        // epoch.
        synchronized (CrashReporter.DATE_FORMAT) {
            reportData.put(FirstInstallTime, CrashReporter.DATE_FORMAT.format(new Date(firstInstallTime)));
            reportData.put(LastInstallTime, CrashReporter.DATE_FORMAT.format(new Date(lastInstallTime)));
        }
        reportData.put(HardCodeVersion, 1);


        reportData.put(CurInstallFileBoot, installPath);
        reportData.put(CurInstallFileTimeBoot, installPathTime);
        reportData.put(OtherInstallFileBoot, otherInstallPath);
        reportData.put(OtherInstallFileTimeBoot, otherInstallPathTime);
        reportData.put(ProcessCurTimeBoot, processStartTime);

        final String CurInstallFileCrash = "curInstallPathCrash";
        final String CurInstallFileTimeCrash = "curInstallPathTimeCrash";
        final String OtherInstallFileCrash = "otherInstallPathCrash";
        final String OtherInstallFileTimeCrash = "otherInstallPathTimeCrash";
        final String ProcessCurTimeCrash = "processCrashTime";

        // The crash-time install path and its sibling, resolved afresh rather than taken from the
        // boot snapshot.
        String strCurInstall = ApkUtils2.getInstallPath();
        String[] otherInstall = new String[1];
        long[] otherInstallTime = new long[1];
        resolveOtherInstall( strCurInstall, otherInstall, otherInstallTime);

        reportData.put(CurInstallFileCrash, strCurInstall);
        // This crash-time entry reads the modification time of the boot-time path, and is left out
        // when checkInstallTimes never set that path.
        if(!TextUtils.isEmpty(installPath)) {
            reportData.put(CurInstallFileTimeCrash, FileUtils.lastModified(installPath));
        }
        reportData.put(OtherInstallFileCrash, otherInstall[0]);
        reportData.put(OtherInstallFileTimeCrash, otherInstallTime[0]);
        reportData.put(ProcessCurTimeCrash, TimeUtils.currentTimeMillis());


        reportData.put("bootCount", bootCount);
        // Milliseconds since the last recorded install; if none was stored, the value equals the
        // current epoch time.
        reportData.put("FromInstallToCrash", TimeUtils.currentTimeMillis() - lastInstallTime);

        reportData.put("applicationAttachBaseContextFlag", DownloadShellInitializer.attachBaseContextLog);
        reportData.put("applicationOnCreateFlag", DownloadShellInitializer.onCreateLog);

        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(true);
        // The network's extra info is recorded as the Wi-Fi name, and only on a Wi-Fi connection.
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            final String Wifi = "WifiName";
            String WifiName = info.getExtraInfo();
            reportData.put(Wifi, WifiName);
        }

        reportData.put("ChannelId", ChannelInfo.getChannel(AppContextHolder.getContext()));

        reportData.put("isDaemonProcessAlive", AppInfo.isProcessAlive(AppContextHolder.getContext(), "com.qihoo.daemon"));

        Logger.debug("AppStoreCrashHandler", "time firstInstallTime: " + firstInstallTime + " " +
                LastInstallTime + "： " + lastInstallTime + " bootCount: " + bootCount + " timeSpace: " + (TimeUtils.currentTimeMillis() - lastInstallTime));

    }

    /**
     * Posts pending crash data from a background executor; if an upload is already running, the
     * new task returns at once without doing anything.
     */
    @Override
    public void uploadCrashes() {
        BackgroundExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if(!uploadingCrashes.getAndSet(true)) {
                    uploadCrashFile();

                    // Recreates the log folder in case the upload step left it missing before the
                    // second report step.
                    FileUtils.mkdirs(getCrashLogDir());

                    reportToTianye(null, true);

                    uploadingCrashes.set(false);
                }
            }
        });
    }

    /**
     * Posts Crash1.log synchronously, so it must run off the main thread. The body is "data="
     * followed by the file content as read, encoded as UTF-8, with the platform charset as
     * fallback. The file is deleted only when the reply is a JSON object with errno 0. A null
     * reply, a missing errno (read as -1) or a reply that is not a JSONObject keeps the file for
     * the next attempt.
     */
    private void uploadCrashFile() {
        final String crashFilePath = getCrash1LogPath();
        final File crashFile = new File(crashFilePath);
        if (crashFile.exists() && crashFile.length() > 0) {
            String content = FileUtils.readString(crashFile, "UTF-8");
            if (!TextUtils.isEmpty(content)) {
                final String crashContent = content;
                Request request = new StringRequest(Request.Method.POST, UrlBuilder.buildStatUrl(UrlBuilder.buildErrorLogUrl()), null, null) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        byte[] postData = null;
                        String postBody = "data="+crashContent;
                        try {
                            postData = postBody.getBytes("UTF-8");
                        } catch (Exception e) {
                            postData = postBody.getBytes();
                        }
                        return postData;
                    }
                };
                request.setTag(CrashHandler.this);
                Object result = VolleyHttpClient.getInstance()
                        .getSyncJsonResponseData(request);
                if (result != null) {
                    try {
                        JSONObject json = (JSONObject) result;
                        int errno = json.optInt("errno", -1);
                        if (errno == 0) {
                            crashFile.delete();
                        }
                    } catch (Exception e) {
                        // 如果解析失败，或者后台没有正确返回，就不删错误日志文件
                    }
                }
            }
        }
    }

    /**
     * Replaces the file with info followed directly by desc, with no separator, and creates
     * missing parent folders first. Returns false when the file cannot be opened. Whenever the
     * writer was created, it is flushed and closed.
     */
    private boolean writeCrashFile(String file, String info, String desc){
        FileUtils.delete(file);
        File crashFile = new File(file);
        if (!crashFile.getParentFile().exists()) {
            FileUtils.mkdirs(crashFile.getParent());
        }
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(crashFile);
            pw.print(info + desc);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (pw != null) {
                pw.flush();
                pw.close();
            }
        }
        return true;
    }

    /**
     * Boot-time snapshot for appendExtraInfo: the initializer block sets processStartTime when the
     * handler is constructed, and checkInstallTimes fills the rest.
     */
    private long processStartTime;
    private String installPath;
    private long installPathTime;
    private String otherInstallPath;
    private long otherInstallPathTime;
    {
        processStartTime = TimeUtils.currentTimeMillis();
    }

    /**
     * Copies the crash file to a Logs folder under the storage root, replacing any earlier copy.
     * For OOM crashes it also dumps the heap to an hprof file in the same folder.
     */
    private void archiveLastCrash(String crash, boolean OOM) {
        String rootPath = StorageUtils.getRootPath();
        String crashLog = rootPath + "/360Download/Logs/LastCrash";
        if (new File(crashLog).exists()) {
            FileUtils.delete(crashLog);
        }
        FileUtils.copy(new File(crash), new File(crashLog));

        if (OOM) {
            String heapLog = rootPath + "/360Download/Logs/LastOOMHeap.hprof";
            try {
                Debug.dumpHprofData(heapLog);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Read-modify-write: loads the existing array, adds the report and rewrites the whole file. A
     * null report changes nothing. An OutOfMemoryError while serializing or writing is swallowed
     * so that the crash path continues.
     */
    private void appendCrashInfo(String fileName, JSONObject obj) {
        if (obj != null) {
            JSONArray array = readCrashArray(fileName);
            array.put(obj);
            try {
                FileUtils.writeBytes(new File(fileName), array.toString().getBytes(), false);
            } catch (OutOfMemoryError e) {
                if (Logger.isDebug()) {
                    Logger.error("AppStoreCrashHandler", "saveCrashInfo2DataDirEx", e);
                }
            }
        }
    }

    /**
     * Always returns a non-null array. A file of 8 MiB (8,388,608 bytes) or more is deleted and
     * the array starts fresh. A file whose content fails to parse is deleted too, so a corrupted
     * log loses its old entries rather than blocking new ones.
     */
    private JSONArray readCrashArray(String fileName) {
        File file = new File(fileName);

        JSONArray crash = null;
        if(file.exists()) {
            if(file.length() >= 1024 * 1024 * 8) {
                // 自动清除超过8m的日志
                file.delete();
            } else {
                try {
                    String content = FileUtils.readString(file);
                    if(!TextUtils.isEmpty(content)){
                        crash = new JSONArray(content);
                    }
                } catch (Throwable throwable) {
                    FileUtils.delete(file.getAbsolutePath());
                }
            }
        }
        if(crash == null){
            crash = new JSONArray();
        }
        return crash;
    }

    private void reportToTianye(JSONObject obj, boolean onlyUpload) {
    }

}
