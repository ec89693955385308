/*
 * Answers host-information queries over a binder call. call() routes a method string to handlers
 * that each build a fresh Bundle from static host state in DeviceInfo, DeviceUtils, StatHelper,
 * UrlBuilder and Logger. Client info travels as one JSON string, while the realtime and host-URL
 * answers use typed Bundle entries. Unknown methods or item keys yield an empty Bundle, never
 * null.
 */
package qihoo.answer.bridge;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.productdatainfo.url.DeviceInfo;
import com.qihoo.productdatainfo.url.UrlBuilder;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.DeviceUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.RomChecker;
import com.qihoo360.appstore.aidl.HostWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宿主信息远程服务端（运行于appstore客户端）
 */
public class HostInfoRemoteService extends HostWrapper.Stub {

	/**
	 * Only METHOD_GET_REALTIME_INFO reads the Bundle, and it picks its answer by
	 * GET_REALTIME_INFO_ITEM_KEY. The other methods ignore both data and the Bundle.
	 */
	@Override
	public Bundle call(String method, String data, Bundle bundle) throws RemoteException {
		if (!TextUtils.isEmpty(method)) {
			BundleHelper.applyClassLoader(bundle);
			switch (method) {
				case "METHOD_GET_CLIENT_INFO":
					return getClientInfo();
				case "METHOD_GET_REALTIME_INFO":
					return getRealtimeInfo(data, bundle);
				case "METHOD_GET_HOST_URL":
					return hostUrlInfo();
				default:
					break;
			}
		}
		return new Bundle();
	}

	public Bundle getClientInfo(){
		// Values are gathered into a JSONObject and sent as one string under KEY_HOST_RESULT. A
		// JSONException stops filling at the failing key, but the partly filled object is still
		// returned.
		JSONObject json = new JSONObject();
		try {
			json.put("pkgName", AppContextHolder.getContext().getPackageName());
			json.put("version_code", DeviceInfo.getInfo(6));
			json.put("version_name", DeviceInfo.getInfo(5));
			json.put("imei", DeviceInfo.getInfo(3));
			json.put("imei2", DeviceInfo.getInfo(4));
			json.put("model", DeviceInfo.getInfo(1));
			json.put("brand", DeviceInfo.getInfo(13));
			json.put("os", DeviceInfo.getInfo(17));
			json.put("channel", DeviceInfo.getInfo(8));
			json.put("sn", DeviceInfo.getInfo(14));
			json.put("apkChannel", DeviceInfo.getInfo(21));
			json.put("cpu", DeviceInfo.getInfo(12));
			json.put("abi", DeviceUtils.getAbi());
			json.put("abi2", DeviceUtils.getAbi2());
			json.put("screenSize", DeviceInfo.getInfo(7));
			json.put("is360Os", RomChecker.is360Rom());
			json.put("isSupportWebp", UrlBuilder.isSupportWebp);
			json.put("startType", StatHelper.startType);
			json.put("pushId", StatHelper.pushId);
			json.put("isTestHost", UrlBuilder.isDebugMode());
			json.put("status2", DeviceInfo.getInfo(9));
			json.put("vid", DeviceInfo.getInfo(10));
			json.put("pid", DeviceInfo.getInfo(11));
			json.put("lcdSize", DeviceInfo.getInfo(14));
			json.put("androidId", DeviceInfo.getInfo(20));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Bundle result = new Bundle();
		result.putString("KEY_HOST_RESULT", json.toString());
		return result;
	}

	/**
	 * Each item key returns a Bundle whose entry key repeats or extends the item key. For example,
	 * REALTIME_KEY_LOG yields three booleans under REALTIME_KEY_LOG_* names.
	 */
	public Bundle getRealtimeInfo(String method, Bundle bundle){
		if (null != bundle) {
			final String key = bundle.getString("GET_REALTIME_INFO_ITEM_KEY");
			if (!TextUtils.isEmpty(key)) {
				switch (key) {
					case "REALTIME_KEY_DOWNLOAD_OR_UPDATE_NOTIFY":
						return downloadOrUpdateNotifyInfo();
					case "REALTIME_KEY_LOG":
						return logInfo();
					case "REALTIME_KEY_START_TYPE":
						return startTypeInfo();
					case "REALTIME_KEY_PUSH_ID":
						return pushIdInfo();
				}
			}
		}
		return new Bundle();
	}

	/**
	 * 获取下载或更新通知信息
	 * @return bundle
	 */
	private Bundle downloadOrUpdateNotifyInfo() {
		Bundle bundle = new Bundle();
		bundle.putString("REALTIME_KEY_DOWNLOAD_OR_UPDATE_NOTIFY", StatHelper.downloadOrUpdateNotify);
		return bundle;
	}

	/**
	 * 获取log信息
	 * @return bundle
	 */
	private Bundle logInfo() {
		Bundle bundle = new Bundle();
		// All three Logger flags are read at call time, so each query reflects the current logging
		// setup.
		bundle.putBoolean("REALTIME_KEY_LOG_IS_DEBUG", Logger.isDebug());
		bundle.putBoolean("REALTIME_KEY_LOG_CAN_LOG", Logger.canLog());
		bundle.putBoolean("REALTIME_KEY_LOG_WRITE_FILE", Logger.isWriteFile());
		return bundle;
	}

	/**
	 * 获取host链接
	 * @return bundle
	 */
	private Bundle hostUrlInfo() {
		Bundle bundle = new Bundle();
		// Only the test host values are exported here. Whether test mode is active is reported
		// separately as isTestHost in getClientInfo.
		bundle.putString("GET_HOST_KEY_HOST_TEST", UrlBuilder.testHost);
		bundle.putString("GET_HOST_KEY_HOST_COMMENT_TEST", UrlBuilder.commentTestHost);
		return bundle;
	}

	/**
	 * 获取启动类型
	 * @return bundle
	 */
	private Bundle startTypeInfo() {
		Bundle bundle = new Bundle();
		// StatHelper.startType is read at call time rather than cached, so every query returns its
		// current value.
		bundle.putInt("REALTIME_KEY_START_TYPE", StatHelper.startType);
		return bundle;
	}

	/**
	 * 获取推送id
	 * @return bundle
	 */
	private Bundle pushIdInfo() {
		Bundle bundle = new Bundle();
		bundle.putInt("REALTIME_KEY_PUSH_ID", StatHelper.pushId);
		return bundle;
	}
}
