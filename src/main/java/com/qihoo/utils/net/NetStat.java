package com.qihoo.utils.net;

/** Network type (ConnectivityManager.TYPE_*) and subtype (TelephonyManager.NETWORK_TYPE_*). */
public class NetStat {
    public int type;
    public int subType;
}
