/*
 * Builds the query strings and parameter maps that describe a download for statistics.
 * buildDownloadUrl either reuses the stored statUrl on retries or builds a fresh URL on resHost.
 * That URL's query comes from buildBeforeDownloadParams for regular downloads or
 * buildDownloadParamsLite for update-app downloads. Both builders derive an at code and a filetype
 * name from resType, apk type, install state and visibility, and both write back to
 * info.downloadStatUrlPara. buildStatMap later parses such a URL into a flat map of report fields,
 * and reportInvalidParam raises a crash report when an APK task's stored parameters carry no
 * curpage.
 */
package com.qihoo.downloadstat;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.android.downloader.core.DownloadWork;
import com.qihoo.appstore.stat.StatReporter;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.productdatainfo.url.DeviceInfo;
import com.qihoo.productdatainfo.url.UrlBuilder;
import com.qihoo.utils.ApkUtils2;
import com.qihoo.utils.ListUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.Md5Utils2;
import com.qihoo.utils.NumberParser;
import com.qihoo.utils.crash.CrashReporter;
import com.qihoo.utils.net.NetMeterUtils;
import com.qihoo.utils.net.NetworkUtils;

import java.util.HashMap;

public class DownloadStatParams {
    /**
     * Host of the before-download stat; a setting, pointed elsewhere by the start and the tests.
     */
    public static String resHost = "http://res.example/";

    /**
     * Returns the before-download stat URL. From the first retry on (retryCount >= 1) it returns
     * info.statUrl unchanged, so retries do not rebuild the query. Otherwise it puts the
     * Md5Utils2-encoded download URL into resurl and appends one builder's output. isUpdateApp is
     * a boxed Boolean unboxed at the branch, so it must not be null there.
     */
    public static String buildDownloadUrl(Context context, QHDownloadResInfo info, int retryCount, Boolean isUpdateApp) {
        String urlExtra;
        if (retryCount >= 1) {
            urlExtra = info.statUrl;
        } else {
            // Update-app downloads get modulation=1 and the lite parameter set, and no mysrc
            // marker.
            if (isUpdateApp) {
                urlExtra = resHost + "download/download.php?modulation=1&resurl=" + Md5Utils2.encode(info.getDownloadUrl()) + buildDownloadParamsLite(context, info);
            } else {
                urlExtra = resHost + "download/download.php?resurl=" + Md5Utils2.encode(info.getDownloadUrl()) + buildBeforeDownloadParams(context, info) + "&mysrc=appstore";
            }
            // The debug checks below only assert and never change urlExtra.
            if (Logger.isDebug()) {
                String downloadUrl2 = info.getDownloadUrl();
                if (!TextUtils.isEmpty(downloadUrl2)) {
                    // A download URL containing this file name is expected to have a serverId that
                    // parses to 0.
                    if (downloadUrl2.contains("360box_update.apk")) {
                        Logger.assertTrue(NumberParser.parseLong(info.serverId) == 0);
                    }
                }
            }
            // For resType 1 other than apk type 5, the built URL must hold non-empty si and
            // curpage values. Neither builder adds them, so they can only come from
            // downloadStatUrlPara.
            if (Logger.isDebug() && info.resType == 1 && info.getApkType() != 5) {
                Uri parse = Uri.parse(urlExtra);
                boolean z = false;
                Logger.assertTrue(!TextUtils.isEmpty(parse.getQueryParameter("si")), urlExtra);
                if (!TextUtils.isEmpty(parse.getQueryParameter("curpage"))) {
                    z = true;
                }
                Logger.assertTrue(z, urlExtra);
            }
        }
        return urlExtra;
    }

