/*
 * A priority task that uninstalls one package. run picks a strategy, calls uninstall with the
 * stored context, package and extras, and passes the result code to notifyProgress. System apps go
 * to RootInstaller. Other apps go to SystemicUninstaller when RomChecker.is360Rom holds and
 * DELETE_PACKAGES is granted, and to UserAppsUninstaller otherwise.
 */
package com.qihoo.appstore.downloadshell.install.base.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.qihoo.appstore.downloadshell.install.base.runner.RootInstaller;
import com.qihoo.appstore.downloadshell.install.base.runner.SystemInstaller;
import com.qihoo.appstore.downloadshell.install.base.runner.SystemicUninstaller;
import com.qihoo.appstore.downloadshell.install.base.runner.UninstallerBase;
import com.qihoo.appstore.downloadshell.install.base.runner.UserAppsUninstaller;
import com.qihoo.appstore.task.PriorityTask;
import com.qihoo.utils.ApkUtils2;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.RomChecker;

public class InstallTask extends PriorityTask {
    protected Context context2;
    protected PackageInfo packageInfo;
    /**
     * Assigned only in run, so it is null until the task has run.
     */
    public UninstallerBase installer;
    private Bundle extras;

    public InstallTask(Context context, PackageInfo packageInfo, Bundle extras) {
        super(2);
        this.context2 = context;
        this.packageInfo = packageInfo;
        taskId = 1;
        this.extras = extras;
    }

    @Override
    public void run() {
        if (ApkUtils2.isSystemApp(packageInfo.applicationInfo))
            installer = new RootInstaller();
        else {
            if (RomChecker.is360Rom() && SystemInstaller.hasDeletePermission(AppContextHolder.getContext()))
                installer = new SystemicUninstaller();
            else
                installer = new UserAppsUninstaller();
        }

        int uninstallResult = installer.uninstall(context2, packageInfo, extras);
        notifyProgress(packageInfo, uninstallResult);
    }


    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o != null && packageInfo != null) {
            if (o instanceof InstallTask) {
                InstallTask task = (InstallTask)o;
                if (task.packageInfo != null) {
                    if (packageInfo.packageName.equals(task.packageInfo.packageName)) {
                        ret = true;
                    }
                }
            } else {
                ret = super.equals(o);
            }
        }
        
        return ret;
    }
}
