package com.android.downloader.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.AppContextHolder;

import java.io.File;

/**
 * Where downloaded files are saved: the app's own download folder on external storage, or in
 * its data folder when there is no external storage.
 */
public class DownloadPath {

    public static String getPrivateSdCardDownloadPath() {
        Context context = AppContextHolder.getContext();
        File dir = context.getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * An app is saved as taskId.apk; any other file keeps the name the url gives it.
     */
    public static String getSavePath(QHDownloadResInfo info) {
        String name = null;
        if (info.resType != 1 && !TextUtils.isEmpty(info.downloadUrl)) {
            name = Uri.parse(info.downloadUrl).getLastPathSegment();
            if (name != null) {
                name = new File(name).getName();
                if (".".equals(name) || "..".equals(name)) {
                    name = null;
                }
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = info.taskId + ".apk";
        }
        return getPrivateSdCardDownloadPath() + "/" + name;
    }
}
