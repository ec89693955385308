/*
 * Carries optional per-request download settings from a request Bundle onto a task. readFromBundle
 * copies keys into fields, and applyTo then writes onto a QHDownloadResInfo only those that were
 * given. The sentinel and emptiness checks keep existing task values when a caller omits a key.
 * The two boolean fields have no unset state and are always written.
 */
package qihoo.answer.download;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.appstore.downloadshell.apkinfo.LocalApkMgr;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.plugin.PluginUtils;
import com.qihoo.productdatainfo.url.DeviceInfo;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.DeviceUtils;
import com.qihoo.utils.UrlEncodeUtils;
import com.qihoo.utils.net.NetworkUtils;

/**
 * 从Bundle读取下载参数，并写入下载对象。值为-10表示未设置。
 */
public class DownloadRequestParams {
	public String downloadStat;

	public String installStat;

	public String templateStat;

	public String preTemplateStat;

	public int isHistoryVersion = -10;

	public int checkAfterDownload = -10;

	public int onlySilentInstall = -10;

	public int isUpdate = -10;

	public int extraFlag = -10;

	public boolean supportDiffUpdate = false;

	public int showInDownloadList = -10;

	public int onlyToDataDir = -10;
	public int notVisible = -10;

	public String wifiAutoDownload;
	public String callFrom;

	public boolean canUseDataNet;
	public boolean unzipSuccess;

	/**
	 * Returns this so the call can be chained after the constructor. A null Bundle leaves every
	 * field at its default.
	 */
	public DownloadRequestParams readFromBundle(Bundle bundle) {
		if (null != bundle) {
			downloadStat = bundle.getString("key_download_stat");
			installStat = bundle.getString("key_install_stat");
			templateStat = bundle.getString("templateStat");
			preTemplateStat = bundle.getString("preTemplateStat");
			isHistoryVersion = bundle.getInt("key_is_history_version", -10);
			checkAfterDownload = bundle.getInt("key_check_after_down", -10);
			onlySilentInstall = bundle.getInt("key_only_silent_install", -10);
			isUpdate = bundle.getInt("key_is_update", -10);
			supportDiffUpdate = bundle.getBoolean("key_support_diff_update", false);

			wifiAutoDownload = bundle.getString("KEY_WIFI_AUTO_DOWNLOAD");
			callFrom = bundle.getString("KEY_CALL_FROM");
			showInDownloadList = bundle.getInt("KEY_IS_SHOW_IN_DOWNLOAD_LIST", -10);
			onlyToDataDir = bundle.getInt("KEY_ONLY_TO_DATA_DIR", -10);
			// These booleans are read without a default, so an absent key gives false. When
			// applied, that false still clears allowMobileData and the unzip flag.
			canUseDataNet = bundle.getBoolean("KEY_CAN_USE_DATA_NET");
			notVisible = bundle.getInt("KEY_NOT_VISIBLE", -10);
			unzipSuccess = bundle.getBoolean("KEY_IS_UN_ZIP_SUC");
		}
		return this;
	}

	public void applyTo(QHDownloadResInfo info) {
		if (info != null) {
			if (!TextUtils.isEmpty(installStat)) {
				info.putExtraString("installlog", installStat);
			}

			// The template is extended with device, app and stat values as &key=value pairs. The
			// field itself is modified, so a second applyTo on the same object appends the suffix
			// again.
			if (!TextUtils.isEmpty(templateStat)) {
				templateStat += "&m2=" + DeviceUtils.getM2(AppContextHolder.getContext());
				templateStat += "&m=" + DeviceUtils.getM(AppContextHolder.getContext());
				templateStat += "&ch=" + DeviceUtils.getChannel(AppContextHolder.getContext(), false);
				templateStat += "&prod=" + AppContextHolder.getContext().getPackageName();
				templateStat += "&vc=" + DeviceUtils.getVersionCode();
				templateStat += "&sdk_v=" + PluginUtils.getPluginVersion("com.qihoo360.huajiao.answer");
				templateStat += "&re=" + StatHelper.startType;
				templateStat += "&tid=" + StatHelper.pushId;
				templateStat += "&si=" + info.getServerId();
				templateStat += "&v=" + DeviceUtils.getVersionName();
				templateStat += "&nt=" + NetworkUtils.getNetworkType();
				// Only the brand and mk values are URL-encoded; the other values are inserted
				// exactly as returned.
				templateStat += "&br=" + UrlEncodeUtils.encode(Build.BRAND);
				templateStat += "&md=" + DeviceInfo.getInfo(1);

				final String mk = info.statMk;
				if (!TextUtils.isEmpty(mk)) {
					templateStat += "&mk=" + UrlEncodeUtils.encode(mk);
				}

				info.templateStat = templateStat;
			}
			// preTemplateStat is appended to whatever templateStat the task holds, including a
			// value set just above.
			if (!TextUtils.isEmpty(preTemplateStat)) {
				info.templateStat += preTemplateStat;
			}
			if (isHistoryVersion != -10) {
				info.isHistoryVersion = isHistoryVersion;
			}
			if (checkAfterDownload != -10) {
				info.needCheckAfterDownload = checkAfterDownload;
			}
			if (onlySilentInstall != -10) {
				info.onlySilentInstall = onlySilentInstall;
			}
			if (extraFlag != -10) {
				info.setCanUpdate(extraFlag);
			}
			if (!TextUtils.isEmpty(wifiAutoDownload)) {
				info.setWifiAutoDownload(wifiAutoDownload);
			}
			if (showInDownloadList != -10) {
				info.showInDownloadList = showInDownloadList;
			}
			if (onlyToDataDir != -10) {
				info.onlyToDataDir = onlyToDataDir;
			}
			if (notVisible != -10) {
				info.notVisible = notVisible;
			}
			if (!TextUtils.isEmpty(callFrom)) {
				info.callFrom = callFrom;
			}
			// Both are written unconditionally, unlike the fields guarded by a sentinel or
			// emptiness check.
			info.allowMobileData = canUseDataNet;
			info.setUnzipSuccess(unzipSuccess);
			// isUpdate only gates the counter call, which is keyed by the task's packageName; its
			// value is not copied onto the task.
			if (isUpdate != -10) {
				LocalApkMgr.getInstance().incrementCounter(info.packageName);
			}
		}
	}
}
