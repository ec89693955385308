package com.qihoo.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network state from ConnectivityManager. The realtime arguments come from callers that could
 * accept a cached state; the state is always read live.
 * Network types: 0 none, 1 Wi-Fi, 2 2G, 3 3G, 4 4G, 5 other mobile.
 */
public class NetworkUtils {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_2G = 2;
    public static final int TYPE_3G = 3;
    public static final int TYPE_4G = 4;
    public static final int TYPE_MOBILE = 5;

    /** Reads the active network from ConnectivityManager; every read is live, whatever realtime says. */
    public static NetworkInfo refreshNetworkState(boolean realtime) {
        try {
            ConnectivityManager cm = (ConnectivityManager) AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm != null ? cm.getActiveNetworkInfo() : null;
        } catch (Exception e) {
            Logger.error("NetworkUtils", "getActiveNetworkInfo", e);
            return null;
        }
    }

    public static NetworkInfo getActiveNetworkInfo(boolean realtime) { return refreshNetworkState(realtime); }

    public static NetworkInfo getNetworkInfo(boolean realtime) { return refreshNetworkState(realtime); }

    public static boolean isNetworkConnected(boolean realtime) {
        NetworkInfo info = refreshNetworkState(realtime);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected() { return isNetworkConnected(true); }

    /** Connected on a free network (Wi-Fi): a download may start without asking. */
    public static boolean isConnected(boolean realtime) { return isWifi(realtime); }

    public static boolean isConnected() { return isNetworkConnected(true); }

    public static boolean isNetworkAvailable(boolean realtime) { return isNetworkConnected(realtime); }

    public static boolean isNetworkAvailable() { return isNetworkConnected(true); }

    public static boolean isAvailable() { return isNetworkConnected(true); }

    public static boolean isWifi(boolean realtime) {
        NetworkInfo info = refreshNetworkState(realtime);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected(boolean realtime) { return isWifi(realtime); }

    public static boolean isMobileData() {
        NetworkInfo info = refreshNetworkState(true);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isMobileOnly() { return isMobileData(); }

    /** Downloads may use any connected network. */
    public static boolean isNetworkAllowed(boolean realtime) { return isNetworkConnected(realtime); }

    public static boolean isDownloadAllowed(boolean realtime) { return isNetworkAllowed(realtime); }

    /** Silent (unseen) downloads wait for Wi-Fi. */
    public static boolean isNetworkAllowedForSilent(boolean realtime) { return isWifi(realtime); }

    public static int getNetType(boolean realtime) {
        NetworkInfo info = refreshNetworkState(realtime);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return TYPE_4G;
            default:
                return TYPE_MOBILE;
        }
    }

    public static int getNetworkType() { return getNetType(false); }

    public static boolean isNetworkTypeValid(int type) {
        return type != TYPE_NONE;
    }

    public static int getSubNetworkType() {
        NetworkInfo info = refreshNetworkState(false);
        return info != null ? info.getSubtype() : -1;
    }

    /** 2G counts as a poor network for transfers. */
    public static boolean isGoodNetwork(Context context) {
        int type = getNetType(true);
        return type != TYPE_NONE && type != TYPE_2G;
    }

    public static void handleBadNetwork(Context context) {
        Logger.debug("NetworkUtils", "bad network, type " + getNetType(true));
    }

    /** Logs the current state; debug builds call it before each download request. */
    public static void checkNetwork(Context context) {
        Logger.debug("NetworkUtils", "checkNetwork type=" + getNetType(true) + " info=" + getActiveNetworkInfo(false));
    }

    /** The first non-loopback IPv4 address of this device, or "" when there is none. */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("NetworkUtils", "getLocalIpAddress", e);
        }
        return "";
    }

    public static String getIpAddress() { return getLocalIpAddress(); }
}
