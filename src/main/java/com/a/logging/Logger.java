package com.a.logging;

import android.util.Log;

public class Logger {
	
	/**
	 * All logging is off while this is false. When true, level is 4: info logs, but debug (needs 3
	 * or lower) does not.
	 */
	private static boolean enabled = false;
	private static int level = enabled ? 4:5;
	
	public static void debug(String tag, String message) {
		if(enabled && level <= 3) {
			Log.d(tag, message);
		}
	}
	
	public static void logError(Throwable throwable) {
		if(enabled) {
			throwable.printStackTrace();
		}
	}

    /**
     * 记录信息日志.
     * 
     * @param tag 信息标签
     * @param message 信息内容
     */
	public static void info(String tag, String message) {
        if (enabled && (level <= 4)) {
            Log.i(tag, message);
        }
	}
}
