package com.qihoo.productdatainfo.url;

import com.qihoo.utils.Md5Utils;

/**
 * Signs an openbox api url: an optional ts (seconds) and sign = md5(query + m2), m2 being the
 * device value the server also receives with the request.
 */
public class OpenboxUrlSigner {
    public static String signUrl(String url, boolean withTimestamp) {
        String signed = url;
        if (withTimestamp) {
            signed = signed + (signed.contains("?") ? "&" : "?") + "ts=" + System.currentTimeMillis() / 1000;
        }
        String query = signed.contains("?") ? signed.substring(signed.indexOf('?') + 1) : "";
        return signed + (signed.contains("?") ? "&" : "?") + "sign=" + Md5Utils.getMd5(query + DeviceInfo.getInfo(4));
    }
}
