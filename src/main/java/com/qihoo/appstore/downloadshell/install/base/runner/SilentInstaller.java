/*
 * Installs an APK without user interaction. It runs a root command class in a separate process
 * and, if that does not report 1, falls back to pm install through RooterProxy. install is
 * synchronized, so a single instance runs one silent install at a time. buildParams picks the
 * location flag, the CommandArgs helpers format the other command arguments, and parseInstallCode
 * reads the numeric code from the command output. Whatever the code, the installed-version check
 * decides whether failure stats are sent, and the code is returned with 1 meaning success.
 */
package com.qihoo.appstore.downloadshell.install.base.runner;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.qihoo.appstore.downloadshell.apkinfo.LocalApkMgr;
import com.qihoo.appstore.downloadshell.install.InstallManager;
import com.qihoo.appstore.downloadshell.install.base.task.InstallArgs;
import com.qihoo.appstore.rooter.RooterProxy;
import com.qihoo.appstore.stat.InstallStatHelper;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.exec.AppProcess;
import com.qihoo.utils.ApkUtils2;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.CommandArgs;
import com.qihoo.utils.DeviceInfo;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.Logger;
import com.qihoo.utils.Md5Utils;

import java.io.File;

/**
 * 静默安装
 */
public class SilentInstaller implements Installer {

    @Override
    public synchronized int install(Context context, QHDownloadResInfo resInfo) {
        StatHelper.reportSilentInstallBegin(resInfo.getResPackageName(), resInfo.versionCode);
        Bundle installParams = buildParams(context, resInfo);
        String installToParam = installParams.getString("installToParam");

        String AndroidVersionCodeArg = CommandArgs.versionCodeArg(DeviceInfo.getRomVersion());
        String isDebugParamArg = CommandArgs.outputArg(installParams.getBoolean("isdebug", false));
        String isPrintLog = CommandArgs.logArg(installParams.getBoolean("isdebug", false));
        String logArg = CommandArgs.logFileArg(Logger.getLogDir() + "/SilentlyInstaller_app.txt");
        String dataPathStr = CommandArgs.dataPathArg();
        String sdCardPathStr = CommandArgs.sdCardPathArg();
        // Tells the command whether this is a reinstall, judged by LocalApkMgr for the package
        // name.
        String packageInstalled = CommandArgs.reinstallArg(LocalApkMgr.getInstance().isPackageInstalled(AppContextHolder.getContext(), resInfo.getResPackageName()));
        String installMode = "" + InstallArgs.resolveInstallFlag(context, resInfo);

        // 执行安装
        String[] cmdArgs = new String[]{resInfo.getResPackageName(), resInfo.savedPath, installToParam,
                isDebugParamArg, isPrintLog, logArg, dataPathStr, sdCardPathStr, packageInstalled, AndroidVersionCodeArg, installMode};
        int code;
        String execResult = "";
        try {
            // cmdArgs is passed positionally to the command class. An exception yields -1001, and
            // its message is kept for the failure stats.
            execResult = AppProcess.exec("com.qihoo.appstore.rootcommand.install.SilentlyInstallCommand", cmdArgs, 90000);
            code = parseInstallCode(execResult);
        } catch (Exception e) {
            Logger.error("SilentlyInstaller", "exec&parse e:", e);
            code = -1001;
            execResult = "exec error:" + e.getMessage();
        }

        // The pm fallback runs only while InstallManager marks pm install as supported. A failed
        // attempt clears the flag, so later calls skip this fallback while it stays false.
        if (code != 1 && InstallManager.getInstance().isPmInstallSupported()) {
            execResult = runPmInstall(installToParam, resInfo.savedPath);
            int pmResult = parsePmResult(execResult);
            // 对于pm本身已经安装了目录的，直接成功
            if (pmResult == 1 || ApkUtils2.isInstalledVersion(context, resInfo.getResPackageName(), resInfo.versionCode)) {
                code = 1;
                InstallManager.getInstance().setPmInstallSupported(true);
            } else {
                InstallManager.getInstance().setPmInstallSupported(false);
            }
        }

        // Failure stats are decided by the installed version, not by code. A failing code with the
        // version present reports nothing, and code 1 with the version absent still reports.
        if (!ApkUtils2.isInstalledVersion(context, resInfo.getResPackageName(), resInfo.versionCode)) {
            String md5 = Md5Utils.getFileMd5(new File(resInfo.savedPath));
            String sign = ApkUtils2.getApkSignature(resInfo.savedPath);
            StatHelper.reportInstallFail(code, execResult, resInfo.resId, resInfo.resName, resInfo.versionCode, md5, sign, resInfo.installSource, FileUtils.isExternalStorage(resInfo.savedPath) ? 1 : 0, ApkUtils2.isSignedApk(resInfo.savedPath) ? 1 : 0, resInfo.statTag);
            InstallStatHelper.onEvent(context, "para1",
                    String.format("&type=silentend&pkg=%s&installResult=%s&ipf=0&fup=%s", resInfo.getResPackageName(), code, resInfo.updateType == 1 ? 1 : 0));
        }

        Logger.info("SilentlyInstaller", String.format("installer install:%s", code));
        return code;
    }

