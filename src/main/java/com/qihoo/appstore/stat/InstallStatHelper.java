/*
 * Sends install-tracking events as HTTP GET requests to the stats host, and keeps a one-hour JSON
 * watch list of packages whose install has begun. onEvent prefixes device parameters to the
 * caller's fragment, Base64-encodes the whole string and fires the request on a background
 * executor. recordInstallBegin reports the event and rewrites the list under
 * "apk_install_monitor_3" through buildInstallMonitorJson. onAppInstalled later reads that key,
 * reports a "suc" event for each fresh entry of the installed package and stores the rest.
 * reportInstallEnd only sends an event and does not touch the list.
 */
package com.qihoo.appstore.stat;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.productdatainfo.url.DeviceInfo;
import com.qihoo.productdatainfo.url.UrlBuilder;
import com.qihoo.utils.ApkUtils2;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.Logger;
import com.qihoo.utils.SharedPrefsUtils;
import com.qihoo.utils.thread.BackgroundExecutors;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstallStatHelper {
	private static String lastInstallLog = null;

	/**
	 * Returns before any network work, because sendGetRequest hands the request to a background
	 * executor; the debug logs show the plain and encoded forms.
	 */
	public static void onEvent(Context context,String method,String logParam){
		Logger.debug("InstallStatHelper", "method:" + method + ",logParam:" + logParam);
		StringBuilder param = new StringBuilder();
		param.append(buildBaseParams(context));
		param.append(logParam);
		Logger.debug("InstallStatHelper", "no base64 param:" + param.toString());
		// The string is encoded with the default charset, and NO_WRAP keeps the Base64 text on one
		// line so it fits a single query value. For example, base params "&mid=..." plus
		// "&type=installend&pkg=com.a&installResult=1" become one encoded token.
		String param64 = new String(Base64.encode(param.toString().getBytes(), Base64.NO_WRAP));
		// The method name becomes the query key, as in "c.html?para1=<base64>".
		String logUrl = UrlBuilder.statsHost + "c.html?" + method + "=" + param64;
		Logger.debug("InstallLog", "logInstallCondition: " + logUrl);
		sendGetRequest(logUrl);
	}

	// 记录安装开始时的状态信息，并记录需要监测的包
	public static void recordInstallBegin(Context context, String method,
			String logParam, String packageName) {
		onEvent(context, method, logParam);

		// With an empty package name the event is still sent, but the watch list is left
		// unchanged.
		if (!TextUtils.isEmpty(packageName)) {
			SharedPrefsUtils.putValueForContext(AppContextHolder.getContext(),
					"apk_install_monitor_3",
					buildInstallMonitorJson(packageName));
		}
	}

	// 记录安装结束状态
	public static void reportInstallEnd(String packageName, int result) {
		// The result code is formatted with %s, so an int like -2 is written as "-2".
		String param = String.format("&type=installend&pkg=%s&installResult=%s",packageName, result);
		onEvent(AppContextHolder.getContext(), "para1", param);
	}

	// 记录安装成功状态
	public static void onAppInstalled(Context context, String packageName,
			boolean isAD) {
		// 移除监测
		if (!TextUtils.isEmpty(packageName)) {
			// The list is read through getValue without a context, while recordInstallBegin writes
			// it through putValueForContext; both use the same key.
			String json = (String) SharedPrefsUtils.getValue(
					"apk_install_monitor_3", "");
			if (!TextUtils.isEmpty(json)) {
				try {
					JSONArray arr = new JSONArray(json);
					JSONArray newArr = new JSONArray();
					if (arr != null) {
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.optJSONObject(i);
							// Entries older than one hour are dropped without being reported.
							// Math.abs also keeps entries stamped up to an hour in the future. For
							// example, an entry begun 30 minutes ago is kept, and one begun 61
							// minutes ago is discarded.
							if ((Math.abs(System.currentTimeMillis()- obj.optLong("beginITime")) <= 60 * 60 * 1000)) {
								// A match is reported and left out of newArr, so it is removed
								// from the list once it has been reported.
								if (packageName.equalsIgnoreCase(obj.optString("packageName"))) {
									String param = String.format("&type=suc&pkg=%s&apKVerCode=%s&isAd=%s", packageName, ApkUtils2.getVersionCode(packageName), isAD ? "1" : "0");
									onEvent(context, "para1", param);
								} else {
									newArr.put(obj);
								}
							}
						}
					}
					// An empty string is stored when nothing remains, and buildInstallMonitorJson
					// treats that as having no list.
					if (newArr.length() > 0) {
						SharedPrefsUtils.putValue("apk_install_monitor_3", newArr.toString());
					} else {
						SharedPrefsUtils.putValue("apk_install_monitor_3", "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds the new list without storing it. Other packages' entries from the last hour are kept,
	 * any entry for the same package (ignoring case) is replaced, and a new record stamped with
	 * the current time is appended. If the stored text fails to parse, "" is returned, and
	 * recordInstallBegin then writes that empty string over the list.
	 */
	private static String buildInstallMonitorJson(String packageName) {
		String json = (String) SharedPrefsUtils.getValue("apk_install_monitor_3", "");
		String result = "";
		try {
			JSONArray newArr = new JSONArray();
			JSONArray arr = TextUtils.isEmpty(json) ? null : new JSONArray(json);
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.optJSONObject(i);
					if (!packageName.equalsIgnoreCase(obj.optString("packageName"))) {
						if ((Math.abs(System.currentTimeMillis()- obj.optLong("beginITime")) <= 60 * 60 * 1000)) {
							newArr.put(obj);
						}
					}
				}
			}
			JSONObject data = new JSONObject();
			data.put("packageName", packageName);
			data.put("beginITime", System.currentTimeMillis());
			newArr.put(data);
			
			result = newArr.toString();
		} catch (JSONException e) {
		}
		return result;
	}

	/**
	 * Every exception is swallowed, and a malformed URL sends nothing. The response code is only
	 * logged.
	 */
	private static void sendGetRequest(final String url) {
		BackgroundExecutors.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection urlConnection = null;
				URL requestUrl = null;
				try {
					requestUrl = new URL(url);
				} catch (MalformedURLException e) {
				}
				if (requestUrl != null) {
					try {
						urlConnection = (HttpURLConnection) requestUrl.openConnection();
						urlConnection.setRequestMethod("GET");
						// Connecting and reading each time out after 15 seconds (15 * 1000 ms).
						urlConnection.setConnectTimeout(15 * 1000);
						urlConnection.setReadTimeout(15 * 1000);
						// getResponseCode is the call that actually sends the request and waits
						// for the reply.
						int responseCode = urlConnection.getResponseCode();
						Logger.debug("stat_sendRequest", "responseCode: url = " + url + " responseCode = " + responseCode);
					} catch (Exception e) {
					} finally {
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Each value is prefixed with "&" and appended as is, without URL-encoding; the whole string
	 * is Base64-encoded later in onEvent.
	 */
	private static String buildBaseParams(Context context) {
		StringBuffer baseParam = new StringBuffer();

		baseParam.append("&mid=").append(DeviceInfo.getInfo(3));
		baseParam.append("&m2=").append(DeviceInfo.getInfo(4));
		baseParam.append("&MyVersion=").append(DeviceInfo.getInfo(5));
		baseParam.append("&Channel=").append(DeviceInfo.getInfo(8));

		baseParam.append("&AndroidModel=").append(Build.MODEL);
		baseParam.append("&os=").append(Build.VERSION.SDK_INT);

		return baseParam.toString();
	}
}
