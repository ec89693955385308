/*
 * Builds the after-download stat URL on statHost. getStatUrl hands its arguments straight to
 * buildStatUrl, which joins several groups of fields: status and error fields from
 * buildErrorParams, identity, network and timing fields from buildDownloadParams, then memory,
 * storage, screen and check results, two pipe-joined reserve fields and the task's
 * downloadStatUrlPara. The plain string is logged, then returned encoded by Encoder.encode as the
 * single para value. On request, getMoreErrorInfo issues a fresh request to the download URL and
 * adds its status and length.
 */
package com.qihoo.downloadstat;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.android.downloader.core.DownloadWork;
import com.android.volley.toolbox.StringRequest;
import com.android.volleypro.HttpResponseData;
import com.android.volleypro.toolbox.VolleyHttpClient;
import com.qihoo.download.base.DownloadInfoBase;
import com.qihoo.download.base.DownloadStatus;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.pdown.uitls.Encoder;
import com.qihoo.productdatainfo.diff.DiffUpdateUtils;
import com.qihoo.productdatainfo.url.DeviceInfo;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.DeviceStateUtils;
import com.qihoo.utils.FileLogger;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.MemoryUtils;
import com.qihoo.utils.Md5Utils2;
import com.qihoo.utils.NetUrlUtils;
import com.qihoo.utils.ShellExecutor;
import com.qihoo.utils.StorageUtils;
import com.qihoo.utils.net.NetMeterUtils;
import com.qihoo.utils.net.NetworkUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadStatReporter {
    private static final String downloadErrFile;
    /**
     * Host of the after-download stat; a setting, pointed elsewhere by the start and the tests.
     */
    public static String statHost = "http://stat.example/";
    /**
     * File log in the log directory that receives every after-download parameter string next to
     * the debug log.
     */
    private static final FileLogger downloadLog = new FileLogger(Logger.getLogDir(), "downloadLog_statMan", true);

    static {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(FileUtils.getRootPath());
        stringBuilder.append(File.separator);
        stringBuilder.append("HuajiaoAnswer");
        stringBuilder.append(File.separator);
        stringBuilder.append("downloadErr.txt");
        downloadErrFile = stringBuilder.toString();
    }

    /**
     * Public entry point. downloadInfoBase must really be a QHDownloadResInfo, because it is cast
     * to one. A one-element statusCodeOut receives the HTTP status from getMoreErrorInfo.
     */
    public static String getStatUrl(boolean checkMoreError, DownloadInfoBase downloadInfoBase, long beginSize,
            String computedMd5, String expectedMd5, String redirectUrls, String failInfo, String stackTrace,
            String extraParams, int sr, int signMd5OkRet, int fileInfoOkRet, int fileMd5OkRet, int[] statusCodeOut) {
        return buildStatUrl(checkMoreError, downloadInfoBase, beginSize, computedMd5, expectedMd5, redirectUrls,
                failInfo, stackTrace, extraParams, sr, signMd5OkRet, fileInfoOkRet, fileMd5OkRet, statusCodeOut);
    }

    private static String buildStatUrl(boolean checkMoreError, DownloadInfoBase downloadInfoBase, long beginSize,
            String computedMd5, String expectedMd5, String redirectUrls, String failInfo, String stackTrace,
            String extraParams, int sr, int signMd5OkRet, int fileInfoOkRet, int fileMd5OkRet, int[] statusCodeOut) {
        // The engine type rides inside the package-name argument, so it appears right after
        // app_package_name.
        String engineParam = "&dlengine=" + downloadInfoBase.engineType;
        // Bytes fetched in this session. A negative value, meaning current bytes below beginSize,
        // is logged and clamped to 0.
        long downloadedDelta = downloadInfoBase.currentBytes - beginSize;
        if (downloadedDelta < 0L) {
            Logger.debug("P2pDownLoadThread_DownloadStatMan", "getStatUrl err");
            if (Logger.isDebug()) {
            }
            downloadedDelta = 0L;
        }
        // The status is the head of the app_download_error_code value, with the error fields
        // directly behind it, for example "490&failInfo=...&nettypename=...".
        String statusParams = downloadInfoBase.downloadStatus + buildErrorParams(downloadInfoBase, computedMd5,
                expectedMd5, redirectUrls, failInfo, stackTrace, extraParams, sr);
        QHDownloadResInfo resInfo = (QHDownloadResInfo) downloadInfoBase;
        String downloadParams = buildDownloadParams(AppContextHolder.getContext(), resInfo.getDownloadUrl(),
                resInfo.resId + engineParam, statusParams, "" + downloadInfoBase.totalBytes,
                downloadInfoBase.startTime, downloadInfoBase.currentBytes, beginSize, downloadedDelta,
                resInfo.isUpdateSilentTask);
        String deviceParams = "&br=" + Md5Utils2.encode(Build.BRAND) + "&md=" + DeviceInfo.getValue(1) + "&sk="
                + Build.VERSION.SDK_INT;
        String statParams = downloadParams + deviceParams;
        // Both storage sizes are divided by 1024 twice with integer division, so 2147483648
        // becomes 2048; memory values are sent as returned.
        String memoryParams = "&allMem=" + MemoryUtils.getTotalMemory() + "&availMem="
                + MemoryUtils.getAvailableMemory() + "&availSpaceOfSDC="
                + StorageUtils.getAvailableSdcardSize() / 1024L / 1024L + "&availSpaceOfData="
                + StorageUtils.getAvailableDataSize() / 1024L / 1024L;
        statParams = statParams + memoryParams;
        statParams = statParams + new StringBuilder().append("&screenLock=")
                .append(DeviceStateUtils.isKeyguardLocked() ? "1" : "0").append("&isScreenLight=")
                .append(DeviceStateUtils.isScreenOn() ? "1" : "0").append("&isFront=")
                .append(DownloadWork.isMainActivityFront ? "1" : "0").toString();
        String typeParams = "&apkType=" + resInfo.getApkType() + "&resType=" + resInfo.resType;
        statParams = statParams + typeParams;
        String checkParams = "&signMd5OkRet=" + signMd5OkRet + "&fileInfoOkRet=" + fileInfoOkRet + "&fileMD5OkRet="
                + fileMd5OkRet;
        statParams = statParams + checkParams;
        // Empty unless extra checks were requested and apply; see getMoreErrorInfo.
        String moreErrorInfo = getMoreErrorInfo(checkMoreError, resInfo, statusCodeOut);
        // The reserve fields are position-based pipe lists. reserve2 ends with getMoreErrorInfo's
        // status|length, such as |404|5120, or with a bare | when no check ran.
        String reserve1 = resInfo.serverId + "|" + resInfo.taskType + "|" + resInfo.sourceType + "|"
                + resInfo.buildSequenceId(true) + "|" + resInfo.statExtra + "|" + resInfo.startTime;
        String reserve2 = beginSize + "|" + resInfo.getPausedByUser() + "|" + resInfo.reserveType + "|"
                + moreErrorInfo;
        String para = statParams + "&reserve1=" + reserve1 + "&reserve2=" + reserve2;
        // Task parameters always come last and are appended as they are.
        if (!TextUtils.isEmpty(resInfo.downloadStatUrlPara)) {
            para = para + resInfo.downloadStatUrlPara;
        }
        // Both logs show the readable string; only the returned URL carries the encoded form.
        Logger.debug("P2pDownLoadThread_DownloadStatMan",
                "downloadStat: afterDownload " + downloadInfoBase.resName + " http://stat.example/stat/c.html?para=" + para);
        downloadLog.log("P2pDownLoadThread_DownloadStatMan",
                "downloadStat: myLog afterDownload " + downloadInfoBase.resName + " http://stat.example/stat/c.html?para=" + para);
        // The whole string, including its own & separators, becomes one para value encoded from
        // its default-charset bytes.
        return statHost + "stat/c.html?para=" + Encoder.encode(para.getBytes());
    }

    /**
     * Collects failure details and task flags that follow the status code. Encoding failures never
     * abort the build: failInfo is then dropped, and rurls and trace get a fixed marker instead.
     */
    private static String buildErrorParams(DownloadInfoBase downloadInfoBase, String computedMd5, String expectedMd5,
            String redirectUrls, String failInfo, String stackTrace, String extraParams, int sr) {
        int traceStart = 0;
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(failInfo)) {
            try {
                stringBuilder.append("&failInfo=").append(URLEncoder.encode(failInfo, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        try {
            NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(true);
            String typeName = "";
            String extraInfo = "";
            if (networkInfo != null) {
                typeName = networkInfo.getTypeName();
                extraInfo = networkInfo.getExtraInfo();
            }
            stringBuilder.append("&nettypename=").append(typeName).append("&netextroinfo=").append(extraInfo)
                    .append("&isNetMetered=").append(NetMeterUtils.isMetered());
        } catch (Exception e) {
            e.printStackTrace();
        }
        stringBuilder.append("&kycode=").append(downloadInfoBase.kyCode);
        // Both md5 values go in raw, and a null argument shows as the text null.
        stringBuilder.append("&mdr=" + expectedMd5 + "&mdc=" + computedMd5);
        if (!TextUtils.isEmpty(redirectUrls)) {
            try {
                stringBuilder.append("&rurls=").append(URLEncoder.encode(redirectUrls, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                stringBuilder.append("&rurls=").append("UnsupportedEncodingException");
            }
        }
        if (!TextUtils.isEmpty(stackTrace)) {
            try {
                // Report at most 500 characters, starting at the root cause when there is one
                int indexOf = stackTrace.indexOf("Caused");
                if (indexOf >= 0) {
                    traceStart = indexOf;
                }
                // A Caused at index 1200 of a 3000-character trace sends characters 1200 to 1699;
                // a 300-character trace without Caused is sent whole.
                int traceEnd = traceStart + 500;
                if (traceEnd >= stackTrace.length()) {
                    traceEnd = stackTrace.length();
                }
                stringBuilder.append("&trace=")
                        .append(URLEncoder.encode(stackTrace.substring(traceStart, traceEnd), "utf-8"));
            } catch (Throwable e) {
                stringBuilder.append("&trace=").append("UnsupportedEncodingException");
            }
        }
        if (!TextUtils.isEmpty(extraParams)) {
            // extraParams is taken as preformed key=value pairs and is not encoded.
            stringBuilder.append("&").append(extraParams);
        }
        QHDownloadResInfo resInfo = (QHDownloadResInfo) downloadInfoBase;
        // notVisible 0 or -1 gives ntsk=1 and stsk=0; any other value gives the reverse.
        if (resInfo.notVisible != 0 && resInfo.notVisible != -1) {
            stringBuilder.append("&ntsk=0");
            stringBuilder.append("&stsk=1");
        } else {
            stringBuilder.append("&ntsk=1");
            stringBuilder.append("&stsk=0");
        }
        stringBuilder.append("&notVisible=" + resInfo.notVisible);
        if (downloadInfoBase.threePkg) {
            stringBuilder.append("&tfw=1");
        } else {
            stringBuilder.append("&tfw=0");
        }
        stringBuilder.append("&sr=" + sr);
        // uoe is 1 only for engine type 1, and desStat is 1 when the task has no desc.
        if (downloadInfoBase.engineType == 1) {
            stringBuilder.append("&uoe=1");
        } else {
            stringBuilder.append("&uoe=0");
        }
        if (TextUtils.isEmpty(downloadInfoBase.desc)) {
            stringBuilder.append("&desStat=1");
        } else {
            stringBuilder.append("&desStat=0");
        }
        stringBuilder.append("&dlt=").append(downloadInfoBase.downloadTime);
        stringBuilder.append("&upn=").append(downloadInfoBase.updateNum);
        // Only error statuses read the two DNS properties, each through a getprop shell command,
        // and send them Md5Utils2-encoded. A failed read just leaves that key out, and the
        // commands can delay error reports.
        if (DownloadStatus.isError(downloadInfoBase.downloadStatus)) {
            try {
                String dns = ShellExecutor.exec("getprop net.dns1", false, 10000L);
                stringBuilder.append("&dns1=").append(Md5Utils2.encode(dns));
            } catch (Exception e) {
                Logger.debug("P2pDownLoadThread_DownloadStatMan", "getprop net.dns1");
            }
            try {
                String dns = ShellExecutor.exec("getprop net.dns2", false, 10000L);
                stringBuilder.append("&dns2=").append(Md5Utils2.encode(dns));
            } catch (Exception e) {
                Logger.debug("P2pDownLoadThread_DownloadStatMan", "getprop net.dns2");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Static synchronized, so concurrent stat builds take turns on the class lock here.
     */
    private static synchronized String buildDownloadParams(Context context, String downloadUrl, String packageName,
            String errorCode, String appSize, long startTime, long downloadedSize, long beginSize,
            long downloadedDelta, int silentUpdate) {
        StringBuilder stringBuilder = new StringBuilder().append(buildDeviceParams(context));
        long downloadTime = System.currentTimeMillis() - startTime;
        // Bytes of this session per second since startTime: 5,000,000 bytes in 10,000 ms gives
        // 1000*5,000,000/10,000 = 500,000. A zero or negative elapsed time gives 0 and avoids a
        // division by zero.
        long downloadSpeed = downloadTime > 0L ? 1000L * downloadedDelta / downloadTime : 0L;
        String serverIp = NetUrlUtils.getHostIpOfUrl(downloadUrl);
        String netType = String.valueOf(NetworkUtils.getNetworkType());
        return stringBuilder.append(buildStatQuery(downloadUrl, packageName, errorCode, NetworkUtils.getIpAddress(),
                netType, serverIp, appSize, startTime, downloadedSize, downloadTime, downloadSpeed, downloadedDelta,
                silentUpdate, beginSize)).toString();
    }

    /**
     * Identity fields that open every after-download query; mid and m2 read the same DeviceInfo
     * slots as m and m2 in the before-download query.
     */
    private static String buildDeviceParams(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("&mid=");
        stringBuilder.append(DeviceInfo.getValue(3));
        stringBuilder.append("&m2=");
        stringBuilder.append(DeviceInfo.getValue(4));
        stringBuilder.append("&MyVersion=");
        stringBuilder.append(DeviceInfo.getValue(5));
        stringBuilder.append("&Channel=");
        stringBuilder.append(DeviceInfo.getValue(8));
        stringBuilder.append("&AndroidModel=");
        stringBuilder.append(Build.MODEL);
        stringBuilder.append("&os=");
        stringBuilder.append(Build.VERSION.SDK_INT);
        return stringBuilder.toString();
    }

    /**
     * Values other than app_url are appended without URL encoding; the whole string is encoded once in buildStatUrl.
     */
    private static String buildStatQuery(String downloadUrl, String packageName, String errorCode, String userIp,
            String netType, String serverIp, String appSize, long startTime, long downloadedSize, long downloadTime,
            long downloadSpeed, long downloadedDelta, int silentUpdate, long beginSize) {
        StringBuilder stringBuilder = new StringBuilder();
        // Only app_url is encoded here, because a raw URL's own ? and & would split the query; a
        // null URL writes the text null.
        stringBuilder.append("&app_url=");
        try {
            stringBuilder.append(downloadUrl == null ? null : URLEncoder.encode(downloadUrl, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            stringBuilder.append(downloadUrl);
        }
        stringBuilder.append("&isDiff=");
        stringBuilder.append(DiffUpdateUtils.isDiffUrl(downloadUrl) ? "1" : "0");
        stringBuilder.append("&silentUpdate=");
        // Only exactly 1 sends silentUpdate=1; any other value sends 0.
        stringBuilder.append(silentUpdate == 1 ? "1" : "0");
        stringBuilder.append("&app_package_name=");
        stringBuilder.append(packageName);
        stringBuilder.append("&app_download_error_code=");
        stringBuilder.append(errorCode);
        stringBuilder.append("&user_ip=");
        stringBuilder.append(userIp);
        stringBuilder.append("&nettype=");
        stringBuilder.append(netType);
        stringBuilder.append("&server_ip_address=");
        stringBuilder.append(serverIp);
        stringBuilder.append("&app_size=");
        stringBuilder.append(appSize);
        stringBuilder.append("&startDownloadTime=");
        // startTime is in milliseconds and is cut to whole seconds before formatting.
        stringBuilder.append(formatTime(startTime / 1000L, "yyyy-MM-dd HH:mm:ss"));
        stringBuilder.append("&app_download_size=");
        // app_download_size is the session delta, csize is the total bytes on hand, and beginSize
        // is the count at session start.
        stringBuilder.append(downloadedDelta);
        stringBuilder.append("&app_download_time=");
        stringBuilder.append(downloadTime);
        stringBuilder.append("&app_download_speed=");
        stringBuilder.append(downloadSpeed);
        stringBuilder.append("&csize=");
        stringBuilder.append(downloadedSize);
        stringBuilder.append("&beginSize=");
        stringBuilder.append(beginSize);
        return stringBuilder.toString();
    }

    /**
     * Converts seconds back to milliseconds, so the sub-second part is lost. A new
     * SimpleDateFormat per call means no formatter is shared between threads, and it uses the
     * default time zone.
     */
    private static String formatTime(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
    }

    // Requests the download URL again to record its HTTP status and content length for failed downloads
    private static String getMoreErrorInfo(boolean checkMoreError, QHDownloadResInfo resInfo, int[] statusCodeOut) {
        long contentLength = 0L;
        // No request is made when checks are off, the status is 200, 196, 193, 187 or 490, or no
        // network is available; the result is then empty.
        if (!checkMoreError || resInfo.downloadStatus == 200 || resInfo.downloadStatus == 196
                || resInfo.downloadStatus == 193 || resInfo.downloadStatus == 187 || resInfo.downloadStatus == 490
                || !NetworkUtils.isNetworkAvailable()) {
            return "";
        }
        // Method 0 is GET in Volley's Request.Method, and caching is off so the server is queried
        // again.
        StringRequest stringRequest = new StringRequest(0, resInfo.getDownloadUrl(), null, null);
        stringRequest.setShouldCache(false);
        stringRequest.setTag(stringRequest.hashCode());
        HttpResponseData syncResponseSupport302 = VolleyHttpClient.getInstance()
                .getSyncResponseSupport302(stringRequest);
        int statusCode;
        // A null response gives status 0 and length 0, and statusCodeOut is written only when it
        // is a one-element array.
        if (syncResponseSupport302 != null) {
            statusCode = syncResponseSupport302.statusCode;
            if (statusCodeOut != null && statusCodeOut.length == 1) {
                statusCodeOut[0] = statusCode;
            }
            if (syncResponseSupport302.httpEntity != null) {
                contentLength = syncResponseSupport302.httpEntity.getContentLength();
            }
        } else {
            statusCode = 0;
        }
        // Status and length joined by a pipe, for example 404|5120.
        String moreErrorInfo = "" + statusCode + "|" + contentLength;
        Logger.debug("P2pDownLoadThread_DownloadStatMan", "getMoreErrorInfo " + moreErrorInfo);
        return moreErrorInfo;
    }
}
