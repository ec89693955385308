/*
 * Reports a failed package install to statistics. handleInstallError looks the task up by package
 * name and version code on the main thread. If the task is found, it sends the task and error code
 * to this IntentService. On its worker thread the service re-checks the saved APK, may replace the
 * error code with a more specific one, and reports through StatHelper.
 */
package com.qihoo.appstore.downloadshell.install;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.qihoo.appstore.downloadshell.DownloadShellInitializer;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.ApkUtils2;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.Md5Utils;
import com.qihoo.utils.RandomUtils;
import com.qihoo.utils.StorageUtils;
import com.qihoo.utils.crash.CrashReporter;
import com.qihoo.utils.thread.ThreadUtils;

import java.io.File;

/**
 * dataHandler intent service， 这个服务用来处理安装异常的统计上报,传入返回码
 */
public class HandleNormalInstallErrorIntentService extends IntentService {
    private static final String EXTRA_DOWNLOADINFO = "EXTRA_DOWNLOADINFO";
    private static final String EXTRA_ERRORCODE = "EXTRA_ERRORCODE";
    /**
     * The intent built in handleInstallError is limited to this app's own package with setPackage.
     */
    public static String normalInstallErrorAction = "com.qihoo.appstore.ACTION_NORMAL_INSTALL_ERROR";

    public HandleNormalInstallErrorIntentService() {
        super("HandleNormalInstallErrorIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action.equals(normalInstallErrorAction)) {
                // 100 is used when the caller supplied no error code extra.
                int errorCode = intent.getIntExtra(EXTRA_ERRORCODE, 100);
                QHDownloadResInfo qhDownloadResInfo = intent.getParcelableExtra(EXTRA_DOWNLOADINFO);
                if(qhDownloadResInfo != null){
                    // An empty savedPath throws only in debug builds; otherwise nothing is
                    // reported for that task.
                    if(TextUtils.isEmpty(qhDownloadResInfo.savedPath)) {
                        if (Logger.isDebug()) {
                            throw new AndroidRuntimeException("HandleNormalInstallErrorIntentService onHandleIntent savePath is Empty");
                        }
                    } else {
                        // Override precedence is 103 for a missing file, 102 when no MD5 could be
                        // read, and 101 for an MD5 mismatch. Example: the file exists and its MD5
                        // is readable, but no MD5 is recorded; the caller's code is kept, since
                        // 101 needs a recorded MD5.
                        String apkMd5 = Md5Utils.getFileMd5(qhDownloadResInfo.savedPath);
                        String signature = ApkUtils2.getApkSignature(qhDownloadResInfo.savedPath);
                        if (!new File(qhDownloadResInfo.savedPath).exists()) {
                            errorCode = 103;
                        } else if (TextUtils.isEmpty(apkMd5)) {
                            errorCode = 102;
                        } else if (!TextUtils.isEmpty(qhDownloadResInfo.md5) && !qhDownloadResInfo.md5.equalsIgnoreCase(apkMd5)) {
                            //安装包md5与记录的md5不一致，算是md5check问题
                            errorCode = 101;
                        }

                    // Both the recorded and the computed MD5 are sent, along with the APK
                    // signature, whichever error code was chosen.
                    StatHelper.reportNormalInstallFailed(qhDownloadResInfo.resId, qhDownloadResInfo.versionCode, errorCode, qhDownloadResInfo.downloadFrom,
                                qhDownloadResInfo.md5, apkMd5, qhDownloadResInfo.statExtra, signature);
                        Logger.debug("HandleNormalInstallErrorIntentService", "handle:" + errorCode);
                    }
                }
            }
        }
    }


    /**
     * Entry point for callers, for example NormalInstallTransferActivity with codes 103 and 104 or
     * an installer result code. Nothing happens when no task matches packageName and versionCode.
     */
    public static void handleInstallError(final Context context, final String packageName,
                                          final String versionCode, int errorCode) {
        // The lookup runs on the main thread, and null is the fallback value.
        final QHDownloadResInfo qhDownloadResInfo = ThreadUtils
                .getOnMainThread(new ThreadUtils.GetValue<QHDownloadResInfo>() {
                    @Override
                    public QHDownloadResInfo getValue() {
                        return DownloadShellInitializer.serviceConfig.findByIdAndUrl(packageName,
                                versionCode);
                    }
                }, null);

        if (null != qhDownloadResInfo) {
            // In debug builds the APK is copied to external storage on a pool thread. A random
            // number below 1000 in the name keeps repeated failures from overwriting each other.
            if (Logger.isDebug()) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.copyFile(qhDownloadResInfo.savedPath,
                                StorageUtils.getExternalDir() + File.separator + "HuajiaoAnswer/failxx_" + qhDownloadResInfo.resId + "_" + RandomUtils.nextRandomInt(1000) + ".apk");
                    }
                });
            }

            Intent pushIntent = new Intent(normalInstallErrorAction);
            pushIntent.setPackage(context.getPackageName());
            pushIntent.putExtra(EXTRA_DOWNLOADINFO, qhDownloadResInfo);
            pushIntent.putExtra(EXTRA_ERRORCODE, errorCode);
            // A RuntimeException from startService is sent to the crash reporter with the intent's
            // URI instead of being thrown.
            try {
                context.startService(pushIntent);
            } catch (RuntimeException e) {
                String msg = String.format("HandleNormalInstallErrorIntentService handle:%s", pushIntent.toUri(Intent.URI_ALLOW_UNSAFE));
                CrashReporter.getInstance().report(e, msg);
            }
        }

    }

}
