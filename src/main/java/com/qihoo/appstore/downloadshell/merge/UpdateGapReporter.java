/*
 * Sends one stat event named __ZS_UPDATE_GAP__ that carries the given code and message under the
 * keys errno and error.
 */
package com.qihoo.appstore.downloadshell.merge;

import com.qihoo.appstore.stat.StatHelper;

import java.util.HashMap;

public class UpdateGapReporter {
    public static void reportUpdateGap(String errno,String error) {
        HashMap<String, String> map = new HashMap<>();
        map.put("errno", errno);
        map.put("error", error);
        StatHelper.onEventWithMap("__ZS_UPDATE_GAP__", map);
    }
}
