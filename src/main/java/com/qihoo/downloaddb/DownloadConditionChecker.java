/*
 * Decides whether a queued download may start, acting as the downloader's pre-download callback,
 * with two checks chosen by resultCode: one for network permission and one for disk space. When
 * the space check fails, it also records an error code on the task info. checkDiskSpace is static,
 * so it can be used on its own.
 */
package com.qihoo.downloaddb;

import android.content.Context;
import android.text.TextUtils;

import com.android.downloader.core.PreDownloadThread;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.net.NetworkUtils;

import java.io.File;

public class DownloadConditionChecker implements PreDownloadThread.IPreDownloadCallback {
   private static final int CHECK_NET = 1;// 检查网络
   private static final int CHECK_SPACE = 0;// 检查空间

   /**
    * getCount returns this array's length, which is 2; the values stored here are only compared
    * inside checkCondition.
    */
   private final int[] resultCodes = new int[]{CHECK_NET, CHECK_SPACE};

    public DownloadConditionChecker(Context context) {
    }

    @Override
    public int getCount() {
        return resultCodes.length;
    }


    @Override
    public boolean checkCondition(QHDownloadResInfo info, int resultCode) {
        boolean b = false;

        if (CHECK_NET == resultCode) {
            // Hidden tasks (notVisible above 0) are judged by the silent-download network rule,
            // and all others by the normal rule.
            b = (info.notVisible > 0) ? NetworkUtils.isNetworkAllowedForSilent(true) : NetworkUtils.isNetworkAllowed(true);
            Logger.log("CheckDownloadCondition", "checkCondition CHECK_NET " + b + " "
                    + info.savedPath + " " + info.resName);
        }

        if (CHECK_SPACE == resultCode) {
            // checkDiskSpace returns 1 when the folder cannot be created and 2 when the path is
            // empty or space is short, so an empty path is reported as 2006, the same as low
            // space.
            int nErr = checkDiskSpace(info.savedPath, info.size);
            if (nErr == 1) {
                info.errorCode = 2005;
            } else if (nErr == 2) {
                info.errorCode = 2006;
            }
            if (Logger.isDebug()) {
                Logger.log("CheckDownloadCondition",
                        "checkCondition disk nErr: " + nErr
                                + " " + info.savedPath + " " + info.resName
                                + " size: " + info.size / 1024L / 1024L
                                + " diffSize " + (info.size / 1024L / 1024L));
                Logger.log("CheckDownloadCondition", "checkCondition disk sdcard: "
                        + FileUtils.getSdcardAvailableSize() / 1024L / 1024L + " data: "
                        + FileUtils.getDataAvailableSize() / 1024L / 1024L);
            }

/**
 *          nRet = 0, 检查磁盘空间成功
 *          nRet = 1, 创建目录失败
 *          nRet = 2, 磁盘空间不足
 */
            if (nErr == 0) {
                // Only result 0 passes; any resultCode other than 0 or 1 leaves b false, so the
                // download is refused.
                b = true;
            }
        }

        return b;
    }

    /**
     * Checks the folder that will hold the file, not the path itself: for a path like
     * /x/dir/app.apk it tests /x/dir.
     */
    public static int checkDiskSpace(String savePath, long fileSize) {
        if (TextUtils.isEmpty(savePath))
            return 2;
        File saveFolder = new File(savePath);
        saveFolder = saveFolder.getParentFile();
        if(!saveFolder.exists()){
            // mkdir creates a single level only, so a missing grandparent folder also yields 1.
            if(!saveFolder.mkdir())
                return 1;
        }
        if (!FileUtils.hasEnoughSpace(saveFolder, fileSize))
            return 2;

        return 0;
    }


    public interface ConditionCallback {

        /**
         * 检查下载是否可以执行
         */
        boolean canProceed(QHDownloadResInfo info, int resultCode);

        /**
         * 不能下载回调
         */
        void onRejected(QHDownloadResInfo info, int resultCode);
    }
}
