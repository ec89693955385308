/*
 * Chooses and remembers preferred IPs for each network. selectPreferredIp records the current
 * network in a shared NetworkSnapshot and tries to load a stored entry for that network that is
 * less than 24 hours old into the in-memory ipCache. Otherwise it runs NetMeter, whose result is
 * merged into ipCache and persisted through ConnectInterceptor as a JSON array of per-network
 * objects. Each stored object holds the measured key/value pairs plus time_stamp, network_name
 * (the snapshot hash) and network_extra_name. getIp reads the cache under a lock, while clearIp
 * and reset drop cached data or measurement state.
 */
package com.qihoo.appstore.volley.hijack;

import android.net.NetworkInfo;
import android.text.TextUtils;

import com.qihoo.appstore.volley.netmeter.NetMeter;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.Logger;
import com.qihoo.utils.net.NetworkUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ip选择策略
 */
public class IpPreferenceManager {

    /**
     * 为当前网络选择优选IP，缓存无效或强制时重新拨测
     *
     * @param aSource           域名对应的原始IP列表
     * @param aTargetIp
     * @param isForceReTestSpot 是否强制重新拨测
     */
    public static void selectPreferredIp(Map<String, Map<String, String>> aSource, List<String> aTargetIp, boolean isForceReTestSpot) {
        // With no source entries there is nothing to measure, so the snapshot and the cache stay
        // unchanged.
        if (aSource.isEmpty()) {
            return;
        }

        // When no network info is available nothing happens, and no measurement starts.
        NetworkInfo networkInfo = NetworkUtils.getNetworkInfo(true);
        if (networkInfo != null) {
            Logger.debug("NetMeter_Config", "selectTargetIp networkType = " + networkInfo.toString());
            // The snapshot has to be updated before getIpFromCache, which matches stored entries
            // by this snapshot's hash.
            currentNetwork.update(networkInfo);
            Logger.debug("NetMeter_Config", "simpleNetworkInfo info = " + currentNetwork.toString());
            // A valid cache hit has already loaded ipCache, so measurement is skipped unless it is
            // forced.
            if (isForceReTestSpot || !getIpFromCache()) {
                Logger.debug("NetMeter_Config", "selectTargetIp ping start");
                // The callback merges the result into ipCache with putAll, which keeps keys the
                // result does not mention, and then persists it under the current snapshot.
                NetMeter.getInstance().start(aSource, aTargetIp, new NetMeter.Callback() {
                    @Override
                    public void onResult(Map<String, String> aTargetHostMap) {
                        //存入内存中，并持久化
                        putIpList(aTargetHostMap);
                        updatePreferredIpList(currentNetwork, aTargetHostMap);
                    }
                }, AppContextHolder.getContext());
            }
        }
    }

    /**
     * Shared snapshot of the current network, whose hash keys the stored entries. It is updated
     * without locking.
     */
    private static final NetworkSnapshot currentNetwork = new NetworkSnapshot();

    /**
     * 重置网络环境并终止拨测线程
     */
    public static void reset() {
        //可能正在进行拨测，停止当前拨测
        NetMeter.getInstance().stop();
        // Reset to type -1 and empty names, so entries stored under the previous network's hash
        // stop matching.
        currentNetwork.clear();
    }

    /**
     * 更新网络参数
     */
    public static void refreshNetwork() {
        NetworkInfo networkInfo = NetworkUtils.getNetworkInfo(true);
        if (networkInfo != null) {
            currentNetwork.update(networkInfo);
            // The boolean result is ignored, so when the new network has no valid entry, ipCache
            // keeps its previous contents.
            getIpFromCache();
        }
    }

