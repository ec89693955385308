package com.qihoo.utils;

import android.text.TextUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Small conversions: "k=v" parameter strings, lists, and tolerant number parsing that falls back
 * to a default.
 */
public class ListUtils {

    /** "a=1&b=2" gives {a=1, b=2} in order; a part without '=' maps to "". */
    public static Map<String, String> parseParams(String params) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (!TextUtils.isEmpty(params)) {
            for (String part : params.split("&")) {
                if (part.length() == 0) {
                    continue;
                }
                int eq = part.indexOf('=');
                if (eq < 0) {
                    result.put(part, "");
                } else {
                    result.put(part.substring(0, eq), part.substring(eq + 1));
                }
            }
        }
        return result;
    }

    /** The value of key in "k1=v1<sep>k2=v2", or null when the key is absent. */
    public static String getParamValue(String params, String key, String separator) {
        if (TextUtils.isEmpty(params) || TextUtils.isEmpty(key)) {
            return null;
        }
        for (String part : params.split(java.util.regex.Pattern.quote(separator))) {
            if (part.startsWith(key + "=")) {
                return part.substring(key.length() + 1);
            }
        }
        return null;
    }

    public static String getUrlParam(String params, String key, String separator) {
        return getParamValue(params, key, separator);
    }

    /** Sets key to value in the parameter string, appending the pair when the key is absent. */
    public static String replaceParam(String params, String key, String separator, String value) {
        if (params == null) {
            params = "";
        }
        List<String> parts = new ArrayList<String>(Arrays.asList(params.split(java.util.regex.Pattern.quote(separator), -1)));
        boolean replaced = false;
        for (int i = 0; i < parts.size(); i++) {
            if (parts.get(i).startsWith(key + "=")) {
                parts.set(i, key + "=" + value);
                replaced = true;
            }
        }
        if (!replaced) {
            if (params.length() == 0) {
                return key + "=" + value;
            }
            parts.add(key + "=" + value);
        }
        return TextUtils.join(separator, parts);
    }

    /** Throws (debug builds only call this) when the URL cannot be parsed. */
    public static void checkUrl(String url) {
        try {
            new URL(url);
        } catch (Exception e) {
            throw new Error("malformed url: " + url, e);
        }
    }

    public static boolean contains(String text, String part) {
        return text != null && part != null && text.contains(part);
    }

    public static List<String> toList(String[] array) {
        return array == null ? null : new ArrayList<String>(Arrays.asList(array));
    }

    /** The last maxBytes bytes as text, preceded by the marker when bytes were cut off. */
    public static String truncateTail(byte[] data, int maxBytes, String marker) {
        if (data == null) {
            return "null";
        }
        if (data.length <= maxBytes) {
            return new String(data);
        }
        return marker + new String(data, data.length - maxBytes, maxBytes);
    }

    public static int parseInt(String text, int defValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static int toInt(String text, int defValue) { return parseInt(text, defValue); }

    public static long toLong(String text, long defValue) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static boolean toBoolean(String text, boolean defValue) {
        if ("true".equalsIgnoreCase(text)) {
            return true;
        }
        if ("false".equalsIgnoreCase(text)) {
            return false;
        }
        return defValue;
    }

    public static byte toByte(String text, byte defValue) {
        try {
            return Byte.parseByte(text.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static String toSafeString(Object value) {
        return value == null ? "" : value.toString();
    }
}
