/*
 * Keeps a per-host table of backup IPs and picks an alternate IP when a host's preferred IP is
 * missing or has just failed. getInstance builds one instance, which parses the backup table from
 * connect_config (or the built-in default), refreshes IpPreferenceManager and registers for
 * network changes. getAlternateIp asks IpPreferenceManager first and otherwise picks a random
 * backup IP. reselectTargetIp clears a host's preferred IP and queues a new selection on the main
 * thread. The static backupIpMap and reselectedHosts are both handed to
 * IpPreferenceManager.selectPreferredIp.
 */
package com.qihoo.appstore.volley.hijack;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.appstore.utils.AppstoreSharePref;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.Logger;
import com.qihoo.utils.RandomUtils;
import com.qihoo.utils.SharedPrefsUtils;
import com.qihoo.utils.net.NetworkMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectInterceptor implements NetworkMonitor.NetworkListener {

    private final String tag = "ConnectInterceptor";
    private static volatile ConnectInterceptor instance = null;
    /**
     * Maps each host to its backup IPs and each IP to a type string. The type is "0" for IPs given
     * as a JSON array, or the JSON integer as text otherwise. parseBackupIps rebuilds the map
     * under its own lock.
     */
    private static final Map<String, Map<String, String>> backupIpMap = new HashMap<String, Map<String, String>>();
    /**
     * Lists hosts reselected since the last connect, with the most recent last; markReselected
     * keeps each host in the list at most once.
     */
    private static final List<String> reselectedHosts = new ArrayList<String>();
    /**
     * The built-in backup IP table, used when none is stored; a setting (system property
     * million.backupIpList), so that runs off the real network point it at local addresses.
     */
    public static String defaultBackupIpList = System.getProperty("million.backupIpList", "{\"launcher.market.example\":{\"203.0.113.1\":3,\"203.0.113.2\":1,\"203.0.113.3\":3,\"203.0.113.4\":2},\"upgrade.market.example\":{\"203.0.113.1\":3,\"203.0.113.2\":1,\"203.0.113.3\":3,\"203.0.113.4\":2},\"decoy.service.market.example\":{\"203.0.113.1\":3,\"203.0.113.2\":1,\"203.0.113.3\":3,\"203.0.113.4\":2},\"upgrade.service.shop.example\":{\"203.0.113.1\":3,\"203.0.113.2\":1,\"203.0.113.3\":3,\"203.0.113.4\":2},\"backgrounds.service.shop.example\":{\"203.0.113.1\":3,\"203.0.113.2\":1,\"203.0.113.3\":3,\"203.0.113.4\":2},\"books.service.shop.example\":{\"203.0.113.1\":3,\"203.0.113.2\":1,\"203.0.113.3\":3,\"203.0.113.4\":2},\"tones.service.shop.example\":{\"203.0.113.1\":3,\"203.0.113.2\":1,\"203.0.113.3\":3,\"203.0.113.4\":2},\"themes.service.shop.example\":{\"203.0.113.1\":3,\"203.0.113.2\":1,\"203.0.113.3\":3,\"203.0.113.4\":2},\"gratis.service.shop.example\":{\"203.0.113.1\":3,\"203.0.113.2\":1,\"203.0.113.3\":3,\"203.0.113.4\":2},\"suggestions.service.shop.example\":{\"203.0.113.1\":3,\"203.0.113.2\":1,\"203.0.113.3\":3,\"203.0.113.4\":2},\"mixed.search.example\":{\"203.0.113.5\":2,\"203.0.113.6\":2,\"203.0.113.7\":2,\"203.0.113.8\":2,\"203.0.113.9\":2},\"assist.search.example\":{\"203.0.113.10\":2,\"203.0.113.11\":2,\"203.0.113.12\":2},\"hints.search.example\":{\"203.0.113.13\":2,\"203.0.113.14\":2}}");

	public static ConnectInterceptor getInstance() {
		if (instance == null) {
			synchronized (ConnectInterceptor.class) {
				if (instance == null) {
					instance = new ConnectInterceptor();
				}
			}
		}
		return instance;
	}
	
	/**
	 * The constructor is private, so only getInstance creates the object. Its double-checked lock
	 * over the volatile field yields one instance that other threads see fully built.
	 */
	private ConnectInterceptor() {
		init();
	}
	
    /**
     * 初始化备份
     */
    public void init() {
        loadBackupIpList();
        IpPreferenceManager.refreshNetwork();
        clearPreferenceKeys();
        NetworkMonitor.getInstance().addListener(this);
    }

    /**
     * Removes these key names through AppstoreSharePref; this runs after the backup list has
     * already been read from connect_config through SharedPrefsUtils.
     */
    private void clearPreferenceKeys() {
      AppstoreSharePref.removeKey("ipPreferredList");
      AppstoreSharePref.removeKey("ipBackUpList");
    }

    /**
     * Uses defaultBackupIpList when nothing is stored. The JSONObject constructor throws before
     * parseBackupIps runs, so an unparsable value is only logged and backupIpMap keeps its earlier
     * contents.
     */
    private void loadBackupIpList() {
        String backupIpList = getBackupIpList(defaultBackupIpList);
        if(!TextUtils.isEmpty(backupIpList)){
            JSONObject json;
            try {
                json = new JSONObject(backupIpList);
                parseBackupIps(json);
            } catch (JSONException e) {
                Logger.error(tag, e.toString());
            }
        }
        Logger.debug("NetMeter_Config","initBackupIpList backupIpList = "+backupIpList);
    }
	
    /**
     * Clears the map and refills it from config. A host's value may be a JSON array of IPs, each
     * typed "0", or an object mapping IP to integer, stored as text: {"h":{"a":3}} gives h → {a →
     * "3"}. Hosts with neither form or with no IPs are left out, and a null config returns before
     * anything is cleared.
     */
    public void parseBackupIps(JSONObject config) {
        synchronized (backupIpMap) {
            if (config == null) return;
            if (!backupIpMap.isEmpty()) {
                backupIpMap.clear();
            }
            for (Iterator<String> it = config.keys(); it.hasNext();) {
                String host = it.next();
                try {
                    Map<String, String> ipMap = backupIpMap.get(host);
                    if (ipMap == null) {
                        ipMap = new HashMap<String, String>();
                    }
                    JSONArray ipArray = config.optJSONArray(host);
                    if (ipArray != null) {
                        for (int i = 0; i < ipArray.length(); i++) {
                            ipMap.put(ipArray.optString(i), "0"); //default config
                            if (Logger.isDebug()) {
                                Logger.debug(tag,String.format("backup: host:%s,ip:%s", host, ipArray.optString(i)));
                            }
                        }
                    } else {
                        JSONObject innerObject = config.optJSONObject(host);
                        if (innerObject != null) {
                            for (Iterator<String> ips = innerObject.keys(); ips.hasNext();) {
                                String ip = ips.next();
                                // optInt gives 0 when the value is not a number.
                                ipMap.put(ip, String.valueOf(innerObject.optInt(ip)));
                                if (Logger.isDebug()) {
                                    Logger.debug(tag,String.format("backup: ip:%s,type:%s", ip, innerObject.optString(ip)));
                                }
                            }
                        }
                    }
                    if (!ipMap.isEmpty()) {
                        backupIpMap.put(host, ipMap);
                    }
                } catch (Exception e) {
                    Logger.logException(tag, e.toString(), e);
                }
            }
        }
    }
    
    /** 获取备用IP
     * @param host 服务域名
     * @param tempIp 排除当前ip
     * @return 网络优选接口返回的ip或是随机返回备份的ip或空
     */
    public String getAlternateIp(String host, String tempIp) {
        String ip = IpPreferenceManager.getIp(host);
        // The preferred IP wins unless it is empty or equal to tempIp, the IP being excluded.
        if (TextUtils.isEmpty(ip)|| ip.equalsIgnoreCase(tempIp)) {
            if(backupIpMap.size() > 0){
                Map<String, String> map = backupIpMap.get(host);
                if (map == null) {
                    return "";
                }
                // Works on a copy of the keys, so removing tempIp leaves the shared table intact.
                // With backups {a,b,c} and tempIp b, the result is a or c at random; a single
                // backup equal to tempIp gives "".
                List<String> ipList = new ArrayList<String>(map.keySet());
                ipList.remove(tempIp);

                if(ipList == null || ipList.size() ==0 ){
                    return "" ;
                }
                int position = RandomUtils.nextRandomInt(ipList.size());
                return ipList.get(position);
            }else{
                return "";
            }

        }
        return ip;
	}

    //重新选择服务ip
    public void reselectTargetIp(String host, boolean isBlock) {
        // Clears the host's preferred IP and records the host before the selection runs. The
        // selection is posted to the main looper, so it runs later on the main thread rather than
        // on the caller's thread.
        Logger.debug("NetMeter_Config", "reselectTargetIp start");
        IpPreferenceManager.clearIp(host, isBlock);
        markReselected(host);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IpPreferenceManager.selectPreferredIp(backupIpMap, reselectedHosts, true);
            }
        });
    }

    private static void markReselected(String host) {
        if (!TextUtils.isEmpty(host)) {
            synchronized (reselectedHosts) {
                // Removing first and then adding moves a repeated host to the end of the list
                // instead of listing it twice.
                if (reselectedHosts.contains(host)) {
                    reselectedHosts.remove(host);
                }
                reselectedHosts.add(host);
            }
        }
    }

    private static void clearReselected() {
        synchronized (reselectedHosts) {
            reselectedHosts.clear();
        }
    }

    @Override
    public void onNetworkChanged(boolean connect) {
        Logger.debug("NetMeter_Config","onNetworkStatusChanged isConnected = "+connect);
        // On connect, the reselected list is emptied before a fresh selection runs with the flag
        // set to false. On disconnect, IpPreferenceManager is reset.
        if (connect) {
            clearReselected();
            IpPreferenceManager.selectPreferredIp(backupIpMap, reselectedHosts, false);
        } else {
            IpPreferenceManager.reset();
        }
    }


    public static String getBackupIpList(String defaultVaule){
        return SharedPrefsUtils.getString("connect_config",
                AppContextHolder.getContext(),
                "ipBackUpList", defaultVaule);
    }

    /**
     * Writes to the same connect_config key that getPreferredIp reads.
     */
    public static void setPreferredIp(String value) {
        SharedPrefsUtils.putValueInFile("connect_config", AppContextHolder.getContext(), "ipPreferredList", value);
    }

	/**
	 * 获取联网模块的进程的 当前优选ip数据
	 */
    public static String getPreferredIp(String defaultValue) {
         return SharedPrefsUtils.getString("connect_config", AppContextHolder.getContext(), "ipPreferredList", defaultValue);
    }

}
