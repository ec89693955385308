/*
 * Removes an app using root. uninstall is the entry point: it stores the context and package in
 * inherited fields that the private helpers read. The result is -100 unless root is supported and
 * the rooter responds. Otherwise the APK, and any odex, is backed up with signature records before
 * RootShell.removeApp runs. For an updated system app, pm uninstall runs first, and the copy still
 * installed afterwards is looked up again and backed up. The result is 3 on success or a negative
 * code naming the failed step, and the backup files are deleted if removal fails.
 */
package com.qihoo.appstore.downloadshell.install.base.runner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.qihoo.appstore.rooter.RootManager;
import com.qihoo.appstore.rooter.RooterProxy;
import com.qihoo.appstore.downloadshell.compat.root.RootShell;
import com.qihoo.utils.FileUtils;
import com.qihoo.utils.Md5Utils;

import java.io.File;

public class RootInstaller extends UninstallerBase {

    @Override
    public int uninstall(Context context, PackageInfo packageInfo, Bundle extras) {
        // These fields must be set before installWithRoot runs, because the helpers read them
        // instead of taking parameters.
        this.packageInfo = packageInfo;
        this.context = context;

        return installWithRoot();
    }

    /**
     * <b>功能描述：</b>root权限卸载普通程序和系统程序<br>
     *
     * @return 卸载结果
     */
    private int installWithRoot() {
        int ret = -100;
        if (RootManager.getInstance().isSupportRoot() && RooterProxy.ping()) {
            try {
                // An exception thrown anywhere during backup or removal becomes -107 instead of
                // reaching the task.
                ret = installRooted(packageInfo.applicationInfo);
            } catch (Exception e) {
                ret = -107;
            }
        } else {
            ret = -100;
        }

        return ret;
    }

    /**
     * <b>功能描述：</b>系统应用卸载恢复（提供卸载功能）<br>
     *
     * @param applicationInfo 应用信息
     * @return 结果码
     */
    private int installRooted(ApplicationInfo applicationInfo) {
        int ret;
        // For an updated system app, pm uninstall runs first. If it fails, the result is -101.
        if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            if (canUninstall(applicationInfo.packageName)) {
                ret = -102;
                try {
                    // Re-read after pm uninstall, so the backup uses the sourceDir of the copy
                    // that is still installed. NameNotFoundException returns -102.
                    ApplicationInfo original = context.getPackageManager().getApplicationInfo(applicationInfo.packageName, 0);
                    if (null != original) {
                        applicationInfo = original;
                    } else {
                        return -103;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    return ret;
                }

                boolean isOriginBack = backupApk(applicationInfo);
                if (!isOriginBack) {
                    return -104;
                }
                return restoreAfterInstall(isOriginBack, applicationInfo) ? 3 : -106;
            } else {
                return -101;
            }
        }

        // Apps without the updated-system flag come straight here. A failed backup gives -105 on
        // this path, against -104 in the branch above.
        boolean isOriginBack = backupApk(applicationInfo);
        if (!isOriginBack) {
            return -105;
        }
        return restoreAfterInstall(isOriginBack, applicationInfo) ? 3 : -106;
    }

    private boolean canUninstall(String packageName) {
        return runPmUninstall(packageName);
    }

    private boolean runPmUninstall(String packageName) {
        String ret = RootShell.execRoot("pm", new String[]{"uninstall", packageName});
        return RootShell.isSuccess(ret);
    }


    /**
     * <b>功能描述：</b>备份apk及其签名<br>
     *
     * @param applicationInfo 应用信息
     * @return true成功false失败
     */
    private boolean backupApk(ApplicationInfo applicationInfo) {
        boolean result = true;
        String apkPath = applicationInfo.sourceDir;
        String backupPath = RootShell.getBackupDir();
        String backupApkPath = backupPath + new File(apkPath).getName();

        File test = new File(backupApkPath);
        // The mkdirs result is not checked, so a missing directory shows up later as a failed
        // copy.
        if (!test.getParentFile().exists()) {
            test.getParentFile().mkdirs();
        }

        // 将apk备份为3bk文件
        backupApkPath = backupApkPath.replace(".apk", ".3bk");
        String resultPath = FileUtils.copyFile(apkPath, backupApkPath);
        if (resultPath == null) {
            return false;
        }
        String sign = RootShell
                .getApkSignatureHash(context,
                        applicationInfo.packageName, backupApkPath);
        RootShell.saveSuBackup(applicationInfo.packageName, sign, context);

        // 将odex备份为3bex文件
        String odexPath = apkPath.replace(".apk", ".odex");
        File odexFile = new File(odexPath);
        if (odexFile.exists()) {
            String backupOdexPath = RootShell.getBackupDir()
                    + new File(odexPath).getName();
            backupOdexPath = backupOdexPath.replace(".odex", ".3bex");
            resultPath = FileUtils.copyFile(odexPath, backupOdexPath);
            if (resultPath == null) {
                return false;
            }
            sign = Md5Utils.getFileMd5(new File(backupOdexPath));
            RootShell.saveSuBackup(applicationInfo.packageName + "_odex", sign, context);
        }

        return result;
    }

    /**
     * <b>功能描述：</b>移除应用，失败时清理备份<br>
     *
     * @param isOriginBack    备份结果
     * @param applicationInfo 应用信息
     * @return true成功false失败
     */
    private boolean restoreAfterInstall(boolean isOriginBack, ApplicationInfo applicationInfo) {
        // The removal result is the method's result. The backup is kept only when removal
        // succeeds.
        boolean ret = RootShell.removeApp(context, applicationInfo.packageName, "");

        if (isOriginBack && !ret) {
            cleanupBackup(applicationInfo);
        }
        return ret;
    }


    /**
     * <b>功能描述：</b>移除根卸载的应用备份目录<br>
     *
     * @param applicationInfo 应用信息
     */
    private void cleanupBackup(ApplicationInfo applicationInfo) {
        // Rebuilds the same .3bk and .3bex names that backupApk produced from sourceDir and
        // deletes whichever exist. A null sourceDir skips cleanup.
        String apkPath = applicationInfo.sourceDir;
        if (apkPath != null) {
            File f = null;
            String backupPath = RootShell.getBackupDir()
                    + new File(apkPath).getName();
            backupPath = backupPath.replace(".apk", ".3bk");
            f = new File(backupPath);
            if (f != null && f.exists()) {
                f.delete();
            }

            f = new File(backupPath.replace(".3bk", ".3bex"));
            if (f != null && f.exists()) {
                f.delete();
            }
        }
    }
}
