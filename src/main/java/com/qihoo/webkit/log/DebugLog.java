/*
 * Sends messages to Log.d only while enabled is true, otherwise returns 0.
 */
package com.qihoo.webkit.log;

import android.util.Log;

public class DebugLog {
	public static boolean enabled = false;
	
    public static int debug(String tag, String msg) {
    	return enabled ? Log.d(tag, msg) : 0;
    }
}
