/*
 * Stand-in for the 360 LiveCloud / QHVC video SDK (com.qihoo.livecloud.*, com.qihoo.videocloud.*),
 * which is not available here. Only the members the app calls; a plain player with no decoder.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
