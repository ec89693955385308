/*
 * Decides whether an install may go ahead by checking that the download URL's domain falls under
 * an allowed list. The list is built lazily on the first checkWithResult from built-in suffixes
 * plus a JSON array in app preferences. A non-matching domain only clears the task's allowed flag;
 * the return value is the same either way. The other checker methods return 0 without inspecting
 * anything.
 */
package com.qihoo.appstore.downloadshell.domain;

import android.text.TextUtils;

import com.qihoo.appstore.downloadshell.install.InstallCheckChain.InstallChecker;
import com.qihoo.appstore.downloadshell.install.base.task.InstallMissionTask;
import com.qihoo.appstore.utils.AppstoreSharePref;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.productdatainfo.install.InstallFlagHelper;
import com.qihoo.productdatainfo.url.UrlBuilder;
import com.qihoo.utils.Logger;
import com.qihoo.utils.NetUrlUtils;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 检测安装包下载地址是否在白名单中
 */
public class DomainChecker implements InstallChecker {

    private static final DomainChecker instance = new DomainChecker();

    public static DomainChecker getInstance() {
        return instance;
    }

    private final String tag = "CheckDownloadDomain";
    /**
     * Set before the list is built, so even a malformed preference value causes no second load for
     * the life of the singleton.
     */
    private boolean initialized = false;
    private final HashSet<String> safeDomains = new HashSet<String>();

    private final String[] defaultDomains =
            new String[]{ ".360tpcdn.com", ".360safe.com", ".qihucdn.com", ".360.cn" };

    public DomainChecker() {
    }

    private void initDomains() {
        if (!initialized) {
            initialized = true;
            Logger.info("checkDownloadDomain.java init()");
            safeDomains.clear();
            for (String domain : defaultDomains) {
                // Stored lowercased; the extracted URL domain is passed to the match as is.
                safeDomains.add(domain.toLowerCase());
            }
            // The preference holds a JSON array of domain strings; if it fails to parse, only the
            // built-in suffixes are used, and empty array items are skipped.
            String safeDomainsJson = AppstoreSharePref.getStringSetting("safeDownloadDomains", "");
            if (!TextUtils.isEmpty(safeDomainsJson)) {
                JSONArray array = null;
                try {
                    array = new JSONArray(safeDomainsJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (array != null) {
                    addDomainsFromJson(array);
                }
            }
            Logger.debug(tag, "onBeforeInstall safeDomain " + safeDomains.size());
        }
    }

    private void addDomainsFromJson(JSONArray array) {
        final int len = array.length();
        for (int i = 0; i < len; i++) {
            final String domain = array.optString(i);
            if (!TextUtils.isEmpty(domain)) {
                safeDomains.add(domain.toLowerCase());
            }
        }
    }

    @Override
    public int checkInfo(QHDownloadResInfo info) {
        return 0;
    }

    @Override
    public int checkWithResult(QHDownloadResInfo info, InstallMissionTask task, Boolean[] needApkReleaseResource) {
        initDomains();

        final String domain = UrlBuilder.extractDomain(info.downloadUrl);
        boolean matchDomain = false;
        for (String domainSafe : safeDomains) {
            // One matching entry is enough to stop the scan.
            if (NetUrlUtils.isSubdomainOf(domain, domainSafe)) {
                matchDomain = true;
                break;
            }
        }
        if (!matchDomain) {
            // mergeFlag combines false into the existing task.allowed instead of assigning it,
            // then 101 is returned whether or not a match was found.
            task.allowed = InstallFlagHelper.mergeFlag(task.allowed, false);
        }
        return 101;
    }

    @Override
    public int checkWithFlag(QHDownloadResInfo info, Boolean[] needReportCancelAction) {
        return 0;
    }

    @Override
    public int checkBackground(QHDownloadResInfo info, Boolean[] needApkReleaseResource) {
        return 0;
    }
}