    /**
     * Parses a stat URL back into report fields. Some query keys are renamed (curpage to fm,
     * prepage to lastfm, tid to pushid), while curpage and prepage are also kept under their own
     * names. Only a URL with a reqid starts the map from the parsed downloadStatUrlPara plus
     * resurl; otherwise the map starts empty. Unconditional keys missing from the URL are stored
     * with null values.
     */
    public static HashMap buildStatMap(QHDownloadResInfo info, String url) {
        Uri parse = Uri.parse(url);
        HashMap linkedHashMap;
        if (parse != null) {
            if (!TextUtils.isEmpty(parse.getQueryParameter("reqid"))) {
                linkedHashMap = StatReporter.parseParams(info.downloadStatUrlPara);
                if (!TextUtils.isEmpty(parse.getQueryParameter("resurl"))) {
                    linkedHashMap.put("resurl", parse.getQueryParameter("resurl"));
                }
            } else {
                linkedHashMap = new HashMap();
            }
            linkedHashMap.put("si", parse.getQueryParameter("si"));
            linkedHashMap.put("package", info.resId);
            // type holds getFileTypeCode as a string; an APK with apk type 3 gives "4".
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("");
            stringBuilder.append(getFileTypeCode(info));
            linkedHashMap.put("type", stringBuilder.toString());
            linkedHashMap.put("fm", parse.getQueryParameter("curpage"));
            linkedHashMap.put("lastfm", parse.getQueryParameter("prepage"));
            linkedHashMap.put("pos", parse.getQueryParameter("pos"));
            linkedHashMap.put("at", parse.getQueryParameter("at"));
            linkedHashMap.put("label", parse.getQueryParameter("label"));
            linkedHashMap.put("searchid", parse.getQueryParameter("searchid"));
            linkedHashMap.put("kw", parse.getQueryParameter("kw"));
            linkedHashMap.put("inp", parse.getQueryParameter("inp"));
            linkedHashMap.put("prelabel", parse.getQueryParameter("prelabel"));
            linkedHashMap.put("pushid", parse.getQueryParameter("tid"));
            linkedHashMap.put("notify", parse.getQueryParameter("notify"));
            linkedHashMap.put("begin", parse.getQueryParameter("begin"));
            linkedHashMap.put("re", parse.getQueryParameter("re"));
            linkedHashMap.put("curpage", parse.getQueryParameter("curpage"));
            linkedHashMap.put("prepage", parse.getQueryParameter("prepage"));
            String queryParameter = parse.getQueryParameter("isAd");
            // isAd is "2" whenever the task has a PMP ad, whatever the URL says. Otherwise it is
            // "1" for a query value of 1 or true in any letter case, such as "TRUE", and "0" when
            // the value is anything else or missing.
            boolean isAd = !TextUtils.isEmpty(queryParameter) && (queryParameter.compareToIgnoreCase("1") == 0 || queryParameter.compareToIgnoreCase("true") == 0);
            linkedHashMap.put("isAd", info.hasPmpAd ? "2" : isAd ? "1" : "0");
            linkedHashMap.put("topicId", parse.getQueryParameter("topicId"));
            linkedHashMap.put("topicPos", parse.getQueryParameter("topicPos"));
            linkedHashMap.put("topicStyle", parse.getQueryParameter("topicStyle"));
            linkedHashMap.put("sidPos", parse.getQueryParameter("sidPos"));
            linkedHashMap.put("gender", parse.getQueryParameter("gender"));
            linkedHashMap.put("age", parse.getQueryParameter("age"));
            // From here on keys are added only when present, so missing ones stay out of the map
            // instead of mapping to null.
            if (!TextUtils.isEmpty(parse.getQueryParameter("cardid"))) {
                linkedHashMap.put("cardid", parse.getQueryParameter("cardid"));
            }
            // articleid, pq, route and channel are looked at only when isSearch is set.
            if (!TextUtils.isEmpty(parse.getQueryParameter("isSearch"))) {
                linkedHashMap.put("isSearch", parse.getQueryParameter("isSearch"));
                if (!TextUtils.isEmpty(parse.getQueryParameter("articleid"))) {
                    linkedHashMap.put("articleid", parse.getQueryParameter("articleid"));
                }
                if (!TextUtils.isEmpty(parse.getQueryParameter("pq"))) {
                    linkedHashMap.put("pq", parse.getQueryParameter("pq"));
                }
                if (!TextUtils.isEmpty(parse.getQueryParameter("route"))) {
                    linkedHashMap.put("route", parse.getQueryParameter("route"));
                }
                if (!TextUtils.isEmpty(parse.getQueryParameter("channel"))) {
                    linkedHashMap.put("channel", parse.getQueryParameter("channel"));
                }
            }
            if (!TextUtils.isEmpty(parse.getQueryParameter("wxtype"))) {
                linkedHashMap.put("wxtype", parse.getQueryParameter("wxtype"));
            }
            // With a pviewid, all five companion keys are copied, even missing ones, which then
            // map to null.
            if (!TextUtils.isEmpty(parse.getQueryParameter("pviewid"))) {
                linkedHashMap.put("pviewid", parse.getQueryParameter("pviewid"));
                linkedHashMap.put("pmi", parse.getQueryParameter("pmi"));
                linkedHashMap.put("ptitle", parse.getQueryParameter("ptitle"));
                linkedHashMap.put("pp1", parse.getQueryParameter("pp1"));
                linkedHashMap.put("pp2", parse.getQueryParameter("pp2"));
                linkedHashMap.put("ppage", parse.getQueryParameter("ppage"));
            }
        } else {
            linkedHashMap = null;
        }
        return linkedHashMap;
    }

