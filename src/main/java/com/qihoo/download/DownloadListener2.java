package com.qihoo.download;

import com.qihoo.download.base.DownloadInfoBase;

/**
 * What the download engine (P2pDownloadThread) reports to while it runs one task.
 */
public interface DownloadListener2 {
    boolean onStart(DownloadInfoBase downloadInfoBase);

    void onInitDownloadInfo(DownloadInfoBase downloadInfoBase);

    void onStartDownload(DownloadInfoBase downloadInfoBase);

    String getUserAgent(DownloadInfoBase downloadInfoBase);

    /**
     * Returns true when the download must stop (the server's length does not fit the task).
     */
    boolean onServerResponse(DownloadInfoBase downloadInfoBase, String extra, long length);

    void onStatusChanged(DownloadInfoBase downloadInfoBase, boolean isP2P, boolean isNagtive);

    void onRedirect(String url);

    int onProgressChanged(DownloadInfoBase downloadInfoBase, long progress, long speed);

    /**
     * Returns 0 while the network suits the task, else the status to end it with.
     */
    int onCurrentNetworkChanged(DownloadInfoBase downloadInfoBase);

    void onDownloadSucceed(DownloadInfoBase downloadInfoBase, String getStatUrl, String extraA,
                           String extraB, boolean isP2p, boolean p2pSuccess, int retryTimes, boolean checkExit);

    void getRetryPath(DownloadInfoBase downloadInfoBase);

    void onExit(DownloadInfoBase downloadInfoBase, String getStatUrl, String extraA, String extraB,
                boolean isP2p, int retryTimes);
}
