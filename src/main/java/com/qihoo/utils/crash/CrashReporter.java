package com.qihoo.utils.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.qihoo.utils.AppInfo;
import com.qihoo.utils.Logger;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Crash and error reporting. init installs an uncaught-exception handler that builds a report and
 * hands it to the app's CrashCallback to write (then lets the previous handler end the process);
 * report() does the same for caught exceptions; upload() asks the callback to send what it wrote.
 * The int handed to handleExceptionInfo is the kind of report: 0 an uncaught crash in the main
 * process, 1 a caught exception, 2 an uncaught crash in another process.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static final int CRASH_MAIN = 0;
    public static final int REPORTED = 1;
    public static final int CRASH_OTHER_PROCESS = 2;

    public interface CrashCallback {
        void onInit();

        void handleExceptionInfo(Context ctx, String exceptionClassName, String crashReportContent, JSONObject report, boolean OOM, int crashCount);

        void notifyCrash();

        boolean isMainProcess();

        boolean isCrashIgnored();

        /** 0 handles uncaught crashes only; any other value also handles report() calls. */
        int getReportMode();

        /** Null when the app's resources cannot be loaded. */
        AssetManager getAssets();

        void appendExtraInfo(LinkedHashMap<String, Object> reportData);

        void uploadCrashes();
    }

    private static final CrashReporter instance = new CrashReporter();
    private Context context;
    private CrashCallback callback;
    private Thread.UncaughtExceptionHandler previousHandler;

    public static CrashReporter getInstance() {
        return instance;
    }

    public void init(Context context, CrashCallback callback) {
        this.context = context;
        this.callback = callback;
        callback.onInit();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public void upload() {
        if (callback != null) {
            callback.uploadCrashes();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            if (callback != null && !callback.isCrashIgnored()) {
                handle(ex, "uncaught in " + thread.getName(), callback.isMainProcess() ? CRASH_MAIN : CRASH_OTHER_PROCESS);
                callback.notifyCrash();
            }
        } catch (Throwable e) {
            Log.e("CrashReporter", "crash handling failed", e);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    public void report(Throwable ex, String remark, int crashCount) {
        Logger.error("CrashReporter", remark, ex);
        if (callback == null || callback.getReportMode() == 0) {
            return;
        }
        try {
            handle(ex, remark, crashCount);
        } catch (Throwable e) {
            Log.e("CrashReporter", "report failed", e);
        }
    }

    public void report(Throwable ex, String remark) { report(ex, remark, REPORTED); }

    public void report(Throwable ex) { report(ex, null, REPORTED); }

    private void handle(Throwable ex, String remark, int crashCount) throws Exception {
        boolean oom = false;
        for (Throwable t = ex; t != null; t = t.getCause()) {
            oom |= t instanceof OutOfMemoryError;
        }
        LinkedHashMap<String, Object> data = new LinkedHashMap<String, Object>();
        synchronized (DATE_FORMAT) {
            data.put("crashTime", DATE_FORMAT.format(new java.util.Date()));
        }
        data.put("kind", crashCount);
        data.put("process", AppInfo.getProcessName());
        data.put("versionCode", versionCode());
        data.put("model", Build.MODEL);
        data.put("sdk", Build.VERSION.SDK_INT);
        data.put("exception", ex.getClass().getName());
        data.put("message", String.valueOf(ex.getMessage()));
        data.put("remark", remark == null ? "" : remark);
        data.put("OOM", oom);
        data.put("assetsAvailable", callback.getAssets() != null);
        data.put("stack", Log.getStackTraceString(ex));
        callback.appendExtraInfo(data);

        JSONObject report = new JSONObject();
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            report.put(entry.getKey(), entry.getValue());
            if (!"exception".equals(entry.getKey())) {
                content.append('\n').append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        callback.handleExceptionInfo(context, ex.getClass().getName(), content.toString(), report, oom, crashCount);
    }

    private int versionCode() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
