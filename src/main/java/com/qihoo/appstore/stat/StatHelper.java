/*
 * Builds stats events for downloads, installs, opens, ads and plugins and passes them to
 * StatManager.event, mostly with upload level L5 or L9 and sampling plan A. initStatSdk sets up
 * the SDK once per process behind a static flag. appendInstallMonitor returns an updated JSON
 * watch list for the "apk_install_monitor" key without storing it, and onAppInstalled reads that
 * key, reports each fresh match through reportDownloadStatus and rewrites the list.
 * reportDownloadStatusDetail sends to StatReporter instead of the SDK when the given URL is a stat
 * URL. The two param-string builders read the static fields and FaceDetectPrefs to produce query
 * fragments.
 */
package com.qihoo.appstore.stat;

import android.text.TextUtils;

import com.qihoo.productdatainfo.url.DeviceInfo;
import com.qihoo.productdatainfo.url.UrlBuilder;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.stat.StatManager;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.ChannelInfo;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.ListUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.MemoryUtils;
import com.qihoo.utils.SharedPrefsUtils;
import com.qihoo.utils.StorageUtils;
import com.qihoo.utils.net.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry point for stats events. The static fields pushId, sourceFlag, downloadOrUpdateNotify and startType
 * are shared by every report and by the URL parameter builders below, so setting one affects all
 * later events in the process.
 */
public class StatHelper {
    /**
     * Zero means no push. buildParamString and buildShortParamString leave out "tid" when this is
     * zero, but reportOpen always sends the value.
     */
    public static int pushId;
    /**
     * Added as "sft" to both param strings only when it is non-empty.
     */
    public static String sourceFlag;
    /**
     * Sent only by reportOpen, under the key "notify".
     */
    public static String downloadOrUpdateNotify;

    /**
     * Read through getSourceName, which turns null or empty into the literal text "NULL".
     */
    private static String sourceName;

    private static String sourceRefer;

    /**
     * Sent as "re" by reportOpen and both param builders; it starts at 1.
     */
    public static int startType = 1;

    public static boolean debugEnabled = false;

    /**
     * Becomes true after the first StatManager.init call, so later initStatSdk calls do nothing.
     */
    public static boolean statSdkInitialized = false;

    public static void initStatSdk() {
        if (!statSdkInitialized) {
            // The channel argument is DeviceInfo.getInfo(8), the same value that InstallStatHelper
            // sends as "Channel".
            StatManager.init(AppContextHolder.getContext(), Logger.isDebugEnabled(), DeviceInfo.getInfo(8), ChannelInfo.isBetaBuild(AppContextHolder.getContext()), true);

            if (Logger.isDebugEnabled()) {
                // getM2 is called only when debug logging is on, so the lookup is skipped
                // otherwise.
                Logger.debug("StatHelper", "initStatSdk.m2 = " + getM2());
            }
            statSdkInitialized = true;
        }
    }

    /**
     * The action names the first failed check, in the order signMd5, length, fileMd5, apk, and is
     * empty when all four pass; tfw never affects it. For example, signMd5 true, length false and
     * fileMd5 false give "length". The raw map holds Integer, Long and String values together.
     */
    public static void reportDownloadCheck(boolean signMd5, boolean length, boolean fileMd5, boolean apk, boolean tfw,
            				String download, String userIp, String serverIp, String serverSign, String localSign,
            				long serverLength, long localLength, String serverMD5, String localMD5) {
        HashMap map = new HashMap();

        String action = "";
        if (!signMd5) {
			action = "signMd5";
		} else if (!length) {
			action = "length";
		} else if (!fileMd5) {
			action = "fileMD5";
		} else if (!apk) {
			action = "isApk";
		}
        map.put("action", action);
        map.put("label", "1");
		map.put("signMd5Ok", signMd5 ? 1 : 0);
		map.put("lengthOk", length ? 1 : 0);
		map.put("fileMd5Ok", fileMd5 ? 1 : 0);
		map.put("isApk", apk ? 1 : 0);
		map.put("tfw", tfw ? 1 : 0);

		// Every string field goes through ListUtils.toSafeString, while the lengths go in as Long
		// values.
		map.put("downloadUrl", ListUtils.toSafeString(download));
		map.put("userIp", ListUtils.toSafeString(userIp));
		map.put("serverIp", ListUtils.toSafeString(serverIp));

		map.put("serverSign", ListUtils.toSafeString(serverSign));
		map.put("localSign", ListUtils.toSafeString(localSign));

        map.put("serverLength", serverLength);
        map.put("localLength", localLength);

		map.put("serverFileMd5", ListUtils.toSafeString(serverMD5));
		map.put("localFileMd5", ListUtils.toSafeString(localMD5));
        StatManager.event(AppContextHolder.getContext(), "__DC_DOWN__CHECK", map, 1,
        		null, QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.A);
	}

