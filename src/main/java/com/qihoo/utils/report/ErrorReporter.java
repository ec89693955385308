package com.qihoo.utils.report;

import com.qihoo.utils.crash.CrashReporter;

/** Reports caught errors through CrashReporter. */
public class ErrorReporter {
    private static final ErrorReporter instance = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void report(Throwable ex, String remark) {
        CrashReporter.getInstance().report(ex, remark);
    }
}