    /**
     * 更新并保存优选IP地址列表
     *
     * @param aTargetHostMap 优选的IP地址列表
     */
    public static void updatePreferredIpList(NetworkSnapshot networkSnapshot, Map<String, String> aTargetHostMap) {
        //之前存储的优选IP字符串
        String ipPreferredList = ConnectInterceptor.getPreferredIp("");
        Logger.debug("NetMeter_Config", "updateLocalPreferredIp1 = " + ipPreferredList);
        try {
            JSONArray result = new JSONArray();
            JSONArray jsonArray = null;

            if (!TextUtils.isEmpty(ipPreferredList)) {
                jsonArray = new JSONArray(ipPreferredList);
            }
            boolean networkNameFound = false;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject oldObj = jsonArray.optJSONObject(i);
                    //如果networkName相同，则更新IP列表,强制更新优选IP，所以不对时间进行有效性验证
                    if (String.valueOf(networkSnapshot.networkHash()).equalsIgnoreCase(oldObj.optString("network_name"))) {
                        JSONObject newObj = new JSONObject();
                        for (Map.Entry<String, String> tuple2 : aTargetHostMap.entrySet()) {
                            newObj.put(tuple2.getKey(), tuple2.getValue());
                        }
                        newObj.put("time_stamp", System.currentTimeMillis());
                        newObj.put("network_name", String.valueOf(networkSnapshot.networkHash()));
                        newObj.put("network_extra_name", networkSnapshot.extraInfo);
                        result.put(newObj);
                        networkNameFound = true;
                    } else {
                        //未过期的其他网络优选IP保留原貌
                        long currTime = System.currentTimeMillis();
                        long optTime = oldObj.optLong("time_stamp", 0);
                        // Entries for other networks survive only while their stamp is within 24
                        // hours (86,400,000 ms) of now in either direction.
                        if (Math.abs(currTime - optTime) < 24 * 60 * 60 * 1000) {
                            result.put(oldObj);
                        }
                    }
                }
            }
            if (networkNameFound == false) {
                //超过4条时丢弃时间戳最旧的一条
                if (jsonArray != null && jsonArray.length() > 4) {
                    result = new JSONArray();
                    JSONObject tempJsons = jsonArray.optJSONObject(0);
                    for (int k = 1; k < jsonArray.length(); k++) {
                        JSONObject obj = jsonArray.optJSONObject(k);
                        long anobjTimeStamp = obj.optLong("time_stamp", 0);
                        long tempJsonstimeStamp = tempJsons.optLong("time_stamp", 0);
                        if (tempJsonstimeStamp < anobjTimeStamp) {
                            result.put(obj);
                        } else {
                            result.put(tempJsons);
                            tempJsons = obj;
                        }
                    }
                }

                // The new entry for this network is appended last, so five stored entries stay at
                // five.
                JSONObject newObj = new JSONObject();
                for (Map.Entry<String, String> tuple2 : aTargetHostMap.entrySet()) {
                    newObj.put(tuple2.getKey(), tuple2.getValue());
                }
                newObj.put("time_stamp", System.currentTimeMillis());
                newObj.put("network_name", String.valueOf(networkSnapshot.networkHash()));
                newObj.put("network_extra_name", networkSnapshot.extraInfo);

                result.put(newObj);

            }

