/*
 * Install-chain checker that stops an install when its file is missing or its signature differs
 * from the installed copy. checkWithResult rejects an empty saved path and asks for the APK's
 * resources to be released. checkWithFlag compares the expected signature MD5 with those ApkUtils2
 * returns for resId. On a mismatch it shows a toast, flags the cancel for reporting, and sends
 * stat and failure reports. 102 marks a rejection and 101 a pass.
 */
package com.qihoo.appstore.downloadshell.signature;

import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.appstore.downloadshell.install.InstallCheckChain.InstallChecker;
import com.qihoo.appstore.downloadshell.install.base.task.InstallMissionTask;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.appstore.utils.ApplicationConfig;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.ApkUtils2;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.Logger;

import java.util.List;

public class SignatureChecker implements InstallChecker {
    private static final SignatureChecker instance = new SignatureChecker();

    public static SignatureChecker getInstance() {
        return instance;
    }

    @Override
    public int checkInfo(QHDownloadResInfo info) {
        return 0;
    }

    @Override
    public int checkWithResult(QHDownloadResInfo info, InstallMissionTask task, Boolean[] needApkReleaseResource) {
        if (TextUtils.isEmpty(info.savedPath)) {
            // The caller reads the flag through the one-element array, so index 0 must exist.
            needApkReleaseResource[0] = true;
            Logger.debug("ApkInstallCheck", "save path is enpty:" + info.resId + "," + info.versionCode);
            return 102;
        }
        return 101;
    }

    @Override
    public int checkWithFlag(QHDownloadResInfo info, Boolean[] needReportCancelAction) {
        // No expected signature, or no signatures found for resId, skips the comparison and passes
        // with 101.
        if (!TextUtils.isEmpty(info.signMd5)) {
            List<String> sigList = ApkUtils2.getSignatures(info.resId);
            if (sigList != null && sigList.size() > 0) {
                boolean sameSignature = false;
                for (String sigMd5 : sigList) {
                    Logger.debug("ApkInstallCheck", "signatureMd5:" + sigMd5);
                    // Any one of the found signatures matching, ignoring case, is enough to pass.
                    if (sigMd5.equalsIgnoreCase(info.signMd5)) {
                        //签名一致
                        sameSignature = true;
                        break;
                    }
                }

                if (!sameSignature) {
                    String name = info.resName;
                    String pName = info.resId;
                    Toast.makeText(AppContextHolder.getContext(), "您原有应用版本与新版本签名不一致，需要卸载后才能安装", Toast.LENGTH_SHORT).show();
                    // The cancel-report flag and the 6001 failure report are set before returning
                    // 102.
                    needReportCancelAction[0] = true;
                    reportSignatureDiff(info.resId, info.signMd5, sigList);
                    InstallMissionTask.failureReporter.report(6001);
                    return 102;
                }
            }
        }
        return 101;
    }

    @Override
    public int checkBackground(QHDownloadResInfo info, Boolean[] needApkReleaseResource) {
        return 0;
    }

    private void reportSignatureDiff(String pName, String localSigMD5, List<String> apkSigMD5InfoList) {
        int signNum = 0;
        // At most key_stat_sign_count signatures (default 3) are joined with "|", but signNum
        // reports the full count. With five signatures a to e and the default, infoList is "a|b|c"
        // and signNum is 5; with two, it is "a|b".
        int statSignNum = ApplicationConfig.getInstance().getInt("key_stat_sign_count", 3);
        String infoList = "";
        if (apkSigMD5InfoList != null && apkSigMD5InfoList.size() > 0) {
            signNum = apkSigMD5InfoList.size();
            for (int i = 0; i < signNum && i < statSignNum; i++) {
                infoList = infoList + apkSigMD5InfoList.get(i);
                if (i != signNum - 1 && i != statSignNum - 1) {
                    infoList = infoList + "|";
                }
            }
        }
        StatHelper.onEvent("signaturediff", pName, localSigMD5, "" + signNum, infoList);
    }
}
