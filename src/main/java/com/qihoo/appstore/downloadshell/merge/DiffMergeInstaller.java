/*
 * Turns a downloaded patch into a full APK by merging it with the installed app's source file,
 * checks the result, and reports the outcome. checkBackground is the entry point: for valid-APK
 * info it runs mergeApp between processing-state changes. mergeApp builds an update record from
 * the info's whole-APK fields. If that record is valid, it runs runPatch on a worker thread and
 * verifies the merged file; it then either points info.savedPath at the merged file or deletes it
 * and records an error. Both outcomes delete the patch, reset the info to a plain full-APK task,
 * and call notifyResult. notifyResult posts the UI and database updates to the main thread and may
 * queue a re-download. The caller sees the outcome only through the mutated info and the
 * cleanAtFinally[0] flag.
 */
package com.qihoo.appstore.downloadshell.merge;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.downloader.core.DownloadFileChecker;
import com.android.volley.Request;
import com.android.volleypro.toolbox.NoNeedResponseRequest;
import com.android.volleypro.toolbox.VolleyHttpClient;
import com.qihoo.appstore.downloadshell.install.base.task.InstallMissionTask;
import com.qihoo.appstore.downloadshell.install.InstallCheckChain.InstallChecker;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.appstore.utils.ApplicationConfig;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloaddb.DownloadResDB;
import com.qihoo.downloadservice.Services;
import com.qihoo.productdatainfo.base.ApkUpdateInfo;
import com.qihoo.productdatainfo.url.UrlBuilder;
import com.qihoo.utils.ApkUtils2;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.Md5Utils;
import com.qihoo.utils.Md5Utils2;
import com.qihoo.utils.net.NetworkUtils;
import com.qihoo360.mobilesafe.util.PatchUtil;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DiffMergeInstaller implements InstallChecker {
    /**
     * Built eagerly at class load; the constructor is public, so other instances can still exist,
     * each with its own handler.
     */
    private static final DiffMergeInstaller instance = new DiffMergeInstaller();
    /**
     * Bound to the main looper so the posts in notifyResult run on the UI thread, even though
     * mergeApp runs on the checker's thread.
     */
    private final Handler mainHandler;

    public DiffMergeInstaller() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static DiffMergeInstaller getInstance() {
        return instance;
    }

    @Override
    public int checkWithResult(QHDownloadResInfo info, InstallMissionTask task, Boolean[] cleanAtFinally) {
        return 101;
    }

    /**
     * Returns 102 for valid-APK info without doing any work; the merge itself happens only in
     * checkBackground.
     */
    @Override
    public int checkWithFlag(QHDownloadResInfo info, Boolean[] cleanAtFinally) {
        if (info.isValidApk()) {
            return 102;
        }
        return 101;
    }

    /**
     * Runs the merge synchronously and may block for up to 180 s in runPatch. Any valid-APK info
     * returns 102 even when the merge fails; failure shows only in info.errorCode, the emptied
     * savedPath and cleanAtFinally[0].
     */
    @Override
    public int checkBackground(QHDownloadResInfo info, Boolean[] cleanAtFinally) {
        if (info.isValidApk()) {
            info.setProcessingBeforeInstall(3);
            mergeApp(info, cleanAtFinally);
            info.setProcessingBeforeInstall(0);
            return 102;
        }
        return 101;
    }
    @Override
    public int checkInfo(QHDownloadResInfo info) {
        return 101;
    }
    /**
     * Runs on the patch worker thread and chooses one of three statDiffMerge events: a failure
     * with detail fields, sent only when infos has at least six entries; a failure with zeroed
     * fields when infos is null; or a success with zeroed fields.
     */
    private void reportPatchStat(final int type, final int errorNum, long[] infos, QHDownloadResInfo info, String oldApkPath, String patchFilePath) {
        boolean success = PatchUtil.IsSuccess(type,errorNum);
        Logger.log("DiffUpdate","stat() 3 "+ info.savedPath +" " +info.resName +" "+success);
        if (!success) {
            if (infos != null) {
                if (infos.length >= 6) {

                    StatHelper.statDiffMerge(false, type != 0, errorNum, infos[0], infos[1], infos[2], infos[3], infos[4], infos[5], info.downloadFrom, info.wholeApkSize,FileUtils.getFileMd5(info.savedPath),info.savedPath);

                }
            }  else {
                StatHelper.statDiffMerge(false, type != 0, errorNum, 0, 0, 0, 0, 0, 0, (info.downloadFrom), info.wholeApkSize,FileUtils.getFileMd5(info.savedPath),info.savedPath);
            }
        } else {
            StatHelper.statDiffMerge(true, type != 0, errorNum, 0, 0, 0, 0, 0, 0, (info.downloadFrom), info.wholeApkSize,FileUtils.getFileMd5(info.savedPath),info.savedPath);

        }
        // A failure is also sent to the stats server, with MD5s of the old APK and the patch file.
        if (!success) {
            reportMergeFail(type, errorNum, info.resName, Integer.parseInt(info.versionCode), oldApkPath, patchFilePath, infos);
        }
    }


    private void mergeApp(QHDownloadResInfo info, Boolean[] cleanAtFinally) {
        Logger.log("DiffUpdate","mergeApp Begin ");
        if (info != null) {
            Logger.log("DiffUpdate","mergeApp 1 "+ info.savedPath +" " +info.resName);
            // If the package named by resId is not installed, this stays empty and the empty path
            // is handed to the patcher.
            String oldApkPath = "";
            PackageInfo localInfo = ApkUtils2.getPackageInfo(AppContextHolder.getContext(), info.resId);
            if (localInfo != null) {
                oldApkPath = localInfo.applicationInfo.sourceDir;
            }
            Logger.log("DiffUpdate","mergeApp 2 "+ info.savedPath +" " +info.resName);
            // The update record the task was made from: its whole-APK data set stays on the task
            // until resetInfo clears it.
            ApkUpdateInfo mApkUpdateInfo = new ApkUpdateInfo();
            mApkUpdateInfo.packageName = info.packageName;
            mApkUpdateInfo.updateMd5 = info.wholeApkMd5;
            mApkUpdateInfo.resSize = info.wholeApkSize;
            mApkUpdateInfo.downloadUrl = info.downloadUrl;
            // An invalid record sends the task to the else branch below, where no patch is run at
            // all.
            if (!mApkUpdateInfo.isValid()) {
                mApkUpdateInfo = null;
            }

            long wholeApkSize = info.getWholeApkSize();
            if (mApkUpdateInfo != null) {
                // Falls back to the record's resSize, which was copied from info.wholeApkSize
                // above.
                if (wholeApkSize == 0) {
                    wholeApkSize = mApkUpdateInfo.resSize;
                }
                Logger.log("DiffUpdate","mergeApp 3 "+ info.savedPath +" " +info.resName);
                File patchFile = new File(info.savedPath);
                // The merged file sits beside the patch as "merged_" plus the patch name, e.g.
                // /d/x.patch gives /d/merged_x.patch, and is then made unique with an .apk suffix.
                String nPath = patchFile.getParent() + "/merged_" + patchFile.getName();
                nPath = FileUtils.generateUniquePath(nPath, ".apk");
                Logger.log("DiffUpdate","begin "+ info.savedPath+ " | " + oldApkPath + "--->" + nPath);
                // The type read from the patch picks the patcher in runPatch: 0 uses patchImp2,
                // any other value uses patchImp.
                int patchType = PatchUtil.GetPathchType(info.savedPath);

                String patchFilePath = info.savedPath;
                int ret = runPatch(patchType,oldApkPath, patchFilePath, nPath, info);
                // Any nonzero return is reported as a gap here, while success itself is judged by
                // PatchUtil.IsSuccess, which also weighs the patch type.
                if (ret != 0) {
                    UpdateGapReporter.reportUpdateGap("-1005", "merge fail:  patchType：" + patchType + " " + info.wholeApkSize+ " " + info.size);
                }

                boolean success = PatchUtil.IsSuccess(patchType,ret);
                Logger.log("DiffUpdate","mergeApp 4 "+ info.savedPath +" " +info.resName +" "+success);
                // resSize becomes the full APK size, so the saved-size sum below adds resSize
                // minus the patch size.
                long patchSize = info.size;
                info.size = wholeApkSize;
                Logger.log("DiffUpdate","merge result: " + success + " patchType：" + patchType + " "+ info.wholeApkSize+ " " +info.size);
                if (success) {
                    long[] sizeOut = new long[1];
                    // Success needs the checker to pass and the size it reports in sizeOut to
                    // equal the real file size. For example, 5,000,000 from both stores 5,000,000
                    // in reserveTime, while 5,000,000 against 4,999,000 fails the merge.
                    success = DownloadFileChecker.check(1, info.resType, nPath, info.resId, info.versionCode, info.md5, info.signMd5, wholeApkSize, sizeOut);
                    if (sizeOut[0] != FileUtils.getFileSize(nPath)) {
                        success = false;
                    } else {
                        info.reserveTime = sizeOut[0];
                    }
                }
                Logger.log("DiffUpdate","checkFile result："+ success +" "+ info.savedPath + " | " + oldApkPath + "--->" + nPath);

                // When checks are disabled through Logger, even a verified merge takes the failure
                // branch.
                if (Logger.isCheckDisabled()) {
                    success = false;
                }

                // Keeps the merged file and clears cleanAtFinally[0] so the caller does not delete
                // it. The saved size counts full minus patch: a 20,000,000-byte APK from a
                // 3,000,000-byte patch adds 17,000,000.
                if (success) {
                    info.isUpdatable = true;
                    mApkUpdateInfo.downloadFilePath = nPath;
                    ApplicationConfig.getInstance().addSavedSizeAboutMerge(info.size - patchSize);
                    info.savedPath = nPath;
                    cleanAtFinally[0] = false;

                } else {
                    UpdateGapReporter.reportUpdateGap("-1006", "checkFile fail："+ success+" "+ info.savedPath + " | " + oldApkPath + "--->" + nPath);
                    info.errorCode = 2007;
                    FileUtils.deleteFile(nPath);
                    mApkUpdateInfo.downloadFilePath = "";
                    info.savedPath = "";
                    info.filePermission = 0755;
                    cleanAtFinally[0] = true;
                    InstallMissionTask.failureReporter.report(6003);
                }
                // patchFilePath holds the savedPath from before the success branch switched it, so
                // the patch is deleted in both outcomes.
                cleanMergedFiles(patchFilePath);
                resetInfo(null, info);
                notifyResult(success, info);
            } else {
                cleanMergedFiles(info.savedPath);
                resetInfo(null, info);
                notifyResult(false, info);
                cleanAtFinally[0] = true;
                InstallMissionTask.failureReporter.report(6002);
                UpdateGapReporter.reportUpdateGap("-1004", info.resId);
            }
        }

    }

    /**
     * Runs the patch on a thread named diffUpdate and waits on a latch for at most 180000 ms. The
     * one-element array lets the anonymous Runnable hand its result back.
     */
    private int runPatch(final int patchType,final String oldApk, final String patchFile, final String mergedApk, final QHDownloadResInfo info) {
        // -1 is returned when the wait ends before the worker stores a result.
        final int[] results = new int[]{-1};
        final CountDownLatch latch = new CountDownLatch(1);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (patchType == 0) {
                    results[0] = PatchUtil.patchImp2(oldApk,mergedApk,patchFile);
                    Logger.log("DiffUpdate","oldPatch error " +results[0]+" "+ info.taskId+" "+info.savedPath);
                    // The stat reports, including MD5s of both files on failure, run before
                    // countDown, so they count against the 180 s wait.
                    reportPatchStat(patchType, results[0], null, info, oldApk, patchFile);
                } else {
                    long[] ret = PatchUtil.patchImp(oldApk, mergedApk, patchFile);
                    // ret[0] is the error code; ret[1] to ret[5] are only logged and forwarded to
                    // the stat reports.
                    results[0] = (int) ret[0];
                    Logger.log("DiffUpdate", "newPatch error " +ret[0]+" "+ret[1]+" "+ret[2]+" "+ret[3]+" "+ret[4]+" "+ret[5]+" "+info.taskId+" "+info.savedPath);
                    reportPatchStat(patchType, results[0], ret, info, oldApk, patchFile);
                }
                latch.countDown();
            }
        });
        thread.setName("diffUpdate");
        thread.start();
        try {
            // The boolean result of await is ignored, so a timeout simply falls through.
            latch.await(180000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // Interrupting only flags the worker; this call returns whatever results[0] holds at
            // this moment, and any later write is not seen.
            if (thread.isAlive()) {
                thread.interrupt();
            }
        } catch (Exception e) {
        }
        return results[0];
    }

    /**
     * The first post always runs and pushes the mutated info to the dialogs and the database. The
     * re-download is posted after it, so the main looper runs the two in that order.
     */
    private void notifyResult(final boolean success, final QHDownloadResInfo info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Services.tipDialogs.onNotifyDownloadInfo(info);
                DownloadResDB.getInstance().update(info);
            }
        });

        // A re-download is queued only on failure, with a network available, and when this version
        // is not already installed.
        if (!success && NetworkUtils.isNetworkAvailable(false) && !ApkUtils2.isSameVersionInstalled(AppContextHolder.getContext(), info.resId, info.versionCode)) {
            //重新下载
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.log("DiffUpdate", "merge fail, reDownload " + info.taskId);
                    Services.downloadController.reDownload(info.taskId);
                }
            });
        }
    }

    /**
     * The argument is the patch path. After deleting it, every directory in the same parent whose
     * path starts with parent plus "/patch_merged_" plus the base name is removed. For a base name
     * x, both patch_merged_x and patch_merged_x2 match.
     */
    private void cleanMergedFiles(String mergedApkPath) {
        FileUtils.deleteFile(mergedApkPath);
        String motherName = FileUtils.getBaseName(mergedApkPath);
        File patchFile = new File(mergedApkPath);
        String mergeDir =patchFile.getParentFile().getAbsolutePath() + "/patch_merged_" + motherName;
        File parent = patchFile.getParentFile();
        // listFiles returns null when the parent is not a readable directory, in which case only
        // the exact mergeDir delete below is attempted.
        File[] files = parent.listFiles();
        if (files != null) {
            for (File f : files) {
                if ( f.isDirectory() && f.getAbsolutePath().startsWith(mergeDir)) {
                    FileUtils.deleteDir(f.getAbsolutePath());
                }
            }
        }
        FileUtils.deleteDir(mergeDir);
    }

    /**
     * Turns the task into a plain full-APK record: it drops the whole-APK data and sets both byte
     * counters to size, so progress reads as complete. It also sets needCheckAfterDownload and
     * resType to 1. Both calls in this class pass null for updateInfo, so its branches are
     * skipped.
     */
    private void resetInfo(ApkUpdateInfo updateInfo, QHDownloadResInfo info) {
        if (updateInfo != null) {
            updateInfo.packageName = "";
            updateInfo.updateTime = 0;
            updateInfo.updateMd5 = "";
        }
        info.clearWholeApkInfo();
        info.totalBytes = info.size;
        info.currentBytes = info.totalBytes;
        Logger.log("DiffUpdate", "qhDownloadResInfo.diffSize: " + info.wholeApkSize + " qhDownloadResInfo.mResSize: " + info.size);
        if (Logger.isDebugEnabled() && updateInfo != null) {
            Logger.assertTrue(updateInfo.downloadUrl == null || updateInfo.downloadUrl.endsWith(".apk"));
        }

        info.needCheckAfterDownload = 1;
        info.resType = 1;
    }

    /**
     * Sends a fire-and-forget GET, uncached, to the stats host with the error fields and the MD5s
     * of both input files. Any exception, such as a failure reading a file, is swallowed and
     * printed only in debug builds.
     */
    private static void reportMergeFail(int type, int errorNum, String resName, int version, String oldApkPath, String patchFilePath, long[] errorInfo) {
        try {
            String om = Md5Utils.md5OfFile(new File(oldApkPath));
            String dm = Md5Utils.md5OfFile(new File(patchFilePath));
            int step = 0;
            int api = 0;
            long uc = 0, pt = 0, mt = 0;
            // With a detail array, its first six entries override errorNum and fill step, api, uc,
            // pt and mt; without one, these stay 0.
            if (errorInfo != null) {
                errorNum = (int) (errorInfo[0]);
                step = (int) (errorInfo[1]);
                api = (int) (errorInfo[2]);
                uc = errorInfo[3];
                pt = errorInfo[4];
                mt = errorInfo[5];
            }

            if (!TextUtils.isEmpty(resName)) {
                // URL encoding turns spaces into "+", and they are rewritten as %20 for the query
                // string.
                resName = Md5Utils2.urlEncode(resName).replaceAll("\\+", "%20");
            }

            String url = UrlBuilder.statsHost + "app/download_continue.htm?" + String.format("type=%d&ret=%d&step=%d&api=%d&resId=%s&ver=%s&om=%s&dm=%s&uc=%d&pt=%d&mt=%d",
                    type, errorNum, step, api, resName, version, om, dm, uc, pt, mt);
            Request<Object> request = new NoNeedResponseRequest(UrlBuilder.buildStatUrl(url));
            request.setTag("reportMergeFail");
            request.setShouldCache(false);
            VolleyHttpClient.getInstance().addToQueue(request);
        } catch (Exception e) {
            if (Logger.isDebugEnabled()) {
                e.printStackTrace();
            }
        }
    }


}
