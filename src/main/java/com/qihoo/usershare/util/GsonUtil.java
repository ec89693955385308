/*
 * Holds two preconfigured Gson instances; fromJson parses with the compact one, which leaves HTML
 * characters unescaped and writes nulls.
 */
package com.qihoo.usershare.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {
	
	/**
	 * Both are built once at class load and shared by all callers.
	 */
	private static final Gson plainGson = buildGson(true, false);
	private static final Gson prettyGson = buildGson(true, true);
	
	/**
	 * disableHtmlEscaping() is applied only when disableHtmlEscaping is set, and
	 * setPrettyPrinting() only when prettyPrinting is set.
	 */
	private static final Gson buildGson(boolean disableHtmlEscaping, boolean prettyPrinting) {
		GsonBuilder builder = new GsonBuilder();
		if (disableHtmlEscaping) {
			builder.disableHtmlEscaping();
		}
		// Version 1.0 makes Gson skip members annotated @Since with a higher version.
		builder.setVersion(1.0D);
		builder.serializeNulls();
		if(prettyPrinting) {
			builder.setPrettyPrinting();
		}
		return builder.create();
	}
	
    public static final <V> V fromJson(String json, Class<V> classOfV) {
        V v = plainGson.fromJson(json, classOfV);
        return v;
    }

}
