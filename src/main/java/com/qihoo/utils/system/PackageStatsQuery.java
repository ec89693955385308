package com.qihoo.utils.system;

import com.qihoo.utils.reflect.AppContextProvider;

/** Reads system properties through the hidden android.os.SystemProperties. */
public class PackageStatsQuery {
    public static final PackageStatsQuery instance = new PackageStatsQuery();

    /** The property value, or defValue when it is unset or cannot be read. */
    public String getProperty(String key, String defValue) {
        Object value = AppContextProvider.invokeStatic("android.os.SystemProperties", "get",
                new Class<?>[]{String.class, String.class}, new Object[]{key, defValue});
        return value instanceof String && ((String) value).length() > 0 ? (String) value : defValue;
    }
}