            ConnectInterceptor.setPreferredIp(result.toString());
            Logger.debug("NetMeter_Config", "updateLocalPreferredIp2 = " + result.toString());
        } catch (JSONException e1) {
            // Malformed stored JSON or a failed put returns early and leaves the stored list as it
            // was.
            return;
        }
    }

    /**
     * 从缓存中获取首选的IPList
     *
     * @return true表示找到合适的优选IPList，否则false
     */
    private static boolean getIpFromCache() {
        boolean result = false;
        //获取本地记录的IP策略，判断网络名称和时间戳
        String ipPreferredList = ConnectInterceptor.getPreferredIp("");

        Logger.debug("NetMeter_Config", "getIpFromCache ipPreferredList = " + ipPreferredList);
        JSONArray jsonArray = null;
        if (!TextUtils.isEmpty(ipPreferredList)) {
            try {
                jsonArray = new JSONArray(ipPreferredList);
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject != null) {
                            String network_name = jsonObject.optString("network_name");
                            // An expired match does not stop the scan, so a later entry with the
                            // same hash that is still fresh can be used.
                            if (network_name.equalsIgnoreCase(String.valueOf(currentNetwork.networkHash()))) {
                                //给定时间段内的数据才视为有效
                                long oldTimestamp = jsonObject.optLong("time_stamp", 0);
                                long currTime = System.currentTimeMillis();
                                if (Math.abs(currTime - oldTimestamp) < 24 * 60 * 60 * 1000) {
                                    // Returning true tells selectPreferredIp to skip measurement.
                                    updateIpList(jsonObject);
                                    return true;
                                } else {
                                    Logger.debug("NetMeter_Config", "initPreferredIp time Invalid");
                                }
                            }

                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 读缓存更新内存中Ip-Host列表
     *
     * @param jsonObject
     */
    private static void updateIpList(JSONObject jsonObject) {

        Logger.debug("NetMeter_Config", "updateIpList = " + jsonObject.toString());
        //用缓存记录替换内存中的列表
        synchronized (ipCache) {
            if (ipCache != null) {
                // Replaces the contents rather than merging, unlike putIpList. The three metadata
                // keys are skipped, and values that cannot be read are ignored.
                ipCache.clear();
                Iterator<String> it = jsonObject.keys();
                String key;
                while (it.hasNext()) {
                    key = it.next();
                    if (!key.equalsIgnoreCase("time_stamp") && !key.equalsIgnoreCase("network_name")
                            && !key.equalsIgnoreCase("network_extra_name")) {
                        try {
                            String value = jsonObject.getString(key);
                            ipCache.put(key, value);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

    }

    /**
     * Shared by measurement callbacks and readers; every access locks on the map itself.
     */
    private static final Map<String, String> ipCache = new HashMap<>();

    public static String getIp(String resultKey) {
        synchronized (ipCache) {
            return ipCache.get(resultKey);
        }
    }

    private static void putIpList(final Map<String, String> objs) {
        synchronized (ipCache) {
            ipCache.putAll(objs);
        }
    }

    /**
     * With all=false, only in-memory keys equal to ip ignoring case are removed and the stored
     * list is kept. With all=true the stored list is also emptied, so the next selectPreferredIp
     * has to measure again.
     */
    public static void clearIp(String ip, boolean all) {
        synchronized (ipCache) {
            if (all) {
                ipCache.clear();
            } else {
                if (!TextUtils.isEmpty(ip)) {
                    for (Iterator<String> iterator = ipCache.keySet().iterator(); iterator.hasNext(); ) {
                        String ss = iterator.next();
                        if (ip.equalsIgnoreCase(ss)) {
                            iterator.remove();
                        }
                    }

                }

            }
        }
        if (all) {
            ConnectInterceptor.setPreferredIp("");
        }
    }

    public static class NetworkSnapshot {

        /**
         * Hashes one string made of typeName, extraInfo and type. For example, "WIFI", "x" and 1
         * hash the string "WIFIx1".
         */
        public int networkHash() {
            return (typeName + extraInfo + type).hashCode();
        }

        @Override
        public String toString() {
            return "mTypeName = " + typeName + " networkType = " + type + " mExtra = " + extraInfo;
        }

        //网络类型名字
        public String typeName = "";

        /**
         * 网络类型：ConnectivityManager#TYPE_MOBILE或
         * ConnectivityManager#TYPE_WIFI
         */
        public int type = -1;

        public String extraInfo = "";


        /**
         * Copies the three fields without synchronization. A null extra info is kept as is, and
         * networkHash then includes the text "null".
         */
        public void update(NetworkInfo info) {
            type = info.getType();
            typeName = info.getTypeName();
            extraInfo = info.getExtraInfo();
        }

        public void clear() {
            type = -1;
            typeName = "";
            extraInfo = "";
        }


    }
}
