package com.qihoo.appstore.downloadshell.install.base.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.FileUtils;

/**
 * Where an APK is installed: "-f" puts it in internal storage, "-s" on the sd card. The Boolean
 * of resolveInstallParam tells that neither place has room for it.
 */
public class InstallArgs {

    public static Pair<String, Boolean> resolveInstallParam(Context context, QHDownloadResInfo info) {
        long apkSize = TextUtils.isEmpty(info.savedPath) ? 0 : FileUtils.getFileSize(info.savedPath);
        if (info.onlyToDataDir == 1 || FileUtils.getDataAvailableSize() > apkSize * 2) {
            return new Pair<String, Boolean>("-f", FileUtils.getDataAvailableSize() <= apkSize * 2);
        }
        if (FileUtils.getSdCardAvailableSize() > apkSize * 2) {
            return new Pair<String, Boolean>("-s", false);
        }
        return new Pair<String, Boolean>("", true);
    }

    /**
     * The same choice as a number for the install command: 1 internal, 2 sd card, 0 left to the
     * system.
     */
    public static int resolveInstallFlag(Context context, QHDownloadResInfo info) {
        String param = resolveInstallParam(context, info).first;
        if ("-f".equals(param)) {
            return 1;
        }
        return "-s".equals(param) ? 2 : 0;
    }
}
