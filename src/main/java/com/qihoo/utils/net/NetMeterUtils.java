package com.qihoo.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;

import com.qihoo.utils.AppContextHolder;

public class NetMeterUtils {

    public static boolean isMetered() {
        ConnectivityManager cm = (ConnectivityManager) AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.isActiveNetworkMetered();
    }
}
