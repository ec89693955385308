/*
 * Static settings: a debug flag read once from Logger at class load, and a text encoding name.
 */
package com.qihoo.appstore.config;

import com.qihoo.utils.Logger;

public class AppConfig {

	public static boolean debugMode = Logger.isDebug();

	public static String encoding = "utf-8";

}