	/**
	 * The checksums, sizes and start value are sent under the generic keys lVal0 to lVal5, in
	 * parameter order, with memory and free-space readings added.
	 */
	public static void statDiffMerge(boolean mergeSuccess, boolean newAlgorithm, int result,
			long oldCheckSum, long oldSize, long patchCheckSum, long patchSize,
			long apkSize, long start, String url, Long serverFileSize, String localFileMd5,
			String sourcePath) {
		HashMap map = new HashMap();
        map.put("mergeResult", mergeSuccess ? 1 : 0);
        map.put("isNewAlgorithm", newAlgorithm ? 1 : 0);

        map.put("returnVal", result);
        map.put("lVal0", oldCheckSum);
        map.put("lVal1", oldSize);
        map.put("lVal2", patchCheckSum);
        map.put("lVal3", patchSize);
        map.put("lVal4", apkSize);
        map.put("lVal5", start);
        map.put("diffUrl", url);
        map.put("sfs", serverFileSize);
        map.put("lfs", localFileMd5);
        map.put("file", sourcePath);

        map.put("allMem", MemoryUtils.getTotalMemory());
        map.put("availMem", MemoryUtils.getAvailableMemory());
        // Integer division by 1024 twice truncates, so a reading of 5,000,000 becomes 4.
        map.put("availSpceOfSDC", FileUtils.getSdCardAvailableSize() / 1024 / 1024);
        map.put("availSpceOfData", FileUtils.getDataAvailableSize() / 1024 / 1024);

        StatManager.event(AppContextHolder.getContext(), "__DC_MERGE_DIFF_FILE_ERR", map, 1,
        		null, QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.A);
	}