    /**
     * Numeric type code for the stat map. For resType 1, apk type 2 gives 2, 5 gives 10 and 3
     * gives 4; apk type 4 defers to getApkType2 through mapAtType, and any other value gives 1.
     * resType 2 gives 7, and every other resType is returned unchanged, so 5 stays 5.
     */
    private static int getFileTypeCode(QHDownloadResInfo info) {
        if (info.resType == 1) {
            if (info.getApkType() == 2) {
                return 2;
            }
            if (info.getApkType() == 5) {
                return 10;
            }
            if (info.getApkType() == 3) {
                return 4;
            }
            return info.getApkType() == 4 ? mapAtType(info.getApkType2()) : 1;
        } else if (info.resType == 2) {
            return 7;
        } else {
            return info.resType;
        }
    }

    /**
     * Secondary apk type 2 stays 2 and 3 becomes 4, the same codes apk types 2 and 3 get directly;
     * any other value becomes 1.
     */
    private static int mapAtType(int apkType2) {
        if (apkType2 == 2) {
            return 2;
        }
        if (apkType2 == 3) {
            return 4;
        }
        return 1;
    }

    /**
     * Builds the full before-download query. It covers device and network state, version and
     * channel, the sequence id, the at code, filetype, begin, package details and finally
     * downloadStatUrlPara. Every fragment starts with '&', so the result is appended right after
     * resurl. It also mutates info, as described at the end.
     */
    private static String buildBeforeDownloadParams(Context context, QHDownloadResInfo info) {
        StringBuilder buildParam = new StringBuilder();
        buildParam.append("&m=").append(DeviceInfo.getValue(3)).append("&m2=").append(DeviceInfo.getValue(4));
        buildParam.append("&nt=").append(NetworkUtils.getNetworkType());
        buildParam.append("&snt=").append(NetworkUtils.getSubNetworkType());
        NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(true);
        // Without an active network, both ntt and sntt are sent as -1.
        buildParam.append("&ntt=").append(networkInfo != null ? networkInfo.getType() : -1);
        buildParam.append("&sntt=").append(networkInfo != null ? networkInfo.getSubtype() : -1);
        buildParam.append("&isWifi=").append(NetworkUtils.isWifi(true) ? 1 : 0);
        buildParam.append("&isData=").append(NetworkUtils.isMobileData() ? 1 : 0);
        buildParam.append("&isMeter=").append(NetMeterUtils.isMetered() ? 1 : 0);
        buildParam.append("&canUseDataNet=").append(info.allowMobileData ? 1 : 0);
        buildParam.append("&isFront=").append(DownloadWork.isMainActivityFront);
        buildParam.append("&isUpdateSilentTask=").append(info.isUpdateSilentTask);
        buildParam.append("&notVisible=").append(info.notVisible);
        buildParam.append("&v=").append(DeviceInfo.getValue(5)).append("&ch=").append(DeviceInfo.getValue(8));
        buildParam.append("&br=").append(Md5Utils2.encode(Build.BRAND));
        buildParam.append("&md=").append(DeviceInfo.getValue(1));
        buildParam.append("&sk=").append(Build.VERSION.SDK_INT);
        buildParam.append("&sequenceId=").append(info.buildSequenceId(false));
        String mk = info.downloadSrc;
        // The download source is sent only when present, and only Md5Utils2-encoded.
        if (!TextUtils.isEmpty(mk)) {
            buildParam.append("&mk=").append(Md5Utils2.encode(mk));
        }
        // An exception anywhere in this block drops both at and yyd, but the rest of the query is
        // still built.
        try {
            int at;
            boolean hasInstalled = ApkUtils2.isInstalled(context, info.resId);
            // APK case: an installed task with notVisible 1 gives 6, and an uninstalled one gives
            // 1 or 6 depending on the ReservationInfoIsCount extra. Any other notVisible gives 3,
            // unless canUpdate is not 2 and the APK is not valid. In that case it gives 2 when
            // canUpdate is 1 or the app is installed, and 1 otherwise. A visible, uninstalled task
            // with canUpdate 0 and no valid APK therefore gives 1.
            if (info.resType == 1) {
                if (info.notVisible == 1 && hasInstalled) {
                    at = 6;
                } else if (info.notVisible != 1 || hasInstalled) {
                    at = 3;
                    if (info.getCanUpdate() != 2 && !info.isValidApk()) {
                        at = info.getCanUpdate() == 1 ? 2 : hasInstalled ? 2 : 1;
                    }
                } else if (info.getExtraInt("ReservationInfoIsCount", 0) == 1) {
                    at = 1;
                } else {
                    at = 6;
                }
            } else if (info.resType == 9) {
                at = info.getCanUpdate() == 1 ? 2 : 1;
            } else if (info.isValidApk()) {
                at = 3;
            } else if (hasInstalled) {
                at = 2;
            } else {
                at = 1;
            }
            buildParam.append("&at=").append(at);
            // yyd is the literal true or false, depending on whether the ReservationInfoIsReserve
            // extra is 1.
            buildParam.append("&yyd=").append(info.getExtraInt("ReservationInfoIsReserve", 0) == 1);
        } catch (Exception e) {
            if (Logger.isDebug()) {
                e.printStackTrace();
            }
        }
        // resType 3 sends picture, 2 music, 4 doc, 5 video and 9 skin. For resType 1, apk type 5
        // sends plugin, 3 doc, 4 doc or apk by getApkType2, and anything else apk. Other resTypes
        // send no filetype.
        try {
            if (info.resType == 3) {
                buildParam.append("&filetype=").append("picture");
            } else if (info.resType == 2) {
                buildParam.append("&filetype=").append("music");
            } else if (info.resType == 1) {
                if (info.getApkType() == 5) {
                    buildParam.append("&filetype=").append("plugin");
                } else if (info.getApkType() == 3) {
                    buildParam.append("&filetype=").append("doc");
                } else if (info.getApkType() != 4) {
                    buildParam.append("&filetype=").append("apk");
                } else if (info.getApkType2() == 3) {
                    buildParam.append("&filetype=").append("doc");
                } else {
                    buildParam.append("&filetype=").append("apk");
                }
            } else if (info.resType == 4) {
                buildParam.append("&filetype=").append("doc");
            } else if (info.resType == 5) {
                buildParam.append("&filetype=").append("video");
            } else if (info.resType == 9) {
                buildParam.append("&filetype=").append("skin");
            }
        } catch (Exception e2) {
            if (Logger.isDebug()) {
                e2.printStackTrace();
            }
        }
        // begin is 1 as soon as any bytes are already on hand, so a resumed download reports 1.
        if (info.currentBytes == 0) {
            buildParam.append("&begin=").append(0);
        } else {
            buildParam.append("&begin=").append(1);
        }
        buildParam.append("&packagename=").append(info.resId);
        buildParam.append("&versioncode=").append(info.versionCode);
        buildParam.append("&mTotalBytes=").append(info.totalBytes);
        // Normalised so the append below never writes the text null, and later readers of info
        // find an empty string instead.
        if (info.downloadStatUrlPara == null) {
            info.downloadStatUrlPara = "";
        }
        // A PMP ad overrides any stored isAd. The change stays in info, so buildStatMap and the
        // after-download stat see isAd=2 too.
        if (info.hasPmpAd) {
            if (TextUtils.isEmpty(info.downloadStatUrlPara)) {
                info.downloadStatUrlPara = "&isAd=2";
            } else {
                info.downloadStatUrlPara = ListUtils.replaceParam(info.downloadStatUrlPara, "isAd", "&", "2");
            }
        }
        buildParam.append(info.downloadStatUrlPara);
        String param = buildParam.toString();
        Logger.debug("BeforeDownloadStat", "param: " + param);
        return param;
    }

