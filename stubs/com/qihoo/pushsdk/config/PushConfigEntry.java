/*
 * Stand-in for the 360 push SDK (one push server address), with the members the app's PushConfigLoader calls.
 */
package com.qihoo.pushsdk.config;

public class PushConfigEntry {
    private String ip;
    private int port;
    private String networkType;
    private String ssid;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
