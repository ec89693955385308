/*
 * Finds a file extension for a MIME type, using a table built from MimeTypeList.mimeTypes and
 * keyed by extension. The table is filled lazily by the first lookup, and the volatile flag lets
 * later calls skip the lock.
 */
package com.qihoo.appstore.utils;

import android.text.TextUtils;

import com.qihoo.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Minimal Version Mime type Registry
 */
public class MimeTypeRegistry {
	
	private static final HashMap<String, MimeTypeList.MimeEntry> mimeTypeMap = new HashMap<String, MimeTypeList.MimeEntry>();
	private static volatile boolean initialized = false;
	
	/**
	 * Load data map from the mime type list.
	 */
	private static void ensureMapLoaded() {
		if (initialized == false) {
            synchronized (mimeTypeMap) {
                for (int i = 0; i < MimeTypeList.mimeTypes.length; i++) {
                    mimeTypeMap.put(MimeTypeList.mimeTypes[i].extension,	MimeTypeList.mimeTypes[i]);
                }
                // The size check passes only if every extension in MimeTypeList is distinct,
                // because a repeated key overwrites the earlier entry.
                Logger.assertTrue(mimeTypeMap.size() == MimeTypeList.mimeTypes.length);
                initialized = true;
            }
        }
    }

    /**
     * 遍历获取相关内容
     */
	public static String getTypeNameByExtension(String typeName) {
		ensureMapLoaded();
		if (!TextUtils.isEmpty(typeName)) {
			Iterator<Map.Entry<String, MimeTypeList.MimeEntry>> iterator = mimeTypeMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, MimeTypeList.MimeEntry> entry = iterator.next();
				MimeTypeList.MimeEntry lmimeEntry = entry.getValue();
				if (typeName.equalsIgnoreCase(lmimeEntry.mimeType)) {
					return lmimeEntry.extension;
				}
			}
		}
		return "";
	}
}
