package com.android.downloader.core;

import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.download.base.QHDownloadResInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Chooses the address the engine fetches over http: the download url, switched to https for the
 * hosts listed here.
 */
public class DownloadHttpsDomain {
    private static final DownloadHttpsDomain instance = new DownloadHttpsDomain();

    public static DownloadHttpsDomain getInstance() {
        return instance;
    }

    private final Set<String> httpsHosts = new HashSet<String>();

    public void getHttpsUrl(QHDownloadResInfo info) {
        if (info == null || TextUtils.isEmpty(info.downloadUrl)) {
            return;
        }
        String url = info.downloadUrl;
        String host = Uri.parse(url).getHost();
        if (host != null && httpsHosts.contains(host.toLowerCase()) && url.startsWith("http://")) {
            url = "https://" + url.substring("http://".length());
        }
        info.httpUrl = url;
    }
}
