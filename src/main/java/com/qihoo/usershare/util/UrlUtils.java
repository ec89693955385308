package com.qihoo.usershare.util;

/**
 * Default phone region and the app's H5 page addresses (on the trusted H5 host ActivityH5Inner
 * accepts).
 */
public class UrlUtils {

    private static final String h5Base = "https://h.livehost.example";

    public static String getCountryCode() {
        return "+86";
    }

    public static String getCountryName() {
        return "中国";
    }

    public static String getAgreementUrl() {
        return h5Base + "/agreement.html";
    }

    public static String getPrivacyUrl() {
        return h5Base + "/privacy.html";
    }

    public static String getSendMoneyUrl() {
        return h5Base + "/bwdt/sendmoney.html";
    }

    public static String getRecordUrl(String uid) {
        return h5Base + "/bwdt/record.html?uid=" + uid;
    }

    /**
     * Asks the image server for the thumbnail size of the same image; an empty URL stays as it is.
     */
    public static String toThumbnailUrl(String url) {
        if (url == null || url.length() == 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "size=thumb";
    }
}
