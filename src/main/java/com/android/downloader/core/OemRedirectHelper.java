package com.android.downloader.core;

import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Download hosts that a device maker's build serves from another host. Before a download starts,
 * a task whose url is on such a host is pointed at the replacement host.
 */
public class OemRedirectHelper {
    private static final OemRedirectHelper instance = new OemRedirectHelper();

    public static OemRedirectHelper getInstance() {
        return instance;
    }

    private final Map<String, String> redirectHosts = new HashMap<String, String>();

    public void redirectCheck(QHDownloadResInfo info) {
        if (info == null || TextUtils.isEmpty(info.downloadUrl)) {
            return;
        }
        String host = Uri.parse(info.downloadUrl).getHost();
        String target = host != null ? redirectHosts.get(host.toLowerCase()) : null;
        if (!TextUtils.isEmpty(target)) {
            info.downloadUrl = info.downloadUrl.replaceFirst(host, target);
            Logger.debug("OemRedirectHelper", "redirectCheck " + host + " -> " + target);
        }
    }
}
