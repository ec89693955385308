/*
 * Process-wide static settings that hold "unknow" or -1 defaults until setConfig overwrites all
 * six fields in one unsynchronized call.
 */
package com.qihoo.utils;

public class GlobalConfig {
    public static String channel = "unknow";
    public static boolean debugMode = false;
    public static String version = "unknow";
    public static String deviceId = "unknow";
    public static int appId = -1;
    public static String userId = "unknow";
    
    public static void setConfig(boolean debug, String chn, String ver, String deviceID, int appID, String userID){
    	debugMode = debug;
    	channel = chn;
    	version = ver;
    	deviceId = deviceID;
    	appId = appID;
    	userId = userID;
    }
}
