/*
 * Static helpers that pull parts out of URL strings, resolve host names to IP address text, check
 * domain suffixes and gate features by device. Host extraction works from slash positions, while
 * path and file name come from java.net.URL. getUrlExtension builds on getUrlFileName. Parse and
 * lookup failures are logged and turned into null or an empty string instead of being thrown.
 */
package com.qihoo.utils;

import android.os.Build;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class NetUrlUtils {

    /**
     * Returns null when the string is not a valid URL.
     */
    public static String getUrlPath(String url) {
        String urlPath = null;
        try {
            URL curUrl = new URL(url);
            urlPath = curUrl.getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return urlPath;
    }

    public static boolean isSupportedDevice() {
        // The debug switch forces true before any device check.
        if (Logger.isDebugEnabled()) {
            return true;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return false;
        }

        // One device model is excluded by its exact model string.
        if (Build.MODEL.equals("HUAWEI P6-C00")) {
            return false;
        }
        return true;
    }

    public static String getHostIp(String hostName) {
        // An empty string, not null, is returned when the name cannot be resolved.
        String hostIp = "";
        try {
            hostIp = InetAddress.getByName(hostName).getHostAddress();
            return hostIp;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return hostIp;
    }

    /**
     * 从URL中提取Host：
     * 输入：http://games.baidu.com/info/fgsfg?15648，输出：games.baidu.com
     */
    public static String extractHost(String url) {
        int start = url.indexOf('/');
        int end = url.indexOf('/', start + 2);
        if (end == -1) {
            return url.substring(start + 2);
        }
        return url.substring(start + 2, end);
    }

    public static String getHostIpOfUrl(String url) {
        try {
            return InetAddress.getByName(extractHost(url)).getHostAddress();
        } catch (UnknownHostException e) {
            if (Logger.isDebugEnabled()) {
                Logger.error("NetUrlUtils", "getHostIpOfUrl.UnknownHostException", e);
            }
        } catch (SecurityException e) {

            if (Logger.isDebugEnabled()) {
                Logger.error("NetUrlUtils", "getHostIpOfUrl.SecurityException", e);
            }
        }
        return "";
    }

    /**
     * 判断给定主域host是否隶属母域，比如：<br/>
     * uc.cn is subdomain of .cn -> true<br/>
     * !NOTES:输入参数必须带有'.'号<br/>
     * @param host 给定的域名
     * @param parent 母域，以'.'开头
     */
    public static boolean isSubdomainOf(String host, String parent) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(parent)) {
            return false;
        }

        boolean result = false;
        if (parent.charAt(0) == '.') {
            host = host.toLowerCase();
            parent = parent.toLowerCase();
            // For host "uc.cn" and parent ".cn", the check reads index 5 - 3 - 1 = 1, which is
            // 'c', so the result is true. A host equal to the parent fails the length test.
            if (host.endsWith(parent)
                    && (host.length() > parent.length()
                    && host.charAt((host.length() - parent.length()) - 1) != '.')) {
                result = true;
            }
        } else {
            if (Logger.isDebugEnabled()) {
                Logger.error("NetUrlUtils", "isSubdomainOf.InvalidParent",
                        new IllegalArgumentException("parent must start with '.'"));
            }
        }
        return result;
    }

    public static String getUrlExtension(String url) {
        String origFileName = getUrlFileName(url);
        // The dot is kept in the result: "a.tar.gz" gives ".gz". A name that ends in a dot or has
        // no dot gives "".
        int index = origFileName.lastIndexOf('.');
        if (index != -1 && origFileName.length() > index + 1) {
            origFileName = origFileName.substring(index);
        } else {
            origFileName = "";
        }

        return origFileName;
    }

    public static String getUrlFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        String fileName = "";
        URL urlObj = null;
        try {
            urlObj = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (urlObj != null) {
            String file = urlObj.getFile();
            if (!TextUtils.isEmpty(file)) {
                int idx = file.indexOf('?');
                if (idx > 1) {
                    file = file.substring(0, idx);
                }
                idx = file.lastIndexOf('/');
                if (idx != -1 && url.length() > idx + 1) {
                    fileName = file.substring(idx + 1);
                }
            }
        }

        return fileName;
    }
}
