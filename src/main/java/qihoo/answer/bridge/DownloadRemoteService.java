/*
 * Serves download requests that arrive over a binder call. call() dispatches on a method string to
 * handlers that read keys from the request Bundle, find or create tasks through
 * Services.taskManager, and drive them through Services.downloadController or
 * Services.serviceClient. Task state goes back out as flat Bundles built by toBundle, either for
 * one task or as a list of all tasks. Listener registration is handed to CallbackDispatcher, keyed
 * by the caller's listenerId. Each refresh handler writes one field onto an existing task and then
 * posts a tip-dialog notification to the main thread.
 */
package qihoo.answer.bridge;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadservice.Services;
import com.qihoo.productdatainfo.base.ApkResInfo;
import com.qihoo.productdatainfo.base.BaseResInfo;
import com.qihoo.productdatainfo.base.FileResInfo;
import com.qihoo360.appstore.aidl.DownloadWrapper;
import com.qihoo360.appstore.recommend.export.data.ParcelableProxyBase;
import qihoo.answer.download.DownloadRequestParams;
import qihoo.answer.callback.CallbackDispatcher;

import java.util.ArrayList;
import java.util.Map;

/**
 * 下载sdk远程服务端(运行于appstore客户端）
 */
public class DownloadRemoteService extends DownloadWrapper.Stub {
	public static final String TAG = DownloadRemoteService.class.getSimpleName();

	/**
	 * The class loader and ParcelableProxyBase preparation both run before the switch, because
	 * handlers read Parcelables such as ApkResInfo from the Bundle. An empty or unknown method
	 * yields an empty Bundle, but METHOD_GET_DOWNLOAD_INFO can pass back null from
	 * queryDownloadInfo.
	 */
	@Override
	public Bundle call(String method, String listenerId, Bundle bundle) throws RemoteException {
		Bundle result = null;
		if (!TextUtils.isEmpty(method)) {
			BundleHelper.applyClassLoader(bundle);
			ParcelableProxyBase.prepareBundle(bundle);
			switch (method) {
				case "METHOD_GET_DOWNLOAD_INFO":
					result = queryDownloadInfo(bundle);
					break;
				case "METHOD_START_DOWNLOAD":
					result = startDownload(bundle);
					break;
				case "METHOD_PAUSE_DOWNLOAD":
					result = pauseDownload(bundle);
					break;
				case "METHOD_CANCEL_DOWNLOAD":
					result = cancelDownload(bundle);
					break;
				case "METHOD_ADD_LISTENER":
					result = addListener(listenerId);
					break;
				case "METHOD_REMOVE_LISTENER":
					result = removeListener(listenerId);
					break;
				case "METHOD_GET_DOWNLOADS":
					result = getAllDownloads();
					break;
				case "METHOD_REFRESH_DOWNLOAD":
					result = refreshDownload(bundle);
					break;
				default:
					result = new Bundle();
					break;
			}
		} else {
			result = new Bundle();
		}
		return result;
	}

	/**
	 * Looks up one task by KEY_DOWNLOAD_ID. key_is_download_id defaults to true, so the value is
	 * treated as a task id unless the caller sends false, in which case it is matched as a package
	 * name. Returns null rather than an empty Bundle when the id is empty or no task matches.
	 */
	public Bundle queryDownloadInfo(Bundle bundle) {
		if (null != bundle) {
			String value = bundle.getString("KEY_DOWNLOAD_ID");
			if (!TextUtils.isEmpty(value)) {
				com.qihoo.download.base.QHDownloadResInfo info = null;
				if (bundle.getBoolean("key_is_download_id", true)) {
					info = Services.taskManager.findById(value);
				} else {
					info = Services.taskManager.findByPackage(value);
				}
				if (info != null) {
					return toBundle(info);
				}
			}
		}
		return null;
	}