    /**
     * Reduced query for update-app downloads. It starts from downloadStatUrlPara as it stands and
     * adds only at, yyd, filetype and begin, derived exactly as in buildBeforeDownloadParams.
     */
    private static String buildDownloadParamsLite(Context context, QHDownloadResInfo info) {
        StringBuilder buildParam = new StringBuilder();
        buildParam.append(info.downloadStatUrlPara);
        try {
            int at;
            boolean hasInstalled = ApkUtils2.isInstalled(context, info.resId);
            if (info.resType == 1) {
                if (info.notVisible == 1 && hasInstalled) {
                    at = 6;
                } else if (info.notVisible != 1 || hasInstalled) {
                    at = 3;
                    if (info.getCanUpdate() != 2 && !info.isValidApk()) {
                        at = info.getCanUpdate() == 1 ? 2 : hasInstalled ? 2 : 1;
                    }
                } else if (info.getExtraInt("ReservationInfoIsCount", 0) == 1) {
                    at = 1;
                } else {
                    at = 6;
                }
            } else if (info.resType == 9) {
                at = info.getCanUpdate() == 1 ? 2 : 1;
            } else if (info.isValidApk()) {
                at = 3;
            } else if (hasInstalled) {
                at = 2;
            } else {
                at = 1;
            }
            buildParam.append("&at=").append(at);
            buildParam.append("&yyd=").append(info.getExtraInt("ReservationInfoIsReserve", 0) == 1);
        } catch (Exception e) {
            if (Logger.isDebug()) {
                e.printStackTrace();
            }
        }
        try {
            if (info.resType == 3) {
                buildParam.append("&filetype=").append("picture");
            } else if (info.resType == 2) {
                buildParam.append("&filetype=").append("music");
            } else if (info.resType == 1) {
                if (info.getApkType() == 5) {
                    buildParam.append("&filetype=").append("plugin");
                } else if (info.getApkType() == 3) {
                    buildParam.append("&filetype=").append("doc");
                } else if (info.getApkType() != 4) {
                    buildParam.append("&filetype=").append("apk");
                } else if (info.getApkType2() == 3) {
                    buildParam.append("&filetype=").append("doc");
                } else {
                    buildParam.append("&filetype=").append("apk");
                }
            } else if (info.resType == 4) {
                buildParam.append("&filetype=").append("doc");
            } else if (info.resType == 5) {
                buildParam.append("&filetype=").append("video");
            } else if (info.resType == 9) {
                buildParam.append("&filetype=").append("skin");
            }
        } catch (Exception e2) {
            if (Logger.isDebug()) {
                e2.printStackTrace();
            }
        }
        if (info.currentBytes == 0) {
            buildParam.append("&begin=").append(0);
        } else {
            buildParam.append("&begin=").append(1);
        }
        // Same null normalisation and PMP isAd rewrite as the full builder, applied to info after
        // this query has already been assembled.
        if (info.downloadStatUrlPara == null) {
            info.downloadStatUrlPara = "";
        }
        if (info.hasPmpAd) {
            if (TextUtils.isEmpty(info.downloadStatUrlPara)) {
                info.downloadStatUrlPara = "&isAd=2";
            } else {
                info.downloadStatUrlPara = ListUtils.replaceParam(info.downloadStatUrlPara, "isAd", "&", "2");
            }
        }
        String param = buildParam.toString();
        Logger.debug("BeforeDownloadStat", "param: " + param);
        return param;
    }

    /**
     * Sends a crash report carrying statUrl and the stored parameters when a resType 1 task that
     * is neither notVisible 2 nor apk type 5 has no curpage. The parameters are read as the query
     * of a fixed download.php URL.
     */
    public static void reportInvalidParam(QHDownloadResInfo info) {
        if (info.resType == 1 && info.notVisible != 2 && info.getApkType() != 5) {
            String curpage = UrlBuilder.getQueryParameter("http://res.example/download/download.php?" + info.downloadStatUrlPara, "curpage");
            if (TextUtils.isEmpty(curpage)) {
                CrashReporter.getInstance().report(new RuntimeException(), "downloadStarParam " + info.statUrl + " " + info.downloadStatUrlPara, 1);
            }
        }
    }
}
