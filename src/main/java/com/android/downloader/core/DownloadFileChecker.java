/*
 * Verifies a downloaded file against what the server declared: package name, signature MD5, file
 * size, file MD5 and, for software, the APK format. The full check returns early when no check is
 * needed, the file is missing, the package name differs or the domain is trusted. Otherwise it
 * passes when either the signature or the file MD5 matches, and size and format only shape the
 * failure reason and the flags. Callers pass one-element arrays to receive the reason and three
 * result flags. A non-null resInfo enables statistics reporting and changes which early exits
 * apply.
 */
package com.android.downloader.core;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.ApkUtils2;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.Md5Utils;
import com.qihoo.utils.net.NetworkUtils;

public class DownloadFileChecker {

    private static final String TAG = "DownloadFileChecker";

    /**
     * True only when the expected size is positive and equals the size on disk, so a size of 0
     * always fails.
     */
    public static boolean simpleCheck(String path, long size) {
        return size > 0 && size == FileUtils.fileSizeOf(path);
    }

    /**
     * 校验下载文件的完整性，并把当前文件长度写入lengthValue[0]
     */
    public static boolean check(int needCheckMd5, int resType, String filePath, String resId,
            String versionCode, String fileMd5, String signMd5, long checkSize, long[] lengthValue) {
        // Delegates with no resInfo, reason or flags, so a matching signature alone returns true
        // and nothing is reported.
        lengthValue[0] = FileUtils.getFileLength(filePath);
        return check(needCheckMd5, resType, filePath, resId, versionCode, fileMd5, signMd5,
                checkSize, null, null, false, null, null, null);
    }