	public static void reportFakeInstallFile(String pkg, String exePkg, boolean exists) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "fakeInstallFile");
		map.put("label", "1");
		map.put("pkg", pkg);
		map.put("fakePkg", exePkg);
		map.put("exist", exists ? "1" : "0");
        StatManager.event(AppContextHolder.getContext(), "__DC_FAKE_INSTALL_FILE", map, 1,
        		null, QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.A);
	}

	/**
	 * 上报安装失败的信息
	 */
	public static void reportInstallFail(int code, String exSummary, String packageMD5, String packageSign, String mVersionCode, String realMD5, String realSign, String mAppId, int fileExist, int isValidApk, String downloadUrl) {
	    HashMap<String, String> map = new HashMap<String, String>();
        map.put("code", String.valueOf(code));
        // A null or empty summary is reported as "unknown"; the int arguments are converted to
        // strings, so every value in this map is a String.
        map.put("info", TextUtils.isEmpty(exSummary) ? "unknown" : exSummary);
	    map.put("fileMd5", packageMD5);
	    map.put("signMd5", packageSign);
	    map.put("versionCode", mVersionCode);
	    map.put("realFileMd5", realMD5);
	    map.put("realSignMd5", realSign);
	    map.put("serverId", mAppId);
	    map.put("isExist", String.valueOf(fileExist));
	    map.put("isValidApk", String.valueOf(isValidApk));
	    map.put("downloadUrl", downloadUrl);
	    StatManager.event(AppContextHolder.getContext(), "_INSTALL_FAIL", map, 1, null, QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.A);
	}

    public static void reportNormalInstallFailed(String mPackageName, String mVersionCode, int errorCode, String download, String serverMD5, String localMD5, String server_sign, String file_sign) {
        HashMap map = new HashMap();
        map.put("code", String.valueOf(errorCode));
        map.put("packageName", mPackageName);
        map.put("versionCode", mVersionCode);
        // The free space is read again for the debug log, so the logged number can differ from the
        // one sent.
        map.put("availSpce", StorageUtils.getAvailableSpace(AppContextHolder.getContext())/1024/1024);
        map.put("download_url", download);
        map.put("server_md5", serverMD5);
        map.put("file_md5", localMD5);
        map.put("server_sign", server_sign);
        map.put("file_sign", file_sign);
        StatManager.event(AppContextHolder.getContext(), "nomal_install_failed", map, 1, null, QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.A);
        if(Logger.isDebugEnabled()) {
            Logger.debug("NormalInstallActivity", "availSpce = " + StorageUtils.getAvailableSpace(AppContextHolder.getContext())/1024/1024);
            Logger.debug("NormalInstallActivity", "code = " + String.valueOf(errorCode));
        }
    }

    public static void reportNormalInstallBegin(String mPackageName, String mVersionCode) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("packageName", mPackageName);
        map.put("versionCode", mVersionCode);
        StatManager.event(AppContextHolder.getContext(), "nomal_install_begin", map, 1, null, QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.A);
    }

    public static void reportSilentInstallBegin(String mPackageName, String mVersionCode) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("packageName", mPackageName);
        map.put("versionCode", mVersionCode);
        StatManager.event(AppContextHolder.getContext(), "silent_install_begin", map, 1, null, QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.A);
    }

    /**
     * Builds a new list from the stored "apk_install_monitor" entries without writing it back.
     * Entries for the same package (ignoring case) and entries more than an hour from now are
     * dropped, and {sid, packageName, beginITime=now} is appended. For example, an entry for
     * another package made 10 minutes ago survives, and one for this package is replaced. Returns
     * "" if the stored text fails to parse.
     */
    public static String appendInstallMonitor(String mSID, String packageName) {
        String json = (String) SharedPrefsUtils.getValue("apk_install_monitor", "");
        String result = "";
        try {
            JSONArray newArr = new JSONArray();
            JSONArray arr = TextUtils.isEmpty(json) ? null : new JSONArray(json);
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.optJSONObject(i);
                    // The package check comes first, so an old entry for this package is replaced
                    // even while it is still inside the hour.
                    if (!packageName.equalsIgnoreCase(obj.optString("packageName"))) {
                        if ((Math.abs(System.currentTimeMillis() - obj.optLong("beginITime")) <= 60 * 60 * 1000)) {
                            newArr.put(obj);
                        }
                    }
                }
            }
            JSONObject data = new JSONObject();
            data.put("sid", mSID);
            data.put("packageName", packageName);
            data.put("beginITime", System.currentTimeMillis());
            newArr.put(data);

            result = newArr.toString();
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Returns true when at least one entry less than an hour old matches the package, ignoring
     * case. Each match is reported with status 3 and its stored sid. Stale and matched entries are
     * dropped, and "" is stored when nothing remains. If the stored text fails to parse, nothing
     * is reported or rewritten and false is returned.
     */
    public static boolean onAppInstalled(String packageName, boolean isAD, String statUrl) {
        boolean isDownloadSilentInstall = false;
        if (!TextUtils.isEmpty(packageName)) {
            String json = (String) SharedPrefsUtils.getValue("apk_install_monitor", "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONArray arr = new JSONArray(json);
                    JSONArray newArr = new JSONArray();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.optJSONObject(i);
                        if ((Math.abs(System.currentTimeMillis() - obj.optLong("beginITime")) <= 60 * 60 * 1000)) {
                            if (packageName.equalsIgnoreCase(obj.optString("packageName"))) {
                                // Status 3 goes to StatReporter.reportInstallStatus when statUrl
                                // is a stat URL; otherwise it goes to the "__DC_DOWN_STATUS_" SDK
                                // event.
                                StatHelper.reportDownloadStatus(obj.optString("sid"), packageName, 3, "", isAD, statUrl);
                                isDownloadSilentInstall = true;
                            } else {
                                newArr.put(obj);
                            }
                        }
                    }
                    if (newArr.length() > 0) {
                        SharedPrefsUtils.putValue("apk_install_monitor", newArr.toString());
                    } else {
                        SharedPrefsUtils.putValue("apk_install_monitor", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return isDownloadSilentInstall;
    }

    /**
     * Maps each argument to a short key and adds the static pushId, notify and startType values.
     * The ad argument is sent as "at", while "isAd" is always "0".
     */
    public static void reportOpen(String mSID, String appid, String count, String cate, String cate2, String mPos, String ad, String mReferer, String label, String source, String originKw,
            String originTag, String prelabel, String originDo, String open_type) {
        HashMap map = new HashMap();
        map.put("si", mSID);
        map.put("package", appid);
        map.put("type", count);
        map.put("fm", cate);
        map.put("lastfm", cate2);
        map.put("pos", mPos);
        map.put("at", ad);

        map.put("rid", mReferer);
        map.put("label", label);
        map.put("source", source);

        map.put("searchid", originDo);
        map.put("kw", originKw);
        map.put("inp", originTag);

        map.put("prelabel", prelabel);
        // Sent even when zero, as "0", unlike the param builders, which leave tid out.
        map.put("pushid", String.valueOf(pushId));
        map.put("notify", downloadOrUpdateNotify);
        // startType is stored as an Integer, while the other values in this map are Strings or null.
        map.put("re", startType);
        map.put("isAd", "0");
        map.put("open_type", open_type);
        StatManager.event(AppContextHolder.getContext(), "__DC_OPEN__", map, 1, null, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.A);
    }

    /**
     * Passes null for the ad, source and search-related fields. open_type is "deeplink" when
     * deepLink is non-empty, otherwise "silent".
     */
    public static void reportOpenSimple(String mSID, String appid, String count, String cate, String cate2, String mPos, String mReferer, String label, String deepLink) {
        boolean isDeepLink = !TextUtils.isEmpty(deepLink);

        reportOpen(mSID, appid, count, cate, cate2, mPos, null, mReferer, label, null, null,
                null, null, null, isDeepLink ? "deeplink" : "silent");
    }

    public static void reportDownloadStatus(String mSID, String appid, int status, String exSummary, boolean isAD, String statUrl) {
        // Passes 255, so the detail method leaves notVisible out of its map.
        reportDownloadStatusDetail(mSID, appid, status, exSummary, 255, isAD, statUrl);
    }

    /**
     * With a stat URL, the status chooses the target: 1 or 2 for download, 3 for install, 4 or 5
     * for silent install; any other status sends nothing. Without a stat URL, any status goes to
     * the SDK event and the map is used. notVisible is stored as an Integer, and the other values
     * as Strings.
     */
    public static void reportDownloadStatusDetail(String mSID, String appid, int status, String exSummary, int notVisiable, boolean isAD, String statUrl) {
        HashMap map = new HashMap();
        map.put("si", mSID);
        map.put("package", appid);
        map.put("status", String.valueOf(status));
        map.put("error", exSummary);
        map.put("isAd", isAD ? "1" : "0");
        // 255 means no visibility value was given
        if (255 != notVisiable) {
            map.put("notVisible", notVisiable);
        }
        if (StatReporter.isStatUrl(statUrl)) {
            if (status == 1 || status == 2) {
                StatReporter.reportDownloadStatus(statUrl, appid, status, exSummary, notVisiable, isAD);
            }
            else if (status == 3) {
                StatReporter.reportInstallStatus(statUrl, appid, status, exSummary, notVisiable, isAD);
            }
            else if (status == 5 || status == 4) {
                StatReporter.reportSilentInstallStatus(statUrl, appid, status, exSummary, notVisiable, isAD);
            }
        } else {
            StatManager.event(AppContextHolder.getContext(), "__DC_DOWN_STATUS_", map, 1, null, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.A);
        }
    }

    /**
     * Same action/label/refer/property map as onEvent, but the caller chooses the upload level and
     * sampling plan.
     */
    public static void reportEventWithLevel(String eventId, String action, String label,String refer, String property, QHStatAgent.DataUploadLevel level, QHStatAgent.SamplingPlan plan) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", action);
        map.put("label", label);
        map.put("refer", refer);
        map.put("property", property);
        StatManager.event(AppContextHolder.getContext(), eventId, map, 1, null, level, plan);
    }

    /**
     * Reported under the event id "access" with level L5 and plan A.
     */
    public static void onRootEvent(String action, String label) {
        StatHelper.reportEventWithLevel("access", action, label, null, null, QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.A);
        Logger.debug("stat_sendRequest", "onRootEvent action = " + action + " code = " + label);
    }

    /**
     * A null map is ignored, and nothing is sent.
     */
    public static void reportEvent(String eventId, HashMap<String, String> map) {
        if (map != null) {
            StatManager.event(AppContextHolder.getContext(), eventId, map, 1, null, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.A);
        }
    }

    /**
     * Changes the caller's map: KEY_EVENT_ID is removed and M2 is added. The map must be a
     * HashMap, because it is cast to one before being sent.
     */
    public static void reportReplugin(Map<String, String> map) {
        if (null != map) {
            String eventId = map.remove("KEY_EVENT_ID");//eventId不为空时，事件Id为eventId,否则为REPLUGIN
            eventId = TextUtils.isEmpty(eventId) ? "REPLUGIN" : eventId;
            map.put("M2", DeviceInfo.getInfo(4));
            StatManager.event(AppContextHolder.getContext(), eventId, (HashMap) map, 1, null, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.A);
        }
    }

    /**
     * Uses the shorter StatManager.event overload, which passes no upload level or sampling plan.
     * Null arguments are stored as null values.
     */
    public static void onEvent(String eventId, String action, String label,String refer, String property) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", action);
        map.put("label", label);
        map.put("refer", refer);
        map.put("property", property);
        StatManager.event(AppContextHolder.getContext(), eventId, map, 1, (Long) null);
        if (Logger.isDebugEnabled()) {
            Logger.debug("StatHelper", "onEvent eventId-->" + eventId + ", map-->" + map);
        }
    }

    /**
     * Logs before sending, unlike onEvent, which logs after sending.
     */
    public static void onEventWithMap(String eventId, HashMap<String, String> map){
        if (Logger.isDebugEnabled()) {
            Logger.debug("StatHelper", "onEvent eventId-->" + eventId + ", map-->" + map);
        }
        StatManager.event(AppContextHolder.getContext(), eventId, map, 1, (Long) null);
    }

    /**
     * Each shorter overload fills the next missing trailing argument with null, ending in the
     * five-argument version.
     */
    public static void onEvent(String eventId, String action, String label, String refer) {
        onEvent(eventId, action, label, refer, null);
    }

    public static void onEvent(String eventId, String action, String label) {
        onEvent(eventId, action, label, null);
    }

    public static void onEvent(String eventId, String action) {
        onEvent(eventId, action, null);
    }

    /**
     * Asks QHStatAgent each time, with no caching here.
     */
    public static String getM2() {
        return QHStatAgent.getM2(AppContextHolder.getContext());
    }

    public static String getSourceRefer() {
        return sourceRefer;
    }

    /**
     * Returns the literal "NULL" rather than null, so callers can append the result directly.
     */
    public static String getSourceName() {
        return TextUtils.isEmpty(sourceName) ? "NULL" : sourceName;
    }


    public static void setSourceName(String sourceName) {
        StatHelper.sourceName = sourceName;
    }

    public static void setSourceRefer(String sourceRefer) {
        StatHelper.sourceRefer = sourceRefer;
    }

    /**
     * Every parameter starts with "&", so the result is meant to be appended to an existing query.
     * Values are appended exactly as given. For example, with pos "3", startType 1, pushId 0, no
     * sourceFlag and sid "abc", the result is "&pos=3&re=1" + page params + label params +
     * "&si=abc&age=-1&gender=-1&newuser=0".
     */
    public static String buildParamString(String mFrom, String mFromType, String mLabel, String mRefer, String mPos, String mSID) {

        StringBuilder result = new StringBuilder();

        result.append("&pos=");
        result.append(mPos);

        result.append("&re=");
        result.append(startType);

        // Page and label parameters come from UrlBuilder, so their format is defined there.
        result.append(UrlBuilder.buildPageParams(mFromType, mFrom));


        result.append(UrlBuilder.buildLabelParams(mLabel, mRefer));


        // tid
        if (0 != StatHelper.pushId) {
            result.append("&tid=");
            result.append(String.valueOf(pushId));
        }

        // sft
        if (!TextUtils.isEmpty(sourceFlag)) {
            result.append("&sft=");
            result.append(sourceFlag);
        }

        // si
        if (!TextUtils.isEmpty(mSID)) {
            result.append("&si=");
            result.append(mSID);
        }

        // -1 is the fallback when the face-detect preferences hold no age or sex.
        result.append("&age=");
        result.append(FaceDetectPrefs.getInstance().getAge(-1));
        result.append("&gender=");
        result.append(FaceDetectPrefs.getInstance().getSex(-1));

        result.append("&newuser=");
        result.append(FaceDetectPrefs.getInstance().isNewUser() ? 1 : 0);

        return result.toString();
    }

    /**
     * Same as buildParamString, but without pos and label parameters, and the page params get an
     * empty from type. For example, pushId 5, no sourceFlag and a null sid give "&re=1" + page
     * params + "&tid=5&age=-1&gender=-1&newuser=0".
     */
    public static String buildShortParamString(String mFrom, String mSID) {

        StringBuilder result = new StringBuilder();

        result.append("&re=");
        result.append(startType);

        result.append(UrlBuilder.buildPageParams("", mFrom));

        // tid
        if (0 != StatHelper.pushId) {
            result.append("&tid=");
            result.append(String.valueOf(pushId));
        }

        // sft
        if (!TextUtils.isEmpty(sourceFlag)) {
            result.append("&sft=");
            result.append(sourceFlag);
        }

        // si
        if (!TextUtils.isEmpty(mSID)) {
            result.append("&si=");
            result.append(mSID);
        }

        result.append("&age=");
        result.append(FaceDetectPrefs.getInstance().getAge(-1));
        result.append("&gender=");
        result.append(FaceDetectPrefs.getInstance().getSex(-1));

        result.append("&newuser=");
        result.append(FaceDetectPrefs.getInstance().isNewUser() ? 1 : 0);

        return result.toString();
    }

    /**
     * Sent under "download_begin_install" with the network type and free space in MB (divided by
     * 1024 twice).
     */
    public static void reportDownloadSuccess(String packageName,
            String versionCode,
            String downloadUrl,
            int resType,
            int apkType,
            boolean isGameHall,
            boolean isDiffUpdate,
            int isSilentTask,
            int autoInstall,
            boolean allowAndroidInstaller) {
        HashMap map = new HashMap();
        map.put("packageName", packageName);
        map.put("versionCode", versionCode);
        map.put("netType", NetworkUtils.getNetworkType());
        map.put("downloadUrl", downloadUrl);
        map.put("resType", resType);
        map.put("apkType", apkType);
        map.put("isPlugin", isGameHall);
        map.put("isDiffUpdate", isDiffUpdate);
        map.put("isSilentTask", isSilentTask);
        map.put("autoInstall", autoInstall);
        map.put("allowAndroidInstaller", allowAndroidInstaller);
        map.put("availSpce", StorageUtils.getAvailableSpace(AppContextHolder.getContext())/1024/1024);
        StatManager.event(AppContextHolder.getContext(), "download_begin_install", map, 1, null, QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.A);
    }

    /**
     * Uses the same event id as reportDownloadSuccess; its payload has code, sequenceId and
     * resPackageName instead of the package details.
     */
    public static void reportInstallResult(int code,
            String downloadUrl,
            String sequenceId,
            String resPackageName,
            boolean isDiffUpdate) {
        HashMap map = new HashMap();
        map.put("code", code);
        map.put("downloadUrl", downloadUrl);
        map.put("sequenceId", sequenceId);
        map.put("resPackageName", resPackageName);
        map.put("isDiffUpdate", isDiffUpdate);
        StatManager.event(AppContextHolder.getContext(), "download_begin_install", map, 1, null, QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.A);
    }

    /**
     * Carries the same fields as reportDownloadSuccess plus onlySilentInstall, under
     * "install_complete".
     */
    public static void reportInstallComplete(String packageName,String versionCode,
            String downloadUrl,
            int resType,
            int apkType,
            boolean isPlugin,
            boolean isDiffUpdate,
            int isSilentTask,
            int autoInstall,
            boolean allowAndroidInstaller,
            int onlySilentInstall){
        HashMap map = new HashMap();
        map.put("packageName", packageName);
        map.put("versionCode", versionCode);
        map.put("netType", NetworkUtils.getNetworkType());
        map.put("downloadUrl", downloadUrl);
        map.put("resType", resType);
        map.put("apkType", apkType);
        map.put("isPlugin", isPlugin);
        map.put("isDiffUpdate", isDiffUpdate);
        map.put("isSilentTask", isSilentTask);
        map.put("autoInstall", autoInstall);
        map.put("allowAndroidInstaller", allowAndroidInstaller);
        map.put("availSpce", StorageUtils.getAvailableSpace(AppContextHolder.getContext())/1024/1024);
        map.put("onlySilentInstall", onlySilentInstall);
        StatManager.event(AppContextHolder.getContext(), "install_complete", map, 1, null, QHStatAgent.DataUploadLevel.L5, QHStatAgent.SamplingPlan.A);
    }

    /**
     * The flag chooses the event id: "recently_open" when true, otherwise
     * "common_softwear_folder".
     */
    public static void onInstallEvent(boolean isRecentUninstall, String label, String action) {
        HashMap<String, String> uninstallSoftFolderMap = new HashMap<String, String>();
        uninstallSoftFolderMap.put("label", label);
        uninstallSoftFolderMap.put("action", action);
        StatManager.event(AppContextHolder.getContext(), isRecentUninstall?"recently_open":"common_softwear_folder", uninstallSoftFolderMap, 1, (Long) null);
    }

    /**
     * Sent through onEventWithMap, so no level or plan is set, and in debug mode the map is logged
     * twice.
     */
    public static void reportPmpAdEvent(String position, String action) {
    	HashMap<String, String> map = new HashMap<String, String>();
    	map.put("position", position);
    	map.put("action", action);
    	StatHelper.onEventWithMap("__ZS_YUNYING__PMPAD", map);
    	if (Logger.isDebugEnabled()) {
    		Logger.debug("StatHelper", "onPmpStatEvent map-->" + map);
    	}
    }
    
    /**
     * Sent at level L9 with plan A; all three values are strings passed as is.
     */
    public static void reportAdStatus(String status, String hash, String action) {
    	HashMap<String, String> map = new HashMap<String, String>();
    	map.put("status", status);
    	map.put("hash", hash);
    	map.put("action", action);
    	StatManager.event(AppContextHolder.getContext(), "_ZS_ANYPAGE_ADREPORT_", map, 1, null, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.A);
    }
}
