/*
 * Uninstalls a non-privileged app, first through a silent uninstall command run via root when that
 * is allowed, otherwise through the system uninstall screen. The root path counts as done only
 * when ApkUtils2.isInstalled reports the package gone afterwards. An exception, or a package that
 * is still installed, falls through to the same fallback used when root is not tried.
 */
package com.qihoo.appstore.downloadshell.install.base.runner;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.qihoo.appstore.downloadshell.compat.root.RootSettings;
import com.qihoo.appstore.downloadshell.install.InstallManager;
import com.qihoo.appstore.rooter.RootManager;
import com.qihoo.exec.AppProcess;
import com.qihoo.utils.ApkUtils2;
import com.qihoo.utils.CommandArgs;
import com.qihoo.utils.DeviceInfo;
import com.qihoo.utils.Logger;
import com.qihoo.utils.RomChecker;
import com.qihoo.utils.ToastUtils;
import com.qihoo.utils.UiThread;

/**
 * 非特权应用卸载
 */

public class UserAppsUninstaller extends UninstallerBase {
    @Override
    public int uninstall(final Context context, PackageInfo packageInfo, Bundle extra) {
        int ret = 0;
        // Root is tried only on a ROM that RomChecker does not flag as custom, with root install
        // supported by InstallManager and allowed in RootSettings.
        boolean tryRoot = !RomChecker.isCustomRom()&& InstallManager.getInstance().isRootInstallSupported() && RootSettings.isRootAllowed();

        if (tryRoot){
            // The root process is started synchronously when it is not already running, before the
            // command is executed.
            if (!RootManager.getInstance().isRootRunning()) {
                RootManager.getInstance().startSync(context, false);
            }
            String curAppVer = CommandArgs.versionCodeArg(DeviceInfo.getCurrentVersion());
            String appVer = CommandArgs.versionCodeArg(Logger.getAppVersion());
            String logPath = CommandArgs.logFileArg(Logger.getLogFilePath());
            String silentUninstallLog = CommandArgs.logFileArg(Logger.getLogDir() + "/silentUninstall_app.txt");
            String appDataDir = CommandArgs.dataPathArg();
            String sdDir = CommandArgs.sdCardPathArg();
            // The arguments are positional and passed unchanged to the uninstall command class, so
            // their order must stay as listed.
            String[] silentUninstallCommand = new String[]{packageInfo.packageName , "true", appVer, logPath, silentUninstallLog, appDataDir,sdDir,curAppVer};

            try {
                final String appLabel = context.getApplicationContext().getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();
                // The exec result is only logged; success is decided by the installed check that
                // follows.
                Logger.debug("UserAppsUninstaller", "exec re:" + AppProcess.exec("com.qihoo.appstore.rootcommand.uninstall.SilentlyUnInstallCommand", silentUninstallCommand, 90 * 1000));

                if (!ApkUtils2.isInstalled(context, packageInfo.packageName)){
                    UiThread.handler.post(new Runnable() {
                        public void run() {
                            ToastUtils.showToast(context, appLabel  + "卸载成功！");
                        }
                    });
                    return ret;
                }
            } catch (Exception e) {
                Logger.logException("UserAppsUninstaller", "exec&parse e:", e);
            }
        }

        // With onlySilentyUninstall set in extra, a failed silent attempt returns 2 and shows no
        // UI; otherwise the interactive uninstall starts and 1 is returned.
        if (extra != null && extra.getBoolean("onlySilentyUninstall", false)) {
            ret = 2;
        } else {
            ApkUtils2.startUninstall(context, packageInfo.packageName);
            ret = 1;
        }
        return ret;
    }

}
