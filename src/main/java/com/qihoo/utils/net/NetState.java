package com.qihoo.utils.net;

public class NetState {

    public static boolean isAvailable(boolean realtime) { return NetworkUtils.isNetworkAvailable(realtime); }
}
