/*
 * Stand-in for the 360 push SDK (client configuration), with the members the app's PushConfigLoader calls.
 */
package com.qihoo.pushsdk.cx;

public class PushClientConfig {
    public static boolean isSupportOpenApi() {
        return false;
    }

    public static boolean isIsTestServer() {
        return false;
    }

    public static String getSDKVersion() {
        return "1.0";
    }

    public static String getUserId() {
        return null;
    }
}