	/**
	 * Branches on KEY_DOWNLOAD_TYPE, which defaults to 1. Type 1 is an app download built from an
	 * ApkResInfo, 11 is a file download, and any other value is a plain URL download. Every branch
	 * ends by returning an empty Bundle, so the caller gets no task data back from a start.
	 */
	public Bundle startDownload(Bundle bundle) throws RemoteException {
		if (null != bundle) {
			int downloadType = bundle.getInt("KEY_DOWNLOAD_TYPE", 1);
			boolean isReDownload = bundle.getBoolean("key_re_download", false);
			boolean isShow2UserDownload = bundle.getBoolean("KEY_IS_SILENT", false);
			if (1 == downloadType) { // app业务
				// getApkResInfo returns an empty ApkResInfo rather than null when the Parcelable
				// is absent, so the dereference on the next line does not throw for a missing key.
				ApkResInfo apkInfo = getApkResInfo(bundle, "default_sid");
				DownloadRequestParams params = readParams(bundle);
				// An existing task keyed by the resource's package name is reused as it is. Only a
				// newly created task gets the downloadStat template and the setNoGift value taken
				// from ratingCount.
				QHDownloadResInfo info = Services.taskManager.findById(apkInfo.getResPackageName());
				if (info == null) {
					String template = "";
					if (null != params && !TextUtils.isEmpty(params.downloadStat)) {
						template = params.downloadStat;
					}
					info = Services.taskManager.createOrFind(apkInfo, template);
					info.setNoGift(apkInfo.ratingCount);
				}
				// Caller parameters are applied after the lookup or creation, so they land on new
				// and existing tasks alike. Only the fields the caller actually set overwrite the
				// task.
				if (params != null) {
					params.applyTo(info);
				}
				// For a fresh start, KEY_IS_SILENT true gives notVisible 1, showInDownloadList 0
				// and a customDownload with an empty source. False gives 0, 1 and startDownload. A
				// re-download leaves both flags alone and restarts the task by its id.
				if (!isReDownload) {
					info.notVisible = isShow2UserDownload ? 1 : 0;
					info.showInDownloadList = isShow2UserDownload ? 0 : 1;
					if (isShow2UserDownload) {
						Services.downloadController.customDownload(info, null, "");
					} else {
						Services.downloadController.startDownload(info);
					}
				} else {
					Services.downloadController.reDownload(info.taskId);
				}
			} else if (11 == downloadType) { // 文件下载
				final String downloadFrom = bundle.getString("key_url_download_from");
				// The task is looked up by the FileResInfo's package name and created with an
				// empty template if none exists. It is then started through customDownload, tagged
				// with key_url_download_from.
				FileResInfo fileResInfo = buildFileResInfo(bundle);
				if (fileResInfo != null) {
					DownloadRequestParams params = readParams(bundle);
					QHDownloadResInfo downloadResInfo = Services.taskManager.findById(fileResInfo.getResPackageName());
					if (downloadResInfo == null) {
						downloadResInfo = Services.taskManager.createOrFind(fileResInfo, "");
					}
					if (params != null) {
						params.applyTo(downloadResInfo);
					}
					Services.downloadController.customDownload(downloadResInfo, null, downloadFrom);
				}
			} else { // 简单的链接下载
				// The plain URL branch does no task lookup. The controller receives the URL,
				// image, name, source and KEY_NOT_VISIBLE (default 0) directly.
				String url = bundle.getString("KEY_DOWNLOAD_FILEURL");
				String imgUrl = bundle.getString("KEY_DOWNLOAD_IMAGEURL");
				String tagName = bundle.getString("KEY_DOWNLOAD_APPNAME");
				final String downloadFrom = bundle.getString("key_url_download_from");
				int notVisible = bundle.getInt("KEY_NOT_VISIBLE", 0);
				Services.downloadController.downloadUrl(url, imgUrl, tagName, null, 0, downloadFrom, 0, notVisible);
			}
		}
		return new Bundle();
	}

