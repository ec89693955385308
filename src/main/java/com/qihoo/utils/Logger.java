package com.qihoo.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * App-wide log. Debug output goes to android.util.Log while debug logging is on (set by init from
 * the app's debuggable flag, or by setDebug/setEnabled); when file logging is on each line is also
 * appended to getLogFilePath(). Errors and warnings are always written to android.util.Log.
 * The check/assert family logs a failed condition with its stack trace in debug and never throws.
 */
public class Logger {
    private static final String DEFAULT_TAG = "HuajiaoAnswer";
    private static volatile boolean debug = false;
    private static volatile boolean fileLog = false;
    private static final boolean checkDisabled = false;
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public static void init(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        debug = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        fileLog = debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isDebugEnabled() { return isDebug(); }

    public static boolean isEnabled() { return isDebug(); }

    public static boolean canLog() { return isDebug(); }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void setEnabled(boolean enabled) { setDebug(enabled); }

    public static boolean isFileLogEnabled() {
        return fileLog;
    }

    public static boolean isLogFileEnabled() { return isFileLogEnabled(); }

    public static boolean isWriteFile() { return isFileLogEnabled(); }

    public static boolean isCheckDisabled() {
        return checkDisabled;
    }

    public static String getLogDir() {
        File dir = new File(AppContextHolder.getContext().getFilesDir(), "log");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getLogFilePath() {
        return getLogDir() + "/log.txt";
    }

    public static String getAppVersion() { return DeviceInfo.getCurrentVersion(); }

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(AppInfo.getProcessName());
    }

    /** One place for every level: android.util.Log, then the log file when file logging is on. */
    private static void write(int priority, String tag, String msg, Throwable tr) {
        if (tag == null) {
            tag = DEFAULT_TAG;
        }
        if (msg == null) {
            msg = "null";
        }
        if (tr != null) {
            msg = msg + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag, msg);
        if (fileLog) {
            writeFile(tag, msg);
        }
    }

    private static synchronized void writeFile(String tag, String msg) {
        PrintWriter out = null;
        try {
            out = new PrintWriter(new FileWriter(getLogFilePath(), true));
            out.println(dateFormat.format(new Date()) + " " + Process.myPid() + " " + tag + ": " + msg);
        } catch (Throwable e) {
            Log.w(DEFAULT_TAG, "log file write failed", e);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (debug) {
            write(Log.DEBUG, tag, msg, tr);
        }
    }

    public static void debug(String tag, String msg) { debug(tag, msg, null); }

    public static void debug(String msg) { debug(DEFAULT_TAG, msg, null); }

    public static void d(String tag, String msg) { debug(tag, msg, null); }

    public static void log(String tag, String msg) { debug(tag, msg, null); }

    public static void log(String msg) { debug(DEFAULT_TAG, msg, null); }

    public static void info(String tag, String msg) { debug(tag, msg, null); }

    public static void info(String msg) { debug(DEFAULT_TAG, msg, null); }

    public static void trace(String msg) { debug(DEFAULT_TAG, msg, null); }

    public static void error(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    public static void error(String tag, String msg) { error(tag, msg, null); }

    public static void e(String tag, String msg) { error(tag, msg, null); }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) { error(tag, msg, tr); }

    public static void logException(String tag, String msg, Throwable tr) { error(tag, msg, tr); }

    public static void debugError(String tag, String msg, Throwable tr) {
        if (debug) {
            error(tag, msg, tr);
        }
    }

    public static void warn(String tag, String msg, Throwable tr) {
        write(Log.WARN, tag, msg, tr);
    }

    public static void warn(String tag, String msg) { warn(tag, msg, null); }

    /** A false condition is logged with the caller's stack in debug; nothing is thrown. */
    public static void check(boolean condition, String msg) {
        if (!condition && debug && !checkDisabled) {
            error(DEFAULT_TAG, "check failed: " + msg, new AssertionError(msg));
        }
    }

    public static void check(boolean condition) { check(condition, ""); }

    public static void assertTrue(boolean condition, String msg) { check(condition, msg); }

    public static void assertTrue(boolean condition) { check(condition, ""); }

    public static void assertThat(boolean condition) { check(condition, ""); }

    public static void assertCondition(boolean condition) { check(condition, ""); }

    public static void ensure(boolean condition) { check(condition, ""); }

    public static void assertWithMessage(boolean condition, String msg) { check(condition, msg); }

    public static void print(boolean condition, String msg) { check(condition, msg); }

    public static void print(boolean condition) { check(condition, ""); }

    public static void assertNotEmpty(String value) { check(value != null && value.length() > 0, "empty"); }

    public static void checkMainThread(String msg) { check(Looper.myLooper() == Looper.getMainLooper(), msg); }

    public static String threadInfo() { return com.qihoo.utils.thread.ThreadUtils.getThreadInfo(); }

    /** The method that called the method calling this one, as "Class.method:line". */
    public static String callerName() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        int i = 1;
        while (i < stack.length && Logger.class.getName().equals(stack[i].getClassName())) {
            i++;
        }
        i++;
        if (i >= stack.length) {
            return "";
        }
        return stack[i].getClassName() + "." + stack[i].getMethodName() + ":" + stack[i].getLineNumber();
    }

    public static String toLogString(Object obj) {
        if (obj instanceof android.content.Intent) {
            android.content.Intent intent = (android.content.Intent) obj;
            return intent.toString() + " extras=" + intent.getExtras();
        }
        return String.valueOf(obj);
    }
}
