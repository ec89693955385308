/*
 * Handles the engine callbacks for one download task of a DownloadWork: it decides whether the
 * task may start, checks the size the server reports, verifies the finished file and sends
 * statistics. Progress and status changes go to the DownloadWork, and a software file that fails
 * verification gets up to three retries through HandleFailDownloadTask. The callbacks share state
 * kept in the instance: the begin size, the collected redirect URLs, the MD5 values captured on a
 * failed check, and two flags that stop the before-download and after-download records from being
 * sent twice. The after-download flag is cleared in onInitDownloadInfo and at the end of onExit,
 * so each run reports once.
 */
package com.android.downloader.core;

import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volleypro.HttpResponseData;
import com.android.volleypro.toolbox.VolleyHttpClient;
import com.qihoo.download.DownloadListener2;
import com.qihoo.download.base.DownloadInfoBase;
import com.qihoo.download.base.DownloadStatus;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadstat.DownloadStatReporter2;
import com.qihoo.productdatainfo.url.OpenboxUrlSigner;
import com.qihoo.productdatainfo.url.UrlBuilder;
import com.qihoo.p2p.P2pEngine;
import com.qihoo.utils.FileLogger;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.ListUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.Md5Utils;
import com.qihoo.utils.RandomUtils;
import com.qihoo.utils.StorageUtils;
import com.qihoo.utils.crash.CrashReporter;
import com.qihoo.utils.net.NetworkUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonDownloadDelegate implements DownloadListener2 {

	private final String TAG = "P2pDownLoadThread_CommonDownloadDelegate";
	/**
	 * Shared by every instance; it writes the server-response and success events to a file under
	 * Logger's log directory, in addition to the Logger output.
	 */
	private static final FileLogger downloadFileLog = new FileLogger(Logger.getLogDir(),
			"downloadLog_delegate", true);

	/**
	 * Set on the first onStartDownload and never cleared, so the before-download record is sent at
	 * most once for the life of this delegate.
	 */
	private boolean haveSendBeforeDownloadInfo;
	/**
	 * Set by whichever of onDownloadSucceed or onExit sends the after-download record first;
	 * cleared at init and at the end of onExit.
	 */
	private boolean haveSendAfterDownloadInfo;
	/**
	 * Bytes already present when the run was initialised, passed as the starting size in the
	 * after-download record.
	 */
	private long mBeginSize;

	/**
	 * Every redirect target seen, each followed by '|', e.g. 'u1|u2|'; null until the first
	 * redirect.
	 */
	private String redirectUrls;

	private final DownloadWork mDownloadWork;

	public CommonDownloadDelegate(DownloadWork downloadWork) {
		Logger.info(TAG, "CommonDownloadDelegate() " + hashCode());
		mDownloadWork = downloadWork;
	}

	/**
	 * Returns false to hold the task when it may not use mobile data and only a mobile connection
	 * exists, and gives it the waiting status instead of an error. A null info, or one that allows
	 * mobile data, always starts.
	 */
	@Override
	public boolean onStart(DownloadInfoBase downloadInfoBase) {
		boolean ret = true;
		QHDownloadResInfo downloadResInfo = (QHDownloadResInfo) downloadInfoBase;
		if (downloadResInfo != null && !downloadResInfo.allowMobileData) {
			if (NetworkUtils.isMobileOnly()) {
				ret = false;
				// 等待WiFi
				downloadResInfo.downloadStatus = 10496;
			}
		}
		return ret;
	}

	/**
	 * Publishes the current state first, records the resume point for statistics and re-arms the
	 * after-download report for this run.
	 */
	@Override
	public void onInitDownloadInfo(DownloadInfoBase downloadInfoBase) {
		mDownloadWork.notifyProgressChanged(downloadInfoBase, false);

		mBeginSize = downloadInfoBase.currentBytes;
		haveSendAfterDownloadInfo = false;

		// A task in the retry status is moved to the private directory under its taskId, built the
		// same way as in getRetryPath, and any file already at that path is deleted; mBeginSize
		// was captured above, before this deletion.
		if (10498 == downloadInfoBase.downloadStatus) {
			// 重试的时候，就把路径设置为private的路径
			downloadInfoBase.savedPath = DownloadPath.getPrivateSdCardDownloadPath() + "/"
					+ ((QHDownloadResInfo)downloadInfoBase).taskId + ".apk";
			FileUtils.deleteFile(new File(downloadInfoBase.savedPath));
		}

		// Both helpers act on the info object itself; isUpdatable is then cleared, and only a
		// passing checkDownload sets it back to true.
		OemRedirectHelper.getInstance().redirectCheck((QHDownloadResInfo)downloadInfoBase);
		DownloadHttpsDomain.getInstance().getHttpsUrl((QHDownloadResInfo)downloadInfoBase);

		((QHDownloadResInfo)downloadInfoBase).isUpdatable = false;
	}

	@Override
	public void onStartDownload(DownloadInfoBase downloadInfoBase) {
		if (!haveSendBeforeDownloadInfo) {
			haveSendBeforeDownloadInfo = true;
			DownloadStatReporter2.getInstance()
					.recordBeforeDownload((QHDownloadResInfo)downloadInfoBase, 0);
		}
	}

	/**
	 * Only null is replaced by the fixed agent string; an empty agent is kept as is.
	 */
	@Override
	public String getUserAgent(DownloadInfoBase downloadInfoBase) {
		return downloadInfoBase.userAgent != null ? downloadInfoBase.userAgent : "AndroidDownloadManager";
	}

	/**
	 * Returns true to stop the download. When the task needs no post-download check, or its URL is
	 * on a trusted domain, the length the server reports is taken as both totalBytes and checkSize
	 * without comparison.
	 */
	@Override
	public boolean onServerResponse(DownloadInfoBase downloadInfoBase, String extra, long length) {
		Logger.info(TAG, "onServerResponse " + hashCode() + " length: " + length + " resSize: "
				+ downloadInfoBase.totalBytes + " " + extra + " fileMd5: "
				+ downloadInfoBase.md5 + " signMd5: " + downloadInfoBase.signMd5
				+ " downloadUrl: " + downloadInfoBase.downloadUrl);

		downloadFileLog.log(
				TAG,
				"onServerResponse "
						+ hashCode()
						+ " length: "
						+ length
						+ " resSize: "
						+ downloadInfoBase.totalBytes
						+ " "
						+ extra
						+ " fileMd5: "
						+ downloadInfoBase.md5
						+ " signMd5: "
						+ downloadInfoBase.signMd5
						+ " downloadUrl: "
						+ downloadInfoBase.downloadUrl);

		boolean stopDownload = false;
		QHDownloadResInfo downloadResInfo = (QHDownloadResInfo) downloadInfoBase;

		downloadResInfo.respExtra = extra;

        Logger.check(length > 0);

        // 不需要校验的直接使用服务器返回的大小，否则重新check
        if (downloadResInfo.needCheckAfterDownload == 0) {
            downloadInfoBase.totalBytes = length;
            downloadInfoBase.checkSize = length;
        } else {
            if (downloadInfoBase != null && downloadResInfo.isTrustedDomainUrl()) {
                downloadInfoBase.totalBytes = length;
                downloadInfoBase.checkSize = length;
            } else {
                // Valid when the expected size is known and equals the server length, or when the
                // task is a valid APK whose wholeApkSize equals the expected size. Example:
                // expected 1000 and server 1200 fail the first test; they still pass if
                // wholeApkSize is 1000, otherwise the server is asked again.
                boolean bValid = (downloadInfoBase.totalBytes != 0 && length == downloadInfoBase.totalBytes);
                if (downloadResInfo.isValidApk() && downloadResInfo.wholeApkSize != 0 && downloadResInfo.wholeApkSize == downloadInfoBase.totalBytes) {
                    bValid = true;
                }
                Logger.info(TAG, "onServerResponse bValid: " + bValid);

                if (!bValid) {
                    Logger.check(false, "onServerResponse() reCheckLength " + downloadInfoBase.totalBytes + " " + length + " " + ((QHDownloadResInfo) downloadInfoBase).resName + " " + ((QHDownloadResInfo) downloadInfoBase).downloadUrl + " " + ((QHDownloadResInfo) downloadInfoBase).resId);
                    bValid = reCheckLength(downloadResInfo, length);
                }

                // Still invalid after the recheck: an unknown expected size of 0 is replaced by
                // the server length so later records carry a figure, and the task stops with the
                // size-mismatch error.
                if (!bValid) {
                    if (downloadInfoBase.totalBytes == 0) {
                        Logger.check(false);
                        downloadInfoBase.totalBytes = length;
                    }

                    // 文件大小不一致
                    downloadInfoBase.errorCode = 2001;
                    stopDownload = true;
                }
            }
        }
        return stopDownload;
    }

	// 重新校验文件的大小：向服务器查询该文件的大小和md5
	private boolean reCheckLength(QHDownloadResInfo downloadResInfo, long length) {
		boolean bNeedSetFileLength = false;
		if (downloadResInfo != null) {
			String curPage;
			try {
				curPage = "";
				// curPage comes from the 'curpage=' pair of the stat parameters, e.g.
				// 'a=1&curpage=home&b=2' gives 'home'. Without stat parameters it is read from the
				// install log JSON, and a missing key there throws JSONException, which falls back
				// to an empty page.
				if (!TextUtils.isEmpty(downloadResInfo.downloadStatUrlPara)) {
					String[] paraList = downloadResInfo.downloadStatUrlPara.split("&");
					for (String para : paraList) {
						if (para.contains("curpage=")) {
							curPage = para.replace("curpage=", "");
							break;
						}
					}
				}
				else {
					if (downloadResInfo.getInstallLogInfo() != null) {
						curPage = downloadResInfo.getInstallLogInfo().getString("curPage");
					}
				}
			} catch (JSONException e) {
				CrashReporter.getInstance().report(e);
				curPage = "";
			}

			String URL = UrlBuilder.buildDownloadUrl(downloadResInfo.md5,
					downloadResInfo.resId, downloadResInfo.versionCode, curPage, length, downloadResInfo.downloadUrl);

			// An anonymous subclass with null listeners; it is executed synchronously below
			// instead of being queued.
			Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, URL, (JSONObject) null,
					null, null) {
			};
			byte[] datas = null;
			try {
				HttpResponseData data = VolleyHttpClient.getInstance().getSyncNetworkResponse(request);
				if (data != null) {
					datas = data.data;
				}
				if (datas != null) {
					String jsonString = new String(datas, "UTF-8");
					JSONObject jsonObj = new JSONObject(jsonString);
					String code = jsonObj.optString("code");
					JSONObject data1 = jsonObj.optJSONObject("data");
					if ("0".equals(code) && data1 != null) {
						long fileSize = data1.optLong("size");
						String apkMd5 = data1.optString("apk_md5");
						if (fileSize > 0 && fileSize == length && !TextUtils.isEmpty(apkMd5)) {
							downloadResInfo.totalBytes = length;
							downloadResInfo.checkSize = length;
							downloadResInfo.md5 = apkMd5;
							bNeedSetFileLength = true;
						}
					}
				}
			} catch (Throwable e) {
				String remark = "reCheckLength.url = " + request.getUrl() + ", datas.length = " + (datas == null? 0 : datas.length)
						+ ", datasEnds = " + ListUtils.truncateTail(datas, 64 * 1024, "###...###");
				// Only out-of-memory errors go to CrashReporter, with the URL, the response length
				// and a tail capped at 64 KB; other failures are logged in debug builds only.
				if (e instanceof OutOfMemoryError) {
					CrashReporter.getInstance().report(e, remark);
				} else if (Logger.isDebug()) {
					Logger.error(TAG, remark, e);
				}
			}
		}
		return bNeedSetFileLength;
	}

	public void onReadyToStartDownload(DownloadInfoBase downloadInfoBase) {
		mDownloadWork.onReadyToStartDownload(downloadInfoBase);
	}

	/**
	 * Always returns false, whatever the arguments.
	 */
	public boolean needPDownUrl(DownloadInfoBase downloadInfoBase, boolean createFile,
			boolean isBlockDown, boolean resumeDown) {
		return false;
	}

	/**
	 * Returns an alternate URL only when the network is up, no pDownUrl is set yet, the task is
	 * not threePkg, the API level is above 10, the task is software from one fixed source name or
	 * an empty source, and it is not a plugin. Even then the URL is used only if it contains the
	 * original downloadUrl; every other case gives "".
	 */
	public String getPDownUrl(DownloadInfoBase downloadInfoBase) {
		QHDownloadResInfo downloadResInfo = (QHDownloadResInfo) downloadInfoBase;
		if (!NetworkUtils.isNetworkConnected(false) || !TextUtils.isEmpty(downloadResInfo.pDownUrl)
				|| downloadResInfo.threePkg) {
			return "";
		}
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			return "";
		}

		// 仅软件类型走pdownurl
		if (downloadResInfo.resType != 1) {
			return "";
		}

		if ("360market".equals(downloadResInfo.downloadSrc)
				|| "".equals(downloadResInfo.downloadSrc)) {
			if (downloadResInfo.isPluginSuffix()) {
				return "";
			}
			String accUrl = getPDownUrlImp(downloadResInfo);
			if (!TextUtils.isEmpty(accUrl) && accUrl.contains(downloadResInfo.downloadUrl))
				return accUrl;

		}
		return "";
	}

	/**
	 * Requests app info for resId from a signed endpoint and reads data.<resId>.pdown_url. A null
	 * response gives null, and a missing key throws JSONException, which, like any other
	 * exception, gives "". getPDownUrl treats null and "" alike.
	 */
	private String getPDownUrlImp(DownloadInfoBase downloadInfoBase) {
		String downloadUrl = "";
		QHDownloadResInfo downloadResInfo = (QHDownloadResInfo) downloadInfoBase;
		try {
			String signedUrl = OpenboxUrlSigner.signUrl(UrlBuilder.openboxHost + "mintf/getAppInfo?pnames=" + downloadResInfo.resId, true);
			StringRequest stringRequest = new StringRequest(Request.Method.GET, UrlBuilder.buildStatUrl(signedUrl), null, null);
			stringRequest.setShouldCache(false);
			stringRequest.setTag(this);
			JSONObject jRoot = (JSONObject) VolleyHttpClient.getInstance().getSyncJsonResponseData(stringRequest);
			JSONObject jData;
			if (jRoot != null && (jData = jRoot.getJSONObject("data")) != null) {
				downloadUrl = jData.getJSONObject(downloadResInfo.resId).getString("pdown_url");
			} else {
				downloadUrl = null;
			}
			Logger.info(TAG, "exception: " + downloadUrl);
		} catch (Exception e) {
			if (Logger.isDebug()) {
				Logger.info(TAG, "p2p exception: " + e.toString());
			}

			downloadUrl = "";
		}
		return downloadUrl;
	}

	/**
	 * Only the negative flag is forwarded; isP2P is not used.
	 */
	@Override
	public void onStatusChanged(DownloadInfoBase downloadInfoBase, boolean isP2P,
			boolean isNagtive) {
		mDownloadWork.notifyStatusChanged(downloadInfoBase, isNagtive);
	}

	@Override
	public void onRedirect(String url) {
		redirectUrls = (redirectUrls == null ? "" : redirectUrls) + url + "|";
	}

	/**
	 * Counts every callback in progressCount but forwards progress only while the download is
	 * incomplete, meaning currentBytes is not positive or is below totalBytes; onDownloadSucceed
	 * publishes the completed state. Always returns 0.
	 */
	@Override
	public int onProgressChanged(DownloadInfoBase downloadInfoBase, long progress, long speed) {

		QHDownloadResInfo downloadResInfo = (QHDownloadResInfo)downloadInfoBase;
		if (downloadResInfo != null) {
			// The logged percentage is a float division, so a totalBytes of 0 logs Infinity or NaN
			// instead of throwing.
			Logger.info(TAG, "onProgressChanged " + downloadResInfo.allowMobileData + " "
							+ downloadResInfo.resName + " "
							+ downloadResInfo.resId + " "
							+ downloadInfoBase.currentBytes + " "
							+ (downloadInfoBase.currentBytes * 100.0F / downloadInfoBase.totalBytes)
							+ " " + downloadInfoBase.savedPath + " " + downloadInfoBase.totalBytes);
		}

		downloadInfoBase.progressCount++;

		if (downloadInfoBase.currentBytes <= 0
				|| downloadInfoBase.currentBytes < downloadInfoBase.totalBytes) {
			mDownloadWork.notifyProgressChanged(downloadInfoBase, true);
		}
		return 0;
	}

	/**
	 * Result codes of checkNetWithSize; 0 means WiFi is connected.
	 */
	private static final int ERROR_NET_WORK_UNAVAILABLE = 1;
	private static final int ERROR_NET_WORK_NOT_WIFI = 2;

	/**
	 * Counts consecutive non-WiFi results in onCurrentNetworkChanged; reset when the network is
	 * lost or WiFi returns.
	 */
	private int dataNetTimes = 0;

	/**
	 * Returns 0 on WiFi, ERROR_NET_WORK_UNAVAILABLE when no connection is reported and
	 * ERROR_NET_WORK_NOT_WIFI when another connection is up. The second lookup turns an
	 * 'unavailable' result into NOT_WIFI when the network info still shows a connected non-WiFi
	 * network.
	 */
	private int checkNetWithSize(long size) {
		int ret = 0;
		int netState;

		if (!NetworkUtils.isNetworkConnected()) {
			netState = ERROR_NET_WORK_UNAVAILABLE;
		} else if (!NetworkUtils.isWifi(true)) {
			netState = ERROR_NET_WORK_NOT_WIFI;
		} else {
			netState = 0;
		}
		if (netState != 0) {
			ret = netState;
			NetworkInfo info = NetworkUtils.getNetworkInfo(true);
			if (info != null && info.isConnected() && !NetworkUtils.isWifi(true)) {
				ret = ERROR_NET_WORK_NOT_WIFI;
			}
		} else {
			ret = netState;
		}
		return ret;
	}

	/**
	 * Returns 0 to continue. When offline it returns the waiting-for-network status with error
	 * 1004. It returns the waiting-for-WiFi status with error 1005 once a task that may not use
	 * mobile data has had more than two non-WiFi results in a row. Example: three mobile-only
	 * calls in a row return 0, 0, then 10496, and an offline or WiFi result in between restarts
	 * the count.
	 */
	@Override
	public int onCurrentNetworkChanged(DownloadInfoBase downloadInfoBase) {
		int ret = 0;

		int netState = checkNetWithSize(downloadInfoBase.totalBytes);

		// The unavailable code is rewritten to the waiting-for-network status so that it falls
		// into the else branch below.
		if (netState == ERROR_NET_WORK_UNAVAILABLE) {
			downloadInfoBase.errorCode = 1004;
			netState = 10495;
		}
		if (netState != 0) {
			if (ERROR_NET_WORK_NOT_WIFI == netState) {
				dataNetTimes++;
				Logger.info(TAG, "onCurrentNetworkChanged " + dataNetTimes);
				if (!downloadInfoBase.allowMobileData && dataNetTimes > 2) { // 流量切换
					downloadInfoBase.errorCode = 1005;
					// 等待WiFi
					ret = 10496;
				}
			} else {
				dataNetTimes = 0;
				downloadInfoBase.errorCode = 1004;
				// 等待网络
				ret = 10495;
			}
		}
		else {
			dataNetTimes = 0;
			ret = netState;
		}
		Logger.info(TAG, "onCurrentNetworkChanged ret:" + ret + " dataNetTimes: " + dataNetTimes + " "
				+ downloadInfoBase.errorCode + " " + downloadInfoBase.downloadUrl + " " + ((QHDownloadResInfo)downloadInfoBase).resName);

		return ret;
	}

	/**
	 * Verifies the finished file, retries software downloads that fail, updates the check status
	 * in the statistics URL and sends the after-download record once. With checkExit set, a
	 * non-empty statistics URL without "FStatus|1" ends the call at once, with nothing checked or
	 * reported.
	 */
	@Override
	public void onDownloadSucceed(DownloadInfoBase downloadInfoBase, String getStatUrl, String extraA,
			String extraB, boolean isP2p, boolean p2pSuccess, int retryTimes, boolean checkExit) {
		Logger.info(TAG, "onDownloadSucceed isP2p : " + isP2p + " p2pSucess: " + p2pSuccess + " " + getStatUrl);
		if (checkExit && !TextUtils.isEmpty(getStatUrl) && !getStatUrl.contains("FStatus|1")) {
			return;
		}
		QHDownloadResInfo downloadResInfo = (QHDownloadResInfo)downloadInfoBase;
		Logger.info(TAG, "onDownloadSucceed isP2p : " + isP2p + " p2pSucess: " + p2pSuccess + " " + downloadResInfo.downloadStatus + " " + downloadInfoBase.savedPath + " " + getStatUrl + " " + downloadResInfo.resName + " " + downloadResInfo.downloadUrl);
		// A missing file moves the task to the retry status that onInitDownloadInfo checks, unless
		// its status is 10497.
		if (FileUtils.fileExists(downloadResInfo.savedPath)) {
			mDownloadWork.notifyProgressChanged(downloadInfoBase, false);
		} else {
			if (downloadResInfo.downloadStatus != 10497) {
				downloadResInfo.downloadStatus = 10498;
			}
		}

		downloadFileLog.log(TAG, "onDownloadSucceed " + downloadInfoBase.downloadUrl);

		Logger.info(TAG, "onDownloadSucceed begin " + downloadInfoBase.currentBytes + " " + downloadInfoBase.downloadStatus + downloadInfoBase.totalBytes + " " + downloadInfoBase.checkSize + " " + downloadResInfo.resName + " " + downloadResInfo.downloadUrl);

		// One-element arrays act as out-parameters so checkDownload can return the signature,
		// format and MD5 results besides its verdict.
		boolean signIsOk[] = {false};
		boolean isApk[] = {false};
		boolean md5IsOk[] = {false};
		boolean bSuc = checkDownload(downloadResInfo, signIsOk, isApk, md5IsOk);
		if (bSuc) {
			// 校验通过的时候，更改p2p统计的检验状态为1
			getStatUrl = fixP2pStatInfo(getStatUrl, "1");
		}
		// Snapshot of the state after the first check, taken before any retry; the after-download
		// record is built from it, not from a retry's result copied back later.
		QHDownloadResInfo tempHandler = new QHDownloadResInfo();
		tempHandler.copyFrom(downloadResInfo, false);
		Logger.check(downloadResInfo.downloadStatus != 192);// 上报一次这个地方出现问题的状态
		Logger.check(DownloadStatus.isFinished(downloadResInfo.downloadStatus), "status: " + downloadResInfo.downloadStatus);

		if (!TextUtils.isEmpty(getStatUrl) && downloadResInfo.downloadStatus != 10498 && !getStatUrl.contains("FStatus|1"))// 理应没有这种状态才对
		{
			Logger.check(false, tempHandler.toString() + " " + getStatUrl + " " + downloadResInfo.downloadStatus + " " + downloadResInfo.resName + " " + downloadResInfo.downloadUrl);
		}

		if (!bSuc && downloadResInfo.resType == 1) {// 只对软件直接生效，其他不生效
			mDownloadWork.notifyProgressChanged(downloadInfoBase, false);

			// 最多重试3次
			for (int j = 0; j < 3; j++) {
				// Each attempt works on a copy, and only a passing one is copied back into the
				// task, ending the loop. The out-flags are cleared before each recheck, and a
				// failing attempt has its files at the task's saved path deleted. Attempts that
				// canRetryDownload or retryDownload refuse still use up one of the three
				// iterations.
				if (HandleFailDownloadTask.getInstance().canRetryDownload(downloadResInfo)) {
					QHDownloadResInfo tempInfo = new QHDownloadResInfo();
					tempInfo.copyFrom(downloadResInfo, false);
					if (HandleFailDownloadTask.getInstance().retryDownload(tempInfo, j, downloadResInfo.downloadStatus)) {
						signIsOk[0] = false;
						isApk[0] = false;
						md5IsOk[0] = false;
						bSuc = checkDownload(tempInfo, signIsOk, isApk, md5IsOk);
						Logger.info(TAG, "retryDownload result: " + bSuc + " retryCount: " + j);
						if (bSuc) {
							// 重试下载成功的时候也要更新p2p统计的检验状态
							getStatUrl = fixP2pStatInfo(getStatUrl, "1");
							downloadResInfo.copyFrom(tempInfo, false);
							break;
						}
						// 校验失败的时候，需要删除之前的这个文件。
						P2pEngine.deleteTaskFiles(downloadInfoBase.savedPath);
					}
				}
			}
			Logger.info(TAG, "retryDownload end: " + downloadResInfo.downloadStatus);
		}

		if (checkExit) {
			Logger.check(!TextUtils.isEmpty(getStatUrl));
		}

		Logger.info(TAG, "retryDownload result: " + bSuc + " apkType: " + downloadResInfo.getApkType() + " " + getStatUrl);

		// Skipped when onExit already sent the record in this run; the three check results are
		// sent as 1 or 0.
		if (!haveSendAfterDownloadInfo) {
			haveSendAfterDownloadInfo = true;
			Logger.info(TAG, "onDownloadSucceed（）sendAfterDownloadStatInfo " + downloadInfoBase.downloadStatus + " " + downloadInfoBase.toString() + " " + getStatUrl);
			sendAfterDownloadStatInfo(tempHandler, mBeginSize, downloadedFileMd5, targetMd5, redirectUrls,
					getStatUrl, extraA, extraB, retryTimes, signIsOk[0] ? 1 : 0, isApk[0] ? 1 : 0, md5IsOk[0] ? 1 : 0);
		}
		new QHDownloadResInfo().copyFrom(downloadResInfo, false);

		// Published again after the checks and any retry so listeners see the final status and
		// byte counts.
		mDownloadWork.notifyProgressChanged(downloadInfoBase, false);
	}

	/**
	 * Same construction as the retry branch of onInitDownloadInfo: the private download directory,
	 * then taskId and '.apk'.
	 */
	@Override
	public void getRetryPath(DownloadInfoBase downloadInfoBase) {
		downloadInfoBase.savedPath = DownloadPath.getPrivateSdCardDownloadPath() + "/"
				+ ((QHDownloadResInfo)downloadInfoBase).taskId + ".apk";
	}

	/**
	 * Runs DownloadFileChecker.check on the task's fields and writes the verdict into the task. A
	 * failure records the expected and actual MD5 for the statistics, deletes the file and copies
	 * the checker's reason into errorCode. A success sets isUpdatable, status 200, currentBytes
	 * equal to totalBytes and errorCode 0.
	 */
	private boolean checkDownload(QHDownloadResInfo downloadResInfo, boolean[] bSignMd5IsOk, boolean[] bfileIsApk, boolean[] bFileMd5IsOk) {
		int checkReason[] = {0};

		boolean bSuc = DownloadFileChecker.check(downloadResInfo.needCheckAfterDownload, downloadResInfo.resType, downloadResInfo.savedPath, downloadResInfo.resId,
				downloadResInfo.versionCode, downloadResInfo.md5, downloadResInfo.signMd5, downloadResInfo.checkSize, downloadResInfo, checkReason, true, bSignMd5IsOk, bfileIsApk, bFileMd5IsOk);
		if (Logger.isDebug()) {
			Logger.info(TAG, "checkDownload() " + bSuc + " " + downloadResInfo.currentBytes + " " + downloadResInfo.totalBytes + " " + downloadResInfo.resName);
		}
		if (!bSuc) {
			targetMd5 = downloadResInfo.md5;
			if (!TextUtils.isEmpty(downloadResInfo.savedPath)) {
				// The actual MD5 has to be computed before deleteTaskFiles removes the file; debug
				// builds also keep a copy under FailApkDump with a random suffix.
				downloadedFileMd5 = Md5Utils.computeMd5(new File(downloadResInfo.savedPath));
				if (Logger.isDebug()) {
                    FileUtils.copyFile(downloadResInfo.savedPath, StorageUtils.getStorageRoot() + File.separator + "FailApkDump" + "/" + "fail_" + downloadResInfo.resId + "_" + RandomUtils.nextRandomInt(1000) + ".apk");
                }
				P2pEngine.deleteTaskFiles(downloadResInfo.savedPath);
			}
			// checkReason stays 0 when the checker returns false before setting it, for example
			// for a missing file, so a failure can leave errorCode at 0.
			downloadResInfo.errorCode = checkReason[0];
			if (!DownloadStatus.isError(downloadResInfo.downloadStatus)) {
				// 下载成功但校验失败
				downloadResInfo.downloadStatus = 492;
			}
		} else {
			downloadResInfo.isUpdatable = true;
			downloadResInfo.downloadStatus = 200;
			downloadResInfo.currentBytes = downloadResInfo.totalBytes;
			downloadResInfo.errorCode = 0;
		}
		return bSuc;
	}



	/**
	 * Replaces the one character after the first 'FStatus|' with status, e.g. 'a;FStatus|0;b'
	 * becomes 'a;FStatus|1;b', and appends status when the marker ends the string. A null or empty
	 * URL, no marker, or a marker at index 0 leaves the URL unchanged.
	 */
	private String fixP2pStatInfo(String getStatUrl, String status) {
		if (!TextUtils.isEmpty(getStatUrl)) {
			// URL中带有FStatus|0或者FStatus|1这种格式的记录，
			// 这里替换FStatus|后面的一个字符即可
			int index = getStatUrl.indexOf("FStatus|");
			if (index > 0) {
				if (getStatUrl.length() - index - "FStatus|".length() > 0) {
					getStatUrl = getStatUrl.substring(0, index + "FStatus|".length()) + status
							+ getStatUrl.substring(index + "FStatus|".length() + 1);
				} else {
					getStatUrl = getStatUrl.substring(0, index + "FStatus|".length()) + status;
				}
			}
		}
		return getStatUrl;
	}

	/**
	 * Publishes the status, then sends the after-download record if onDownloadSucceed has not,
	 * with -1 for the three check flags since onExit runs no check. A statistics URL already
	 * marked 'FStatus|1' on this path is reported to CrashReporter with a new exception.
	 */
	@Override
	public void onExit(DownloadInfoBase downloadInfoBase, String getStatUrl, String extraA,
					   String extraB, boolean isP2p, int retryTimes) {
		mDownloadWork.notifyStatusChanged(downloadInfoBase, false);

		if (!haveSendAfterDownloadInfo) {
			if (!TextUtils.isEmpty(getStatUrl) && getStatUrl.contains("FStatus|1")) {
				Logger.check(false, downloadInfoBase.toString() + getStatUrl);
				RuntimeException e = new RuntimeException();
				CrashReporter.getInstance().report(e, "onExit() exception getStatUrl " + hashCode() + " " + downloadInfoBase.toString() + " " + getStatUrl + downloadInfoBase.downloadStatus);
			}
			Logger.info(TAG, "onExit() end getStatUrl A " + downloadInfoBase.downloadStatus + " " + downloadInfoBase.toString() + " " + getStatUrl);
			sendAfterDownloadStatInfo(downloadInfoBase, mBeginSize, downloadedFileMd5, targetMd5,
					redirectUrls, getStatUrl, extraA, extraB, retryTimes, -1, -1, -1);
		} else {
			Logger.info(TAG, "onExit() end getStatUrl B sended haveSendAfterDownloadInfo: " + downloadInfoBase.downloadStatus + " " + getStatUrl);
		}
		// Cleared last so that the next run on this delegate reports again.
		haveSendAfterDownloadInfo = false;
	}

	/**
	 * MD5 of the file that failed verification, set in checkDownload just before the file is
	 * deleted; empty until the first failure.
	 */
	private String downloadedFileMd5 = "";

	private void sendAfterDownloadStatInfo(DownloadInfoBase downloadInfoBase, long mBeginSize,
			String downloadedFileMd5, String targetMd5, String redirectUrls, String getStatUrl,
			String extraA, String extraB, int retryTimes, int signMd5IsOk, int apkIsOk, int fileMd5Ok) {
		DownloadStatReporter2.getInstance()
				.recordAfterDownload(downloadInfoBase, mBeginSize, downloadedFileMd5, targetMd5, redirectUrls,
						getStatUrl, extraA, extraB, retryTimes, signMd5IsOk, apkIsOk, fileMd5Ok);
	}
	
	/**
	 * Expected MD5 of the failed file, set together with downloadedFileMd5.
	 */
	private String targetMd5 = "";
}
