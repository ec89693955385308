package com.qihoo.answer.sdk.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.utils.AppContextHolder;

/**
 * Network state of the application context. With refresh false the last state read is reused.
 */
public class NetUtils {

    private static NetworkInfo lastInfo;

    private static synchronized NetworkInfo getActiveInfo(boolean refresh) {
        if (refresh || lastInfo == null) {
            ConnectivityManager cm = (ConnectivityManager) AppContextHolder.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            lastInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        }
        return lastInfo;
    }

    public static boolean isNetworkConnected() {
        return isNetworkConnected(false);
    }

    public static boolean isNetworkConnected(boolean refresh) {
        NetworkInfo info = getActiveInfo(refresh);
        return info != null && info.isConnected();
    }

    public static boolean isWiFI(boolean refresh) {
        NetworkInfo info = getActiveInfo(refresh);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isDataNetwork(boolean refresh) {
        NetworkInfo info = getActiveInfo(refresh);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * "WIFI", "MOBILE" (with its subtype, e.g. "MOBILE_LTE") or "NONE".
     */
    public static String getNetStringType() {
        NetworkInfo info = getActiveInfo(true);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE && info.getSubtypeName() != null
                && info.getSubtypeName().length() > 0) {
            return info.getTypeName() + "_" + info.getSubtypeName();
        }
        return info.getTypeName();
    }
}
