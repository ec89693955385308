/*
 * Fetches the push server addresses (ip and port) for the current network and caches them per
 * network slot, with one slot for each network type and each Wi-Fi SSID. loadPushConfigure is the
 * entry point. It answers at once when the device is offline. Otherwise it returns a random cached
 * entry when one can be used. If no entry can be used, or a retry round is due, it builds a
 * dispatch URL and queues an uncached Volley request, then parseResponse refills the cache and an
 * entry is picked again. PushClientConfig.isSupportOpenApi() chooses the URL, the query parameters
 * and the reply format, which is either plain "host[:port]" lines or JSON. parseResponse,
 * pickConfigEntry and loadPushConfigure synchronize on the single instance around the shared cache
 * map.
 */
package com.qihoo.pushsdk.config;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.utils.AESUtils;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.MD5Util;
import com.qihoo.pushsdk.utils.NetUtils;
import com.qihoo.pushsdk.volley.RequestQueue;
import com.qihoo.pushsdk.volley.Response;
import com.qihoo.pushsdk.volley.VolleyError;
import com.qihoo.pushsdk.volley.toolbox.StringRequest;
import com.qihoo.pushsdk.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushConfigLoader {

    private static final String TAG = PushConfigLoader.class.getSimpleName();
    /**
     * Static, and the constructor overwrites it from the open-API and test-server flags, so this
     * initial value lasts only until the first instance is built.
     */
    private static String DISPATCH_URL = "https://dp.push.example/v1/list/ip"; //分发接口
    /**
     * Keys come from getDispatcherKey, e.g. "wifi:HomeNet", "wifi", "wap" or "other"; each group
     * holds its entry list, update time and retry count.
     */
    private Map<String, PushConfigGroup> dispatcherCache;                                      //按网络环境保存所有连接的分发结果
    private ConfigSettings settings;
    /**
     * Created lazily by getInstance, which reuses it for every later caller.
     */
    private static PushConfigLoader sInstance;
    private RequestQueue requestQueue;
    /**
     * Holds only the most recent dispatch request; each fetch replaces it.
     */
    private StringRequest configRequest;
    private Context context;

    /**
     * Http请求结果回调
     */
    private interface ConfigLoadCallback {
        /**
         * Gets true whenever an HTTP response arrived, even if parsing failed or gave no entries,
         * and false only on a Volley error; callers must therefore check the cache again.
         */
        public void onLoadFinished(boolean success);
    }

    /**
     * 获取配置数据
     */
    public interface ConfigLoadListener {
        /**
         * 在请求数据结束时回调
         * @param pushConfigGroup
         *          在获取数据成功时,填充分发列表
         * @param pushConfig
         *          在获取数据成功时,从分发列表中随机挑选一个
         * @param success
         *          获取数据成功与失败的标识
         * @param failCode
         *          获取数据失败的状态标识
         * @param forceRefresh
         *          是否强制刷新标识
         */
        void onConfigLoad(final PushConfigGroup pushConfigGroup, final PushConfigEntry pushConfig,final boolean success, int failCode, boolean forceRefresh);
    }

    private PushConfigLoader(Context context) {
        this.dispatcherCache = new HashMap<>();

        // Kept for the lifetime of the singleton and used for network checks, the SSID, the
        // package name and manifest metadata.
        this.context = context;
        if (requestQueue == null) {
            requestQueue = Volley.newHttpsRequestQueue(this.context);
            requestQueue.start();
        }

        this.settings = ConfigSettings.getInstance();

        // The flags are read only here, so changing them after the singleton exists leaves
        // DISPATCH_URL as it was.
        if (PushClientConfig.isSupportOpenApi()) {
            if (PushClientConfig.isIsTestServer()) {
                PushConfigLoader.DISPATCH_URL = "http://203.0.113.10/list/get";
            } else {
                PushConfigLoader.DISPATCH_URL = "https://mdm.openapi.example/list/get";
            }
        } else if (PushClientConfig.isIsTestServer()) {
            PushConfigLoader.DISPATCH_URL = "http://203.0.113.20/v1/list/ip";
        } else {
            PushConfigLoader.DISPATCH_URL = "https://dp.push.example/v1/list/ip";
        }
    }

    /**
     * 获取 PushConfigLoader 单例
     *
     * @param context Android 执行上下文
     * @return PushConfigLoader 实例
     */
    public static PushConfigLoader getInstance(Context context) {
        // Only the first caller's context is stored; the context passed on later calls is ignored
        // once sInstance exists.
        if (sInstance == null) {
            synchronized (PushConfigLoader.class) {
                if (sInstance == null) {
                    sInstance = new PushConfigLoader(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 执行Http请求
     * @param appId
     * @param deviceId
     * @param retry
     * @param callback
     */
    private void requestConfig(String appId, String deviceId, String retry, ConfigLoadCallback callback){
        // appId is passed both as the app id and as the source parameter; the SDK version comes
        // from PushClientConfig.
        fetchConfigByHttp(appId, PushClientConfig.getSDKVersion(), appId, deviceId, retry, callback);
    }


    /**
     * 获取网络环境类型标识（wifi/wap/other）
     *
     * @param context Android 程序执行上下文
     */
    private static String getNetworkTag(Context context){
        // Any network that is not Wi-Fi and whose type string is empty or lacks a "wap" ending
        // stays "other"; e.g. a type of "CMWAP" is lowercased to "cmwap" and gives "wap", while
        // "cmnet" gives "other".
        String networkTag = "other";
        if (NetUtils.isWiFi(context)){
            networkTag = "wifi";
        } else {
            String netWorkType = NetUtils.getNetworkType(context);
            if (!TextUtils.isEmpty(netWorkType) && netWorkType.toLowerCase(Locale.getDefault()).endsWith("wap")) {
                networkTag = "wap";
            }
        }
        return networkTag;
    }


    /**
     * 获取分发结果缓存 key
     *
     * @param context Android 程序执行上下文
     */
    private static String getDispatcherKey(Context context){
        // Adding the SSID gives each Wi-Fi access point its own cached list; an empty SSID falls
        // back to the plain "wifi" key, shared by every such network.
        String networkTag = getNetworkTag(context);
        if (networkTag.equals("wifi")){
            String ssid = NetUtils.getSSID(context);
            if (!TextUtils.isEmpty(ssid)){
                networkTag = networkTag + ":" + ssid;
            }
        }
        return networkTag;
    }

    /**
     * 请求分发ip列表
     *
     * @param appId appId
     * @param sdkVerstion sdk 版本
     * @param source 数据来源
     * @param deviceId 设备印记<br>
     * @param retry 是否是重试
     * @param callback 结果回调
     */
    private void fetchConfigByHttp(final String appId,final String sdkVerstion,final String source, final String deviceId, final String retry, final ConfigLoadCallback callback){
        final String url = buildDispatchUrl(appId, sdkVerstion, source, deviceId, retry);
        LogUtils.d(TAG, "getPushConfigListByHttp url:" + url);
        if (!TextUtils.isEmpty(url)) {
            configRequest = new StringRequest(url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    LogUtils.d(TAG, "getPushConfigListByHttp response:" + response);
                    // A JSON parse failure is swallowed and still reported as success, so
                    // loadPushConfigure finds no fresh entry and reports failCode 3, unless an
                    // older cached entry is still usable.
                    try{
                        parseResponse(response);
                    }catch (JSONException e){ }
                    callback.onLoadFinished(true);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onLoadFinished(false);
                }
            });
            // The URL doubles as the request tag, and response caching is off so every dispatch
            // really reaches the server.
            configRequest.setTag(url);
            configRequest.setShouldCache(false);
            requestQueue.add(configRequest);
        }
    }

    /**
     * 解析http分发列表
     *
     * @param response String
     * @throws JSONException
     */
    private synchronized void parseResponse(String response) throws JSONException {

        // Open-API replies are newline-separated "host" or "host:port" lines; the other branch
        // expects a JSON object with errno and a data array of ip and p items.
        if(PushClientConfig.isSupportOpenApi()) {
            if (!TextUtils.isEmpty(response)) {
                String networkTag = getNetworkTag(context);
                String dispatcherKey = getDispatcherKey(context);
                // The cached group for this key is reused so its identity is kept, but its entry
                // list is replaced as a whole further down, never merged.
                PushConfigGroup pushConfigGroup = dispatcherCache.get(dispatcherKey);
                if (pushConfigGroup == null) {
                    pushConfigGroup = new PushConfigGroup();
                }
                List<PushConfigEntry> pushConfigList = new ArrayList<>();
                if (pushConfigGroup.isEmpty()) {
                    pushConfigList = new ArrayList<>();
                }

                // Trimming removes leading and trailing newlines, so the last split piece is not a
                // blank line.
                String[] responseStrings = response.trim().split("\n");
                for (int i = 0; i < responseStrings.length; i++) {
                    String responseString = responseStrings[i];
                    if (!TextUtils.isEmpty(responseString)){
                        PushConfigEntry pushConfigEntry = new PushConfigEntry();
                        pushConfigEntry.setNetworkType(networkTag);
                        if (networkTag.equals("wifi")) {
                            pushConfigEntry.setSsid(NetUtils.getSSID(context));
                        }
                        // ip： port
                        String[] strings = responseString.split(":");
                        // One piece is a bare host and gets port 80; e.g. "h" becomes h:80,
                        // "h:5222" takes the other branch and becomes h:5222, and "h:5222:x"
                        // ignores the third piece.
                        if (strings.length > 0 && strings.length < 2) {
                            String host = strings[0].toString().trim();
                            LogUtils.d(TAG, String.format("parserResponse ip : [%s]", host));
                            // A host that fails NetUtils.validate is skipped and never added to
                            // the list.
                            if(!NetUtils.validate(host)) {
                                LogUtils.d(TAG, String.format("ip address is invalidate:%s", host));
                                continue;
                            }
                            pushConfigEntry.setIp(host);
                            pushConfigEntry.setPort(80);
                        } else if (strings.length >= 2) {
                            String host = "";
                            int port = 80;
                            try{
                                host = strings[0].toString().trim();
                                LogUtils.d(TAG, String.format("parserResponse ip : [%s]", host));
                                if(!NetUtils.validate(host)) {
                                    LogUtils.d(TAG, String.format("ip address is invalidate:%s", host));
                                    continue;
                                }
                                port = Integer.parseInt(strings[1].trim());
                                pushConfigEntry.setIp(host);
                                pushConfigEntry.setPort(port);
                            } catch (Exception e) {
                                continue;
                            }
                        } else {
                            LogUtils.d(TAG, "parser response error ============ >");
                        }
                        pushConfigList.add(pushConfigEntry);
                        LogUtils.d(TAG, String.format(Locale.ENGLISH, "[add config ip:%s,port:%d]", pushConfigEntry.getIp(), pushConfigEntry.getPort()));
                    } else {
                        LogUtils.d(TAG, "parserResponse response is empty and response:" + response);
                    }
                }
                // Only a non-empty list changes the cache: update time and retry count are reset
                // and the group is stored, so a reply with nothing valid leaves any older list in
                // place.
                if (pushConfigList!=null && !pushConfigList.isEmpty()){
                    //每次重新分发成功,重置毫秒数时间
                    long nowTime = SystemClock.elapsedRealtime();
                    pushConfigGroup.setUpdateTime(nowTime);
                    pushConfigGroup.setRetryCount(0);

                    String key = getDispatcherKey(context);
                    LogUtils.d(TAG, "parserResponse put dispatcherKey:" + key);
                    dispatcherCache.put(key, pushConfigGroup);
                    pushConfigGroup.setConfigList(pushConfigList);
                } else {
                    LogUtils.d(TAG, "parserResponse pushConfigList is isEmpty");
                }
            }
        } else {
            LogUtils.d(TAG, String.format("parserResponse:%s", response));

            if (!TextUtils.isEmpty(response)) {
                String networkTag = getNetworkTag(context);
                String dispatcherKey = getDispatcherKey(context);
                PushConfigGroup pushConfigGroup = dispatcherCache.get(dispatcherKey);
                if (pushConfigGroup == null) {
                    pushConfigGroup = new PushConfigGroup();
                }

                List<PushConfigEntry> pushConfigList = new ArrayList<>();
                if (pushConfigGroup.isEmpty()) {
                    pushConfigList = new ArrayList<>();
                }
                // Malformed text makes this constructor throw JSONException, which goes up to the
                // empty catch in fetchConfigByHttp.
                JSONObject jsonObject = new JSONObject(response);
                String errNo = jsonObject.optString("errno");
                // Any errno other than "0" leaves the cache untouched; optString also turns a
                // numeric 0 into "0", so both forms are accepted.
                if (TextUtils.equals(errNo, "0")) {
                    String host = "";
                    int port = 80;
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        JSONObject itemObj = jsonArray.getJSONObject(i);
                        if (itemObj != null) {
                            PushConfigEntry pushConfigEntry = new PushConfigEntry();
                            pushConfigEntry.setNetworkType(networkTag);
                            if (networkTag.equals("wifi")) {
                                pushConfigEntry.setSsid(NetUtils.getSSID(context));
                            }
                            host = itemObj.optString("ip");
                            // optInt returns 0 when "p" is missing or not numeric, and that 0
                            // becomes port 80 below.
                            port = itemObj.optInt("p");
                            if (!TextUtils.isEmpty(host) && NetUtils.validate(host)) {
                                if (port == 0) {
                                    port = 80;
                                }
                                pushConfigEntry.setIp(host);
                                pushConfigEntry.setPort(port);
                                LogUtils.d(TAG, String.format(Locale.ENGLISH, "[add config ip:%s,port:%d]", pushConfigEntry.getIp(), pushConfigEntry.getPort()));
                                pushConfigList.add(pushConfigEntry);
                            } else {
                                LogUtils.d(TAG, String.format("ip address is invalidate:%s", host));
                            }
                        } else {
                            LogUtils.d(TAG, "parserResponse response is empty and response:" + response);
                        }
                    }
                    if (!pushConfigList.isEmpty()){
                        //每次重新分发成功,重置毫秒数时间
                        long nowTime = SystemClock.elapsedRealtime();
                        pushConfigGroup.setUpdateTime(nowTime);
                        pushConfigGroup.setRetryCount(0);

                        String key = getDispatcherKey(context);
                        LogUtils.d(TAG, "parserResponse put dispatcherKey:" + key);
                        dispatcherCache.put(key, pushConfigGroup);
                        pushConfigGroup.setConfigList(pushConfigList);
                    } else {
                        LogUtils.d(TAG, "parserResponse pushConfigList is isEmpty");
                    }
                }
            }
        }
    }


    /**
     * 根据类型, appId, userId, retry以及dsig 产生请求分发列表的url
     *
     * @param appId appId
     * @param userId userid
     * @param retry 是否是重试<br>
     */
    private String buildDispatchUrl(String appId, String sdkversion, String source, String userId, String retry){
        // Values are appended without URL encoding, so appId, source, user and retry must already
        // be URL-safe; only dsig is encoded, inside buildSignature.
        StringBuilder builder = new StringBuilder();
        String requestUrl = "";
        // Open-API URLs name the app with "product" rather than "appId" and carry no dsig.
        if (PushClientConfig.isSupportOpenApi()) {
            builder.append(PushConfigLoader.DISPATCH_URL);
            builder.append("?product=");
            builder.append(appId);
            if (!TextUtils.isEmpty(source)){
                builder.append("&source=");
                builder.append(source);
            }
            if (!TextUtils.isEmpty(userId)){
                builder.append("&user=");
                builder.append(userId);
            }
            if (!TextUtils.isEmpty(sdkversion)){
                builder.append("&version=");
                builder.append(1);
            }
            if (!TextUtils.isEmpty(retry)){
                builder.append("&retry=");
                builder.append(retry);
            }
            requestUrl = builder.toString();
            LogUtils.d(TAG, String.format("DispatchURL:%s", requestUrl));
        } else {
            builder.append(PushConfigLoader.DISPATCH_URL);
            LogUtils.d(TAG, "DISPATCH_URL:" + PushConfigLoader.DISPATCH_URL);
            builder.append("?appId=");
            builder.append(appId);
            if (!TextUtils.isEmpty(source)) {
                builder.append("&source=");
                builder.append(source);
            }
            if (!TextUtils.isEmpty(userId)) {
                builder.append("&user=");
                builder.append(userId);
            }
            if (!TextUtils.isEmpty(sdkversion)) {
                builder.append("&version=");
                builder.append(sdkversion);
            }
            if (!TextUtils.isEmpty(retry)) {
                builder.append("&retry=");
                builder.append(retry);
            }
            // This branch always adds dsig, even when buildSignature returns an empty string after
            // an encoding error.
            builder.append("&dsig=").append(buildSignature(appId));
            requestUrl = builder.toString();
            LogUtils.d(TAG, String.format("DispatchURL:%s", requestUrl));
        }
        return requestUrl;
    }

    /**
     * 生成验签后的签名
     */
    public String buildSignature(String appId){
        // The signature uses the configured user id, or the unique device id when none is set.
        String userId = PushClientConfig.getUserId();
        //如果没有userId的话则使用uniqueDeviceId
        if (TextUtils.isEmpty(userId)) {
            userId = AndroidUtils.getUniqueDeviceId(context);
        }
        String pkgName = this.context.getPackageName();
        String appKey = AndroidUtils.getMetaData(this.context, "APP_SECRET");
        // token is the MD5 of the package name joined with the APP_SECRET manifest metadata value.
        String token = MD5Util.getMD5code(pkgName + appKey);

        LogUtils.d(TAG, "getDispatcherSignString Token generated");
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("appId", appId);
        dataMap.put("userId", userId);
        dataMap.put("token", token);

        List<String> list = new ArrayList<>();
        // A null or empty value becomes "key=", so each of the three keys always appears in the
        // signed text.
        for (String key : dataMap.keySet()){
            String value = dataMap.get(key);
            if (TextUtils.isEmpty(value)){
                list.add(String.format("%s=%s", key, ""));
            } else {
                list.add(String.format("%s=%s", key, value));
            }
        }
        // Sorting makes the order independent of HashMap iteration: "appId=…", "token=…",
        // "userId=…", and the sigkey suffix goes only after the last pair, e.g.
        // appId=7&token=T&userId=U&sigkey=….
        Collections.sort(list);
        String sigOrigin = "";
        int size = list.size();
        for (int i=0; i<list.size(); i++){
            if (i == size-1){
                sigOrigin = sigOrigin + list.get(i) + "&sigkey=";
                sigOrigin = sigOrigin + "YOUR_SIG_KEY";
            } else {
                sigOrigin = sigOrigin + list.get(i) + "&";
            }
        }
        LogUtils.d(TAG, "sigOrigin generated");
        String sig = MD5Util.getMD5code(sigOrigin);
        // The plain payload lists appId, userId, token and then sig in a fixed order; it is
        // AES-encrypted and then URL-encoded so it fits in the query string as dsig.
        String source = "appId=" + appId + "&userId=" + userId + "&token=" + token + "&sig=" + sig;
        source = AESUtils.encrypt(source);
        String dsig = "";
        try {

            dsig = URLEncoder.encode(source, "UTF-8");
        } catch (UnsupportedEncodingException e) { }
        return dsig;
    }

    /**
     * 从缓存中随机取出一个PushConfigEntry对象, 重试次数超限时清空缓存列表
     *
     * @return PushConfigEntry 对象
     */
    private synchronized PushConfigEntry pickConfigEntry(String key){
        // Returns null when the key has no group, or the group is expired or has no entries; the
        // caller then fetches a new list.
        PushConfigEntry pickEntry = null;
        PushConfigGroup pushConfigGroup = dispatcherCache.get(key);
        if (pushConfigGroup == null){
            return pickEntry;
        }
        int retries = pushConfigGroup.getRetryCount();
        // Past the retry limit the list is emptied, so the isEmpty check below returns null and
        // forces a fresh dispatch for this key.
        if (retries > this.settings.getRetryLimit()){
            pushConfigGroup.configList.clear();
        }
        if(pushConfigGroup.isExpired() || pushConfigGroup.isEmpty()){
            return pickEntry;
        }

        // The list is known to be non-empty here, so the upper bound passed to randInt is at least
        // 0; e.g. three entries give bounds 0 and 2.
        int rand = AndroidUtils.randInt(0, pushConfigGroup.configList.size()-1);
        pickEntry = pushConfigGroup.configList.get(rand);
        return pickEntry;
    }


    /**
     * 获取连接配置的接口，供外部类使用
     *
     * @param forceRefresh 是否强制刷新配置
     */
    public synchronized void loadPushConfigure(final ConfigLoadListener listener, boolean forceRefresh) {
        LogUtils.d(TAG, "loadPushConfigure");
        if (listener == null){
            LogUtils.e(TAG, "loadPushConfigure == null");
            return;
        }

        // failCode values: 1 offline, 2 Volley error, 3 a response that left no usable entry, 0
        // success.
        if (!NetUtils.networkIsConnected(this.context)){
            LogUtils.d(TAG, "loadPushConfigure network is disconnected");
            listener.onConfigLoad(null, null,false, 1, forceRefresh);
            return ;
        }

        // The key is fixed before the asynchronous request, so the callback reads the same network
        // slot even if the network changes in the meantime.
        final String dispatcherKey = getDispatcherKey(context);
        PushConfigGroup pushConfigGroup = dispatcherCache.get(dispatcherKey);

        String retry = "";
        // When the retry count is a positive multiple of the limit (e.g. count 6 with limit 3) the
        // cache is skipped and the request carries retry=1; otherwise a usable cached entry is
        // returned right away.
        if (!(pushConfigGroup != null && pushConfigGroup.getRetryCount() > 0 && pushConfigGroup.getRetryCount() % this.settings.getRetryLimit() == 0)){
            PushConfigEntry entry = pickConfigEntry(dispatcherKey);
            if (entry != null){
                listener.onConfigLoad(pushConfigGroup, entry, true, 0, forceRefresh);
                return;
            }
        } else {
            LogUtils.d(TAG, "need append \"retry\" to dispatcher url");
            retry = "1";
        }

        // On a cache miss the listener is called later from the Volley response callback, after
        // this synchronized method has already returned.
        requestConfig(this.settings.getAppId(), this.settings.getDeviceId(), retry, new ConfigLoadCallback() {
            @Override
            public void onLoadFinished(boolean success) {
                if (success){
                    // Picks again after parseResponse has refreshed the cache; the group is
                    // fetched again below because the one read before the request may have been
                    // null or replaced.
                    PushConfigEntry entry = pickConfigEntry(dispatcherKey);
                    if (entry != null) {
                        LogUtils.d(TAG, "onConfigListHttpLoadFinished success");
                        PushConfigGroup pushConfigGroup = dispatcherCache.get(dispatcherKey);
                        listener.onConfigLoad(pushConfigGroup, entry, true, 0, forceRefresh);
                    } else {
                        LogUtils.e(TAG, "onConfigListHttpLoadFinished isSuccess ,but pushConfig == null");
                        listener.onConfigLoad(null, null,false, 3, forceRefresh);
                    }
                } else {
                    LogUtils.d(TAG, "onConfigListHttpLoadFinished failed");
                    listener.onConfigLoad(null, null,false, 2, forceRefresh);
                }
            }
        });
    }
}
