package com.qihoo.download.base;

import android.text.TextUtils;

import java.util.LinkedList;

/**
 * Fields of a download task that the download engine reads and writes. Each value has one field;
 * QHDownloadResInfo adds the record, parcel and database side.
 * taskId here is the engine's task handle (-1 while no engine task exists); QHDownloadResInfo
 * declares its own String taskId, the record id, which hides this one on QHDownloadResInfo
 * references.
 */
public class DownloadInfoBase {
    public int taskId = -1;
    public String resName;

    public long size;
    public String md5;
    public String signMd5;
    public boolean isForced;
    public String downloadUrl;
    public String httpUrl;
    public String p2pDownloadUrl;
    public String desDownloadUrl;
    public String packageName;
    public String downloadTypeTag;
    public long currentBytes;
    public long resumeBytes;
    public long totalBytes;
    public long checkSize;
    public long p2pDownloadLen;
    public volatile int downloadStatus = -2;
    public volatile int control;
    public int taskType;
    public boolean isChild;
    public String savedPath;
    public String version;
    public String versionCode;
    public String pluginSuffix;
    public int resType;
    public String asin;
    public double latitude;
    public double longitude;
    public final LinkedList<Double> coordinates = new LinkedList<Double>();
    public int diffFlag;
    public int retryTime;
    public long speedBps;
    public int pauseReason;
    public int failReason;
    public String installLog;
    public String patchInfo;
    public boolean hasInstallFlag;
    public boolean unzipSuccess;
    public int patchFlag;
    public boolean pmpAd;

    public int errorCode;
    public boolean allowMobileData = true;
    public String userAgent;
    public int progressCount;
    public int engineType;
    public String kyCode;
    public boolean threePkg;
    public String desc;
    public long downloadTime;
    public int updateNum;
    public long startTime;
    public int times;

    public void setDownloadStatus(int status) {
        downloadStatus = status;
    }

    public int getControl() {
        return control;
    }

    public void setControl(int control) {
        this.control = control;
    }

    /**
     * The address the engine downloads from: the p2p address when there is one, else the plain
     * download url.
     */
    public String getTaskKey() {
        return TextUtils.isEmpty(p2pDownloadUrl) ? downloadUrl : p2pDownloadUrl;
    }
}