	/**
	 * 构建文件app信息
	 * @param bundle
	 * @return
	 */
	private FileResInfo buildFileResInfo(Bundle bundle) {
		// Always returns a non-null FileResInfo. Only sub-type 11, the default, fills fileName
		// from KEY_DOWNLOAD_ID and downloadUrl from the optional KEY_DOWNLOAD_BASE_RESINFO. Any
		// other sub-type, or a null bundle, yields an empty object.
		FileResInfo fileResInfo = null;
		if (null != bundle) {
			final BaseResInfo baseResInfo = bundle.getParcelable("KEY_DOWNLOAD_BASE_RESINFO");
			int type = bundle.getInt("KEY_DOWNLOAD_FILE_SUB_TYPE", 11);
			if (11 == type) {
				fileResInfo = new FileResInfo();
				fileResInfo.fileName = bundle.getString("KEY_DOWNLOAD_ID");
				if (baseResInfo != null) {
					fileResInfo.downloadUrl = baseResInfo.downloadUrl;
				}
			}
			if (fileResInfo == null) {
				fileResInfo = new FileResInfo();
			}
		} else {
			fileResInfo = new FileResInfo();
		}
		return fileResInfo;
	}

	/**
	 * Looks up the task by id and applies the caller's params to it before handing it to
	 * serviceClient. An empty id or an unknown task does nothing and still returns an empty
	 * Bundle.
	 */
	public Bundle pauseDownload(Bundle bundle) throws RemoteException {
		if (null != bundle) {
			String value = bundle.getString("KEY_DOWNLOAD_ID");
			if (!TextUtils.isEmpty(value)) {
				DownloadRequestParams params = readParams(bundle);
				QHDownloadResInfo info = Services.taskManager.findById(value);
				if (info != null) {
					if (params != null) {
						params.applyTo(info);
					}
					Services.serviceClient.pauseDownload(info);
				}
			}
		}
		return new Bundle();
	}

	/**
	 * Uses the same lookup-then-apply order as pauseDownload and ends in
	 * serviceClient.cancelDownload.
	 */
	public Bundle cancelDownload(Bundle bundle) throws RemoteException {
		if (null != bundle) {
			String value = bundle.getString("KEY_DOWNLOAD_ID");
			if (!TextUtils.isEmpty(value)) {
				DownloadRequestParams params = readParams(bundle);
				QHDownloadResInfo info = Services.taskManager.findById(value);
				if (info != null) {
					if (params != null) {
						params.applyTo(info);
					}
					Services.serviceClient.cancelDownload(info);
				}
			}
		}
		return new Bundle();
	}

	/**
	 * Registration is keyed only by the listenerId string passed to call(); the request Bundle is
	 * not consulted.
	 */
	public Bundle addListener(String listenerId) throws RemoteException {
		CallbackDispatcher.getInstance().registerDownloadCallback(listenerId);
		return new Bundle();
	}

	public Bundle removeListener(String listenerId) throws RemoteException {
		CallbackDispatcher.getInstance().unregisterDownloadCallback(listenerId);
		return new Bundle();
	}

