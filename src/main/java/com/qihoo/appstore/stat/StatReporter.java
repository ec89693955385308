/*
 * Sends download, install, silent-install and app-open events to the statistics SDK and prints
 * each payload to the debug log. Apart from reportDownload, which takes a ready map, each report
 * method parses its stat URL into a map with parseParams, adds package, outcome and ad fields,
 * then sends it through StatManager.event or QHStatAgent.onEvent with upload level L9 and sampling
 * plan A. reportInstall also writes an install-monitor entry to shared preferences before sending.
 * The class holds no state of its own.
 */
package com.qihoo.appstore.stat;

import android.text.TextUtils;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.stat.StatManager;
import com.qihoo.utils.ContextUtils;
import com.qihoo.utils.LogUtils;
import com.qihoo.utils.SharedPrefsUtils;
import com.qihoo.utils.StringUtils;

import java.util.HashMap;

/**
 *统计上报
 */
public class StatReporter {
    /**
     * Sends the caller's map as given; a null map sends nothing.
     */
    public static void reportDownload(HashMap stat) {
        if (stat == null) {
            return;
        }
        StatManager.event(ContextUtils.getApplicationContext(), "__ZS_DOWN__", stat, 1, null, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.A);
        if (LogUtils.isDebug()) {
            LogUtils.d("maofei", "__ZS_DOWN__" + stat.toString());
        }
    }

    public static void reportDownloadStatus(String statUrl, String package_, int errno, String error, int notVisible, boolean isAd) {
        HashMap map = parseParams(statUrl);
        map.put("package", package_);
        // Maps the input onto the reported flag: errno 1 is sent as "0" (success), and any other
        // value, such as 0 or 5, is sent as "1".
        map.put("errno", errno == 1 ? "0" : "1");
        map.put("error", StringUtils.safeString(error));
        map.put("isAd", isAd ? "1" : "0");
        // 255 means "leave out". Any other value, including 0, is stored as an Integer, while the
        // other fields are strings.
        if (255 != notVisible) {
            map.put("notVisible", notVisible);
        }
        QHStatAgent.onEvent(ContextUtils.getApplicationContext(), "__ZS_DOWN_STATUS__", map, 1, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.A);
        if (LogUtils.isDebug()) {
            LogUtils.d("maofei", "__ZS_DOWN_STATUS__" + map.toString());
        }
    }

    /**
     * 上报安装启动
     * @param statUrl
     * @param fileKey
     * @param package_
     * @param isAd
     */
    public static void reportInstall(String statUrl, String fileKey, String package_, boolean isAd) {
        //在安装之前先记录安装启动
        if (!TextUtils.isEmpty(package_)) {
            // Replaces the stored "apk_install_monitor" value with the string
            // StatHelper.appendInstallMonitor builds. It is skipped when package_ is null or
            // empty, but the event is still sent.
            SharedPrefsUtils.putValue("apk_install_monitor", StatHelper.appendInstallMonitor(fileKey, package_));
        }
        //上报广告的统计
        HashMap map = parseParams(statUrl);
        map.put("package", package_);
        map.put("isAd", isAd ? "1" : "0");
        map.put("package", package_);
        QHStatAgent.onEvent(ContextUtils.getApplicationContext(), "__ZS_INSTALL__", map, 1, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.A);
        if (LogUtils.isDebug()) {
            LogUtils.d("maofei", "__ZS_INSTALL__" + map.toString());
        }
    }

    /**
     * @param statUrl
     * @param package_
     * @param statTag
     * @param ex
     * @param notVisible
     * @param isAd
     */
    public static void reportInstallStatus(String statUrl, String package_, int statTag, String ex, int notVisible, boolean isAd) {
        HashMap map = parseParams(statUrl);
        map.put("package", package_);
        // Only statTag 3 counts as success here.
        map.put("errno", statTag == 3 ? "0" : "1");//0表示成功，1表示失败
        map.put("error", StringUtils.safeString(ex));
        map.put("isAd", isAd ? "1" : "0");
        if (255 != notVisible) {
            map.put("notVisible", notVisible);
        }
        StatManager.event(ContextUtils.getApplicationContext(), "__ZS_INSTALL_STATUS__", map, 1, (Long) null, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.A);
        if (LogUtils.isDebug()) {
            LogUtils.d("maofei", "__ZS_INSTALL_STATUS__" + map.toString());
        }
    }

    public static void reportSilentInstallStatus(String statUrl, String package_, int statTag, String ex, int notVisible, boolean isAd) {
        HashMap map = parseParams(statUrl);
        map.put("package", package_);
        // Silent installs count statTag 4 as success, where reportInstallStatus uses 3. Apart from
        // that and the event name, the two methods build the same map.
        map.put("errno", statTag == 4 ? "0" : "1");//0表示成功，1表示失败
        map.put("error", StringUtils.safeString(ex));
        map.put("isAd", isAd ? "1" : "0");
        if (255 != notVisible) {
            map.put("notVisible", notVisible);
        }
        StatManager.event(ContextUtils.getApplicationContext(), "__ZS_INSTALL_SILENT__", map, 1, (Long) null, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.A);
        if (LogUtils.isDebug()) {
            LogUtils.d("maofei", "__ZS_INSTALL_SILENT__" + map.toString());
        }
    }

    public static void reportOpen(String package_, String statUrl, String openType) {
        // Needs both "&viewid" and "&sdk_v" in the URL. If parsing still finds no key=value pair,
        // nothing is sent either.
        if (!isStatUrl(statUrl)) {
            return;
        }
        HashMap map = StatReporter.parseParams(statUrl);
        if (!map.isEmpty()) {
            map.put("package", package_);
            map.put("open_type", openType);
            StatManager.event(ContextUtils.getApplicationContext(), "__ZS_OPEN__", map, 1, (Long) null, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.A);
            if (LogUtils.isDebug()) {
                LogUtils.d("maofei", "__ZS_OPEN__" + map.toString());
            }
        }
    }

    /**
     * 解析stat_url中的参数
     * @param param
     * @return
     */
    public static HashMap parseParams(String param) {
        // Always returns a new non-null map that callers go on to fill. A null or empty input, or
        // one with no '&', gives an empty map. Any exception is swallowed and leaves the pairs
        // parsed so far.
        HashMap mapStr = new HashMap();
        try {
            if (!TextUtils.isEmpty(param)) {
                int index = param.indexOf("&");
                if (index > -1) {
                    String str = param.substring(index + 1);//从第一个参数开始截取
                    String[] strs = str.split("&");
                    if (strs != null && strs.length > 0) {
                        for (int i = 0; i < strs.length; i++) {
                            // The limit of 2 keeps later '=' signs in the value: "k=a=b" gives k →
                            // "a=b". Segments without '=' are skipped, and a repeated key keeps
                            // its last value.
                            String[] pair = strs[i].split("=", 2);
                            if (pair != null && pair.length == 2) {
                                mapStr.put(pair[0], pair[1]);
                            }
                        }
                    }
                }
            }
        } catch (Throwable th) {
        }
        return mapStr;
    }

    public static boolean isStatUrl(String statUrl) {
        // These are plain substring checks, so "&viewidx=1" also satisfies the first one.
        return !TextUtils.isEmpty(statUrl) && statUrl.contains("&viewid") && statUrl.contains("&sdk_v");
    }
}
