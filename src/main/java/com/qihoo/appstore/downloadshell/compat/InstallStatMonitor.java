/*
 * Listens for package changes and reports an install statistic when an app installed through the
 * download manager finishes installing. onPackageChanged filters each event: it needs type 0 with
 * package info, a non-empty name other than UrlFilter.PACKAGE_NAME, and a download task that is
 * marked to open, visible, and started installing within three minutes. reportInstall then sends a
 * PMP install event plus either a stat-URL open report or a simple open report built from the
 * task's install log. After a report, pending matchers for that package are dropped from the
 * shared set.
 */
package com.qihoo.appstore.downloadshell.compat;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.appstore.downloadshell.apkinfo.LocalApkMgr;
import com.qihoo.appstore.downloadshell.compat.stat.PmpStatReporter;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.appstore.stat.StatReporter;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.productdatainfo.base.UrlFilter;
import com.qihoo.productdatainfo.base.PMPItem;
import com.qihoo.utils.ListUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class InstallStatMonitor implements LocalApkMgr.PackageChangeListener {

    /**
     * The single shared instance; its pendingListeners set lives across all package events.
     */
    private final static InstallStatMonitor INSTANCE = new InstallStatMonitor();

    /**
     * Matchers awaiting a package; an entry is removed when a reported install's package name
     * matches it.
     */
    private Set<PendingMatcher> pendingListeners = new HashSet<>();

    public static InstallStatMonitor getInstance() {
        return INSTANCE;
    }

    @Override
    public void onDataLoaded() {
    }

    @Override
    public void onUninstallDataLoaded() {
    }

    @Override
    public void onPackageChanged(int type, Intent intent, PackageInfo info, String packageName) {
        // Only type 0 events that carry PackageInfo are handled; every other event is ignored.
        if (type == 0 && info != null) {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            // The comparison ignores case, so the package named by UrlFilter.PACKAGE_NAME is never
            // reported whatever its letter case.
            if (packageName.compareToIgnoreCase(UrlFilter.PACKAGE_NAME) == 0) {
                return;
            }

            // A null task from this lookup is rejected by isValidInstall before any field is read.
            QHDownloadResInfo resInfo = com.qihoo.downloadservice.Services.taskManager
                    .findByPackage(packageName);

            if (!isValidInstall(resInfo, intent)) {
                return;
            }

            // Only installs started within the last three minutes are reported
            long startInstallTime = resInfo.getStartInstallTime();
            // Example: a task that started installing 200000 ms ago gives 200000 > 180000 and is
            // skipped even though it passed every earlier check. Tasks that are not visible are
            // skipped too.
            if (resInfo.isVisible
                    && System.currentTimeMillis() - startInstallTime <= 3 * 60 * 1000) {
                reportInstall(packageName, resInfo, resInfo.getDeepLink(),
                        parseExtras(resInfo.getOpenExtra()));
                // Matchers are cleared only after a report was actually sent.
                removeMatchingListeners(packageName);
            }
        }
    }

    private void removeMatchingListeners(String packageName) {
        // Iterator.remove lets entries be dropped while walking the set without a
        // ConcurrentModificationException.
        for (Iterator<PendingMatcher> iterator = pendingListeners.iterator(); iterator.hasNext();) {
            PendingMatcher matcher = iterator.next();
            if (matcher != null && matcher.matches(packageName)) {
                iterator.remove();
            }
        }
    }

    /**
     * Needs an intent, a task and needOpen == 1. A replacing install (EXTRA_REPLACING true) passes
     * only when needOpenStatus is also 1, while a fresh install passes with any needOpenStatus.
     */
    private boolean isValidInstall(QHDownloadResInfo resInfo, Intent intent) {
        return intent != null && resInfo != null && resInfo.getNeedOpen() == 1
                && (resInfo.getNeedOpenStatus() == 1 || !intent.getBooleanExtra
                (Intent.EXTRA_REPLACING, false));
    }

    // Parses "key:type:value" entries separated by ';' into a Bundle
    public static Bundle parseExtras(String extrasString) {
        // Returns null when the string is empty or has no ';'. So "a:i:5" gives null, while
        // "a:i:5;" splits to ["a:i:5"] and gives a Bundle whose int a comes from
        // ListUtils.toInt("5", 0).
        Bundle ret = null;
        if (!TextUtils.isEmpty(extrasString) && extrasString.contains(";")) {
            ret = new Bundle();
            String[] elems = extrasString.split(";");
            if (elems != null && elems.length > 0) {
                for (String elem : elems) {
                    if (TextUtils.isEmpty(elem) || !elem.contains(":")) {
                        continue;
                    }
                    // Only the first three fields are used, so a value that itself contains ':' is
                    // cut at its first colon.
                    String[] items = elem.split(":");
                    if (items == null || items.length < 3 || TextUtils.isEmpty(items[1])) {
                        continue;
                    }
                    // The codes i, l, s, boolean and byte choose the Bundle type, with ListUtils
                    // given the defaults 0, 0L, false and 0. Any other code stores the raw value
                    // as a String, as "s" does.
                    switch (items[1]) {
                        case "i":
                            ret.putInt(items[0], ListUtils.toInt(items[2], 0));
                            break;
                        case "l":
                            ret.putLong(items[0], ListUtils.toLong(items[2], 0L));
                            break;
                        case "s":
                            ret.putString(items[0], items[2]);
                            break;
                        case "boolean":
                            ret.putBoolean(items[0], ListUtils.toBoolean(items[2], false));
                            break;
                        case "byte":
                            ret.putByte(items[0], ListUtils.toByte(items[2], (byte) 0));
                            break;
                        default:
                            ret.putString(items[0], items[2]);
                            break;
                    }

                }
            }
        }
        return ret;
    }

    private void reportInstall(final String packageName, final QHDownloadResInfo resInfo,
                               final String deepLink, final Bundle extras) {
        // Without a package name or task, the method returns before any report is sent.
        if (TextUtils.isEmpty(packageName) || resInfo == null) {
            return;
        }

        // The PMP install event is posted before either branch below, so it goes out for every
        // report.
        PmpStatReporter.statEvent(packageName, PMPItem.EVENT_INSTALL);
        // When downloadStatUrlPara is a stat URL, the open report's type is "deeplk" if a deep
        // link exists, otherwise "silent".
        if (StatReporter.isStatUrl(resInfo.downloadStatUrlPara)) {
            String type = !TextUtils.isEmpty(deepLink) ? "deeplk" : "silent";
            StatReporter.reportOpen(resInfo.resId, resInfo.downloadStatUrlPara, type);
        } else {
            // Without an install log, every field stays an empty string; with one, optString also
            // yields "" for missing keys. Note that asin is read from "refer" and pickFrom from
            // "label".
            String cur_refer = "";
            String refer = "";
            String asin = "";
            String pickFrom = "";
            String pos = "";
            if (resInfo.getInstallLogInfo() != null) {
                cur_refer = resInfo.getInstallLogInfo().optString("curPage");
                refer = resInfo.getInstallLogInfo().optString("prePage");
                pos = resInfo.getInstallLogInfo().optString("pos");
                asin = resInfo.getInstallLogInfo().optString("refer");
                pickFrom = resInfo.getInstallLogInfo().optString("label");
            }
            StatHelper.reportOpenSimple(resInfo.serverId, resInfo.resId,
                    String.valueOf(resInfo.getApkType()), cur_refer, refer, String.valueOf(pos),
                    asin, pickFrom, deepLink);
        }
    }

    /**
     * Predicate deciding whether a pending entry belongs to an installed package name.
     */
    public interface PendingMatcher {
        boolean matches(String packageName);
    }
}
