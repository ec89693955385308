package com.qihoo.usershare.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Request helpers for the account calls: the parameters ride in the URL query, and the session
 * (token and user id, the same names the login cookies use) rides in the Cookie header.
 */
public class NetworkUtils {

    /**
     * Appends each parameter to the URL query, encoded. Null values are sent as empty strings; a
     * null map leaves the URL as it is.
     */
    public static String appendParams(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return builder.build().toString();
    }

    /**
     * The session of the signed-in user; a guest sends only the device id.
     */
    public static Map<String, String> getRequestHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        StringBuilder cookie = new StringBuilder("deviceid=").append(UserInfoManager.getYoukeUid());
        if (UserInfoManager.isLoggedIn()) {
            cookie.append("; token=").append(UserInfoManager.getToken());
            if (!TextUtils.isEmpty(UserInfoManager.getUid())) {
                cookie.append("; userid=").append(UserInfoManager.getUid());
            }
        }
        headers.put("Cookie", cookie.toString());
        return headers;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