    /**
     * The callers shown pass the resource id as packageName. With rWReserve set, the current file
     * length is stored in resInfo.reserveTime before any check runs.
     */
    public static boolean check(int needCheckMd5, int resType, String filePath, String packageName,
                                String versionCode, String serverFileMd5, String serverSignMd5, long serverFileSize, QHDownloadResInfo resInfo, int[] checkReason, boolean rWReserve,
                                boolean[] bSignMd5IsOk, boolean[] bFileExitIsOk, boolean[] bMd5IsOk) {

        if (Logger.isDebug())
            Logger.debug(TAG,
                    "check() begin " + filePath + " " + packageName + "v: " + versionCode
                            + " serverFileMd5 " + serverFileMd5 + " " + serverSignMd5 + " "
                            + serverFileSize);

        boolean bInstalledPkgOK = true;
        boolean bApkOk = false;

        if (rWReserve && resInfo != null) {
            // 记录下来下载文件的大小
            resInfo.reserveTime = FileUtils.getFileLength(filePath);
        }
        
        if (needCheckMd5 == 0) {
            if (Logger.isDebug()) {
                Logger.debug(TAG, "check() no need to check ");
            }
            return true;
        }

        if (!FileUtils.fileExists(filePath)) {
            if (Logger.isDebug()) {
                Logger.debug(TAG, "check() Exit file no exist ");
            }
            return false;
        }

        // For software with a known name, a parsed package whose name differs, ignoring case,
        // fails at once; an unreadable package or an empty parsed name does not. Trusted-domain
        // tasks then pass with no signature, size or MD5 check and no report.
        if (!TextUtils.isEmpty(packageName) && resType == 1) {
            PackageInfo packageInfo = ApkUtils2.getPackageInfo(filePath);
            if (packageInfo != null) {
                if (!TextUtils.isEmpty(packageInfo.packageName)
                        && !packageInfo.packageName.equalsIgnoreCase(packageName)) {
                    if (Logger.isDebug()) {
                        Logger.debug(TAG, "PkgName Error webPkgname: " + packageName
                                + " localPkgName: " + packageInfo.packageName);
                    }
                    return false;
                }
            }

            if (resInfo != null && resInfo.isTrustedDomainUrl()) {
                bInstalledPkgOK = true;
                return bInstalledPkgOK;
            }

        }

        boolean bSignMd5Ok = ApkUtils2.checkSignMd5(filePath, serverSignMd5);

        // Without resInfo a signature match is enough; with resInfo the checks go on so the report
        // gets every result.
        if (resInfo == null && bSignMd5Ok) {
            if (Logger.isDebug()) {
                Logger.debug(TAG, "check() Exit bSignMd5Ok " + bSignMd5Ok);
            }
            return true;
        }

        boolean bFileExistOk = false;
        long actualFileSize = FileUtils.fileSizeOf(filePath);
        bFileExistOk = serverFileSize == actualFileSize;

        // 包名含qihoo或qihu且超过200M的安装包，不计算md5，直接使用服务器的值
        String actualFileMd5 = null;
        // Installable APKs over 200 MB (209,715,200 bytes) whose name contains either fixed
        // substring are not hashed and take the server's MD5, so their MD5 check passes whenever
        // the server sent one.
        if (actualFileSize > 200 * 1024 * 1024 && resInfo != null && resInfo.isInstallableApk() && !TextUtils.isEmpty(packageName)
                && (packageName.contains("qihoo") || packageName.contains("qihu"))) {
            actualFileMd5 = serverFileMd5;
		}
		else {
            actualFileMd5 = Md5Utils.computeMd5(filePath);
        }

        boolean bFileMd5Ok = !TextUtils.isEmpty(serverFileMd5) &&
                !TextUtils.isEmpty(actualFileMd5) && serverFileMd5.compareToIgnoreCase(actualFileMd5) == 0;

        // 服务器没有返回md5时，用下载地址中带的md5判断
        if (!bFileMd5Ok && TextUtils.isEmpty(serverFileMd5) && !TextUtils.isEmpty(actualFileMd5)) {

            // A match here also marks the size as correct, overriding the size comparison above.
            if (resInfo != null && resInfo.downloadUrl.contains(actualFileMd5)) {
                bFileMd5Ok = true;
                bFileExistOk = true;
            }

        }

        // Reason order: a size mismatch gives 2002, otherwise an MD5 mismatch gives 2003. The
        // software format test below clears the reason only when both passed, and sets 2004 only
        // when both failed, overwriting 2002.
        if (bFileExistOk) {
            // md5不一致
            if (!bFileMd5Ok) {
                if (checkReason != null) {
                    checkReason[0] = 2003;
                }
            }
        } else {
            // 文件大小不一致
            if (checkReason != null) {
                checkReason[0] = 2002;
            }
        }

        if (resType == 1) {// 软件
            if (ApkUtils2.isApkFile(filePath)) {
                bApkOk = true;
                if (checkReason != null && bFileExistOk && bFileMd5Ok) {
                    checkReason[0] = 0;
                }
            } else {
                // 文件格式错误
                if (checkReason != null && !bFileExistOk && !bFileMd5Ok) {
                    checkReason[0] = 2004;
                }
            }
        } else if (resType == 9) {// 游戏不做格式校验
            bApkOk = true;
        } else if (10 == resType) { // 插件不做格式校验
            bApkOk = true;
        } else {
            Logger.check(false);
        }

        // Only software checks with resInfo are reported; the actual signature MD5 is computed and
        // sent only when it did not match the server's.
        if (resInfo != null && resType == 1) {
            String reportSignMd5 = bSignMd5Ok ? serverSignMd5 : ApkUtils2.getSignMd5(filePath);
            StatHelper.reportDownloadCheck(bSignMd5Ok, bFileExistOk, bFileMd5Ok, bApkOk, resInfo.threePkg,
                    resInfo.downloadUrl, String.valueOf(NetworkUtils.getNetworkType()), "", serverSignMd5, reportSignMd5, serverFileSize, actualFileSize, serverFileMd5, actualFileMd5);
        }

        // With no signature from the server the file MD5 decides, when the server gave one.
        if (TextUtils.isEmpty(serverSignMd5) && TextUtils.isEmpty(serverFileMd5)) {
            // This runs after reporting, so the report still shows the real signature result while
            // the final verdict passes when the server sent neither MD5.
            bSignMd5Ok = true;
        }

        if (bSignMd5IsOk != null) {
            if (bSignMd5IsOk.length > 0) {
                bSignMd5IsOk[0] = bSignMd5Ok;
            }
        }

        if (bFileExitIsOk != null) {
            if (bFileExitIsOk.length > 0) {
                // This flag receives the format result bApkOk, not the size result.
                bFileExitIsOk[0] = bApkOk;
            }
        }

        if (bMd5IsOk != null) {
            if (bMd5IsOk.length > 0) {
                bMd5IsOk[0] = bFileMd5Ok;
            }
        }

        if (Logger.isDebug()) {
            Logger.info(TAG, "check() end  sign: " + bSignMd5Ok + " isApK: " + bApkOk
                    + " fileMd5: " + bFileMd5Ok);
        }

        if (bSignMd5Ok || bFileMd5Ok) {// 签名或md5有一个校验通过即可
            bInstalledPkgOK = true;
        } else {
            bInstalledPkgOK = false;
        }

        return bInstalledPkgOK;
    }
}
