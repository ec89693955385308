package com.qihoo.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.qihoo.utils.apk.ChannelReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ChannelInfo {
    private static String cachedChannel = "-1";
    private static boolean liteMode = false;
    private static volatile Properties configProperties;

    public static boolean isLiteMode(Context context) {
        return liteMode ? liteMode : "t".equalsIgnoreCase(readConfigValue(context, "l"));
    }

    public static boolean isServerBuild(Context context) {
        return "t".equalsIgnoreCase(readConfigValue(context, "server"));
    }

    public static boolean isBetaBuild(Context context) {
        return "beta".equalsIgnoreCase(readConfigValue(context, "ver"));
    }

    public static String getChannel(Context context) {
        return resolveChannel(context);
    }

    private static String resolveChannel(Context context) {
        String value = null;
        if (!"-1".equals(cachedChannel)) {
            return cachedChannel;
        }
        try {
            value = ChannelReader.readChannel(context.getPackageCodePath());
            if (value != null && !value.matches("\\d+")) {
                if (value != null && value.startsWith("err")) {
                    value = null;
                }
                if (value != null && value.startsWith("qch_np_")) {
                    value = value.substring("qch_np_".length());
                }
                if (value != null && value.startsWith("qch_")) {
                    value = value.substring("qch_".length());
                }
                if (!TextUtils.isEmpty(value)) {
                    int index = value.indexOf("_gs");
                    if (index >= 0) {
                        value = value.substring(0, index);
                    }
                    if (!TextUtils.isEmpty(value)) {
                        String[] channel = value.split("_");
                        if (channel.length >= 3) {
                            if ("hb".equals(channel[1])) {
                                value = channel[0];
                            } else if ("sjzs2".equals(channel[0])) {
                                value = channel[1];
                            }
                        }
                    }
                    if (value != null && !value.matches("\\d+")) {
                        throw new AndroidRuntimeException("无效的渠道号");
                    }
                }
            }
        } catch (Throwable th) {
            value = null;
        }
        if (TextUtils.isEmpty(value)) {
            value = readConfigValue(context, "cid");
        }
        if (!TextUtils.isEmpty(value) && value.contains("\u0000")) {
            value = value.replace("\u0000", "");
        }
        cachedChannel = value;
        return value;
    }

    private static String readConfigValue(Context context, String key) {
        if (configProperties == null) {
            synchronized (ChannelInfo.class) {
                if (configProperties == null) {
                    configProperties = loadConfigProperties(context, "conf");
                }
            }
        }
        return configProperties.getProperty(key, "");
    }

    private static Properties loadConfigProperties(Context context, String name) {
        Properties properties = new Properties();
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open(name);
            properties.load(is);
        } catch (Exception | Error e) {
            if (Logger.isDebug()) {
                Logger.error(ChannelInfo.class.getSimpleName(), "getProperties", e);
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                }
            }
        }
        return properties;
    }
}
