/*
 * Stand-in for the 360 push SDK (connection settings), with the members the app's PushConfigLoader calls.
 */
package com.qihoo.pushsdk.config;

public class ConfigSettings {
    private static final ConfigSettings instance = new ConfigSettings();
    private String appId;
    private String deviceId;

    public static ConfigSettings getInstance() {
        return instance;
    }

    public int getRetryLimit() {
        return 3;
    }

    public String getAppId() {
        return appId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