	/**
	 * KEY_DOWNLOAD_ID and REFRESH_DOWNLOAD_ITEM_KEY must both be non-empty and the task must
	 * exist. The item key then picks the single field to update, and an unrecognised key changes
	 * nothing. Most refreshers read their value under the same string as the item key; for
	 * example, REFRESH_KEY_STATUS with value 3 sets downloadStatus to 3.
	 */
	public Bundle refreshDownload(Bundle bundle) throws RemoteException {
		if (null != bundle) {
			String value = bundle.getString("KEY_DOWNLOAD_ID");
			String key = bundle.getString("REFRESH_DOWNLOAD_ITEM_KEY");
			if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
				QHDownloadResInfo info = Services.taskManager.findById(value);
				if (info != null) {
					switch (key) {
						case "REFRESH_KEY_PAUSE_BY_USER":
							refreshPauseByUser(info, bundle);
							break;
						case "REFRESH_KEY_PROCESSING_BEFORE_INSTALL":
							refreshProcessBeforeInstall(info, bundle);
							break;
						case "REFRESH_KEY_IS_UN_ZIP_SUC":
							refreshUnzipResult(info, bundle);
							break;
						case "REFRESH_KEY_STATUS":
							refreshStatus(info, bundle);
							break;
						case "REFRESH_KEY_RECENTLY_OPEN_OR_COMMONSOFT":
							refreshRecentlyOpen(info, bundle);
							break;
					}
				}
			}
		}
		return new Bundle();
	}

	/**
	 * The field is written on the calling binder thread, while onNotifyDownloadInfo is posted to
	 * the main looper. The tip-dialog notice therefore runs on the main thread after the write.
	 */
	private void refreshRecentlyOpen(final QHDownloadResInfo info, Bundle bundle) {
		if (null != info && null != bundle) {
			info.setRecentlyOpenOrCommonSoft(bundle.getInt("REFRESH_KEY_RECENTLY_OPEN_OR_COMMONSOFT", 0));
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Services.tipDialogs.onNotifyDownloadInfo(info);
				}
			});
		}
	}

	/**
	 * A missing REFRESH_KEY_STATUS value writes 0. The notification is posted to the main thread
	 * as in refreshRecentlyOpen.
	 */
	private void refreshStatus(final QHDownloadResInfo info, Bundle bundle) {
		if (null != info && null != bundle) {
			info.downloadStatus = bundle.getInt("REFRESH_KEY_STATUS", 0);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Services.tipDialogs.onNotifyDownloadInfo(info);
				}
			});
		}
	}

	/**
	 * An absent flag reads as false and is still written before the notification is posted.
	 */
	private void refreshUnzipResult(final QHDownloadResInfo info, Bundle bundle) {
		if (null != info && null != bundle) {
			info.setUnzipSuccess(bundle.getBoolean("REFRESH_KEY_IS_UN_ZIP_SUC", false));
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Services.tipDialogs.onNotifyDownloadInfo(info);
				}
			});
		}
	}

	/**
	 * A missing value writes 0, then the main-thread notification is posted.
	 */
	private void refreshProcessBeforeInstall(final QHDownloadResInfo info, Bundle bundle) {
		if (null != info && null != bundle) {
			info.setProcessingBeforeInstall(bundle.getInt("REFRESH_KEY_PROCESSING_BEFORE_INSTALL", 0));
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Services.tipDialogs.onNotifyDownloadInfo(info);
				}
			});
		}
	}

	/**
	 * Reads REFRESH_KEY_GET_PAUSE_BY_USER with a default of 0, then posts the same main-thread
	 * notification.
	 */
	private void refreshPauseByUser(final QHDownloadResInfo info, Bundle bundle) {
		if (null != info && null != bundle) {
			info.setPausedByUser(bundle.getInt("REFRESH_KEY_GET_PAUSE_BY_USER", 0));
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Services.tipDialogs.onNotifyDownloadInfo(info);
				}
			});
		}
	}

	/**
	 * 获取全部下载任务
	 * @return
	 */
	private Bundle getAllDownloads() {
		// Converts every task from taskManager.getAll() with toBundle and collects them into one
		// list under KEY_DOWNLOAD_RESULT. An empty map gives an empty list rather than a missing
		// key.
		Bundle bundle = new Bundle();
		ArrayList<Parcelable> list = new ArrayList<Parcelable>();
		Map<String, QHDownloadResInfo> map = Services.taskManager.getAll();
		for (String key : map.keySet()) {
			list.add(toBundle(map.get(key)));
		}
		bundle.putParcelableArrayList("KEY_DOWNLOAD_RESULT", list);
		return bundle;
	}

	/**
	 * 将下载对象信息格式化为bundle对象
	 * @param info
	 * @return
	 */
	public static Bundle toBundle(QHDownloadResInfo info) {
		// Flattens the task into primitive Bundle entries, shared by queryDownloadInfo and
		// getAllDownloads. Several keys, such as KEY_DOWNLOAD_ID, KEY_DOWNLOAD_FILEURL and
		// KEY_NOT_VISIBLE, are the same strings the request handlers read. A returned id can
		// therefore be sent back to pause, cancel or refresh.
		Bundle bundle = new Bundle();

		int type = info.downloadType;
		String id = info.taskId;
		String packageName = info.getResPackageName();
		String versionCode = info.versionCode;
		String version = info.version;
		String fileMd5 = info.md5;
		String fileUrl = info.downloadUrl;
		String imgUrl = info.logoUrl;
		long downloadSize = info.totalBytes;
		long curSize = info.currentBytes;
		int status = info.downloadStatus;
		int errorCode = info.errorCode;
		String savePath = info.savedPath;
		int pauseByUser = info.getPausedByUser();
		double downloadSpeed = info.speedBps;
		String speedText = info.speedText;
		boolean isWelfare = info.isWelfare;
		String customButtonText = info.customButtonText;
		boolean isStreamApp = info.isStreamApp;// 是否是流式游戏
		boolean isCocosGame = info.isCocosGame;
		int processBeforeInstall = info.getProcessingBeforeInstall();
		boolean isUnzipSuccess = info.isUnzipSuccess();
		int notVisible = info.notVisible;
		int showInDownloadList = info.showInDownloadList;
		String downloadFrom = info.downloadFrom;
		String appName = info.resName;
		long firstDownLoadTimeMills = info.firstDownloadTime;

		bundle.putInt("KEY_DOWNLOAD_TYPE", type);
		bundle.putString("KEY_DOWNLOAD_ID", id);
		bundle.putString("KEY_DOWNLOAD_PACKAGENAME", packageName);
		bundle.putString("KEY_DOWNLOAD_VERSIONCODE", versionCode);
		bundle.putString("KEY_DOWNLOAD_VERSION", version);
		bundle.putString("KEY_DOWNLOAD_FILEMD5", fileMd5);
		bundle.putString("KEY_DOWNLOAD_FILEURL", fileUrl);
		bundle.putString("KEY_DOWNLOAD_IMAGEURL", imgUrl);
		bundle.putLong("KEY_DOWNLOAD_SIZE", downloadSize);
		bundle.putLong("KEY_CUR_SIZE", curSize);
		bundle.putInt("KEY_STATUS", status);
		bundle.putInt("KEY_ERROR_CODE", errorCode);
		bundle.putString("KEY_SAVE_PATH", savePath);
		bundle.putInt("KEY_PAUSE_BY_USER", pauseByUser);
		bundle.putDouble("KEY_DOWNLOAD_SPEED", downloadSpeed);
		bundle.putString("KEY_SPEED_TEXT", speedText);
		bundle.putBoolean("KEY_IS_WELFARE", isWelfare);
		bundle.putBoolean("KEY_IS_STREAM_APP", isStreamApp);
		bundle.putBoolean("KEY_IS_COCOS_GAME", isCocosGame);
		bundle.putString("KEY_CUSTOM_BTN_TEXT", customButtonText);
		bundle.putInt("KEY_PROCESS_BEFORE_INSTALL", processBeforeInstall);
		bundle.putBoolean("KEY_IS_UNZIP_SUCCESS", isUnzipSuccess);
		bundle.putInt("KEY_NOT_VISIBLE", notVisible);
		bundle.putInt("KEY_IS_SHOWIN_DOWNLOADLIST", showInDownloadList);
		bundle.putString("KEY_DOWNLOAD_FROM", downloadFrom);
		bundle.putString("KEY_RES_NAME", appName);
		bundle.putLong("KEY_FIRST_DOWNLOADTIME", firstDownLoadTimeMills);

		return bundle;
	}

	/**
	 * 从Bundle中获取{@link ApkResInfo}对象。
	 * @param bundle
	 * @return  apk资源对象
	 */
	public static ApkResInfo getApkResInfo(Bundle bundle, String default_sid) {
		// Never returns null. A null bundle or an absent KEY_DOWNLOAD_APK_RESINFO gives a fresh
		// ApkResInfo.
		if (bundle != null) {
			ApkResInfo apkResInfo = bundle.getParcelable("KEY_DOWNLOAD_APK_RESINFO");
			if (apkResInfo == null) {
				apkResInfo = new ApkResInfo();
			}
			return apkResInfo;
		} else {
			return new ApkResInfo();
		}
	}

	/**
	 * Returns a non-null params object. With a null Bundle every field keeps its default, so
	 * applyTo would only set allowMobileData and the unzip flag to false.
	 */
	private static DownloadRequestParams readParams(Bundle bundle) {
		return new DownloadRequestParams().readFromBundle(bundle);
	}
}
