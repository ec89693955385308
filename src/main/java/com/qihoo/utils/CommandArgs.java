/*
 * Builds command-line argument strings of the form -name=value, with flags as 1 or 0 and paths in
 * double quotes; the two path arguments read AppDirs and StorageUtils at call time.
 */
package com.qihoo.utils;

public class CommandArgs {
	public static String versionCodeArg(String versionCode){
		return "-versionCode=" + versionCode;
	}
	
	public static String outputArg(boolean output){
		return "-output=" + (output ? "1" : "0");
	}
	
	public static String logArg(boolean log){
		return "-log=" + (log ? "1" : "0");
	}
	
	public static String logFileArg(String logfile){
		return "-logfile=\"" + logfile + "\"";
	}
	
	public static String dataPathArg(){
		return "-dataDataProductPath=\"" + AppDirs.getDataProductPath() + "\"";
	}
	
	public static String sdCardPathArg(){
		return "-sdCardPath=\"" + StorageUtils.getSdCardPath() + "\"";
	}

	public static String reinstallArg(boolean isUpdate){
		return "-isReinstall=" + (isUpdate ? "1" : "0");
	}
}
