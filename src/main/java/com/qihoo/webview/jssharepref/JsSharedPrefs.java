/*
 * Keeps string values in the shared-preferences file "JsSharePref" using the application context,
 * with every key stored under a "JsSharePref_" prefix.
 */
package com.qihoo.webview.jssharepref;

import android.content.Context;

import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.SharedPrefsUtils;

 public class JsSharedPrefs {
	 
	 public static void saveValue(String key,String value){
		// Example: saveValue("theme", "dark") writes "dark" under the key "JsSharePref_theme".
		putValue("JsSharePref", AppContextHolder.getContext(), "JsSharePref_"+key, value);
	 }
	 public static String loadValue(String key,String defValue){
		 // The result is cast to String, so a stored value of another type throws
		 // ClassCastException here.
		 return (String) getValue("JsSharePref", AppContextHolder.getContext(), "JsSharePref_"+key, defValue);
	 }
	    private static void putValue(String shardPrefName, Context mContext,
	                                 String key, Object object) {
	        SharedPrefsUtils.putValueInFile(shardPrefName, mContext, key, object);
	    }

	    private static Object getValue(String shardPrefName, Context mContext,
	                             String key, Object defaultObject) {

	        return SharedPrefsUtils.getValueInFile(shardPrefName, mContext, key, defaultObject);
	    }
 }
