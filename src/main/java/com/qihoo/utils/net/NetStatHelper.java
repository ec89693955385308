package com.qihoo.utils.net;

import android.net.NetworkInfo;

public class NetStatHelper {

    /** The active network's type and subtype, or null when there is no active network. */
    public static NetStat getNetStat() {
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(true);
        if (info == null) {
            return null;
        }
        NetStat stat = new NetStat();
        stat.type = info.getType();
        stat.subType = info.getSubtype();
        return stat;
    }
}
