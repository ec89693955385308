package com.qihoo.productdatainfo.url;

/**
 * The device identity parameters (m, m2) that the given url does not carry yet, each as
 * "&key=value".
 */
public class UrlParams {
    public static String getCommonParams(String url) {
        return UrlBuilder.appendModelParams(url).substring(url.length());
    }
}