    /**
     * installToParam is -r when the app is already installed. Otherwise it is the InstallArgs
     * location, or -f when that is empty. The nospace flag is stored only when InstallArgs returns
     * one.
     */
    private Bundle buildParams(Context context, QHDownloadResInfo resInfo) {
        Bundle bundle = new Bundle();
        Pair<String, Boolean> installParam = InstallArgs.resolveInstallParam(context, resInfo);
        if (ApkUtils2.isAppInstalled(context, resInfo.getResPackageName()))
            bundle.putString("installToParam", "-r");
        else if (TextUtils.isEmpty(installParam.first))
            bundle.putString("installToParam", "-f");
        else
            bundle.putString("installToParam", installParam.first);

        if (installParam.second != null) {
            bundle.putBoolean("nospace", installParam.second);
        }
        bundle.putBoolean("isdebug", Logger.isDebug());
        return bundle;
    }

    /**
     * <b>功能描述：</b>解析静默安装的返回码<br>
     * @param execResult 执行结果
     * @return 返回码
     */
    private int parseInstallCode(String execResult) {
        // Collects digits and minus signs after the first "install b:" marker, up to the next
        // colon. For example, "install b:-3:detail" yields -3, and other characters are skipped
        // without stopping the scan. Without the marker, indexOf returns -1 and the scan starts at
        // index 9. Empty or unparsable output leaves -1988.
        int ret = -1988;

        Logger.info("SilentlyInstaller", execResult);
        Logger.info("SilentlyInstaller", "exec result:" + execResult);
        if (!TextUtils.isEmpty(execResult)) {

            int middle = execResult.indexOf("install b:");
            StringBuilder codeStr = new StringBuilder();
            for (int i = middle + "install b:".length(); i < execResult.length(); i++) {
                char c = execResult.charAt(i);
                if (Character.isDigit(c) || c == '-')
                    codeStr.append(c);
                if (c == ':')
                    break;

            }

            try {
                ret = Integer.parseInt(codeStr.toString());
            } catch (Exception e) {
                Logger.error("SilentlyInstaller", "parseInstallCode :", e);
            }
        }

        return ret;
    }

    /**
     * Runs pm install with the location flag and the APK path through RooterProxy. The flag is
     * passed in as the first parameter, and the output bytes are decoded with the default charset.
     */
    private String runPmInstall(String packageName, String apkPath) {
        String execRet = "";
        Logger.info("SilentlyInstaller", String.format("pm install %s %s", packageName, apkPath));
        byte[] result = RooterProxy.exec("pm", new String[]{"install", packageName, apkPath}, new String[0], 90000);

        execRet = new String(result);
        return execRet;
    }

    /**
     * Output containing "success" in any letter case gives 1. Anything else, including empty
     * output, gives -429.
     */
    private int parsePmResult(String execResult) {

        int ret = -429;
        Logger.info("SilentlyInstaller", execResult);
        if (!TextUtils.isEmpty(execResult)) {
            execResult = execResult.toLowerCase();
            if (execResult.contains("success"))
                ret = 1;
            Logger.info("SilentlyInstaller", "pm install result:" + execResult);
        }

        return ret;
    }
}
