package com.qihoo.productdatainfo.diff;

import android.text.TextUtils;

/**
 * Diff updates are downloaded as patch files.
 */
public class DiffUpdateUtils {

    public static boolean isDiffUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.endsWith(".patch") || url.endsWith(".diff"));
    }
}
