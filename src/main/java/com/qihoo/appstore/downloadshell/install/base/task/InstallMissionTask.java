package com.qihoo.appstore.downloadshell.install.base.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.appstore.downloadshell.install.InstallCheckChain;
import com.qihoo.appstore.downloadshell.install.InstallManager;
import com.qihoo.appstore.downloadshell.install.base.runner.Installer;
import com.qihoo.appstore.downloadshell.install.base.runner.NormalTransferInstaller;
import com.qihoo.appstore.downloadshell.install.base.runner.SilentInstaller;
import com.qihoo.appstore.downloadshell.install.base.runner.SystemInstaller;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.appstore.task.PriorityTask;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.productdatainfo.install.InstallFlagHelper;
import com.qihoo.utils.Logger;
import com.qihoo.utils.thread.ThreadUtils;

/**
 * Task that installs one downloaded APK, at priority 1 with task id 0. It runs the check chain's
 * flag and background checks, then picks the installer: the system installer with the install
 * permission, the silent root installer when root is allowed and supported (or when only a
 * silent install is allowed), and the user-facing installer otherwise.
 */
public class InstallMissionTask extends PriorityTask {

    /**
     * Reports why a check stopped an install (6001 signature, 6002/6003 diff merge).
     */
    public static final Reporter failureReporter = new Reporter();

    protected QHDownloadResInfo info;

    /**
     * InstallFlagHelper bits: root allowed, silent only.
     */
    public int flag;

    /**
     * Whether the checks let this APK be installed without the user seeing it.
     */
    public boolean allowed = true;

    public InstallMissionTask(Context context, QHDownloadResInfo info) {
        super(1);
        this.context = context;
        this.info = info;
        taskId = 0;
    }

    @Override
    public void run() {
        final Boolean[] flags = new Boolean[]{true};
        int result = checkWithFlagOnMainThread(flags);
        // 102 without a refusal flag means a checker has work to do first (the diff merge).
        if (result == 102 && !flags[0]) {
            InstallCheckChain.getInstance().checkBackground(info, flags);
            if (flags[0] || TextUtils.isEmpty(info.savedPath)) {
                notifyProgress(info, 102);
                return;
            }
            result = checkWithFlagOnMainThread(flags);
        }
        if (result == 102) {
            notifyProgress(info, 102);
            return;
        }

        boolean silentOnly = (flag & InstallFlagHelper.FLAG_SILENT_ONLY) != 0;
        boolean rootAllowed = (flag & InstallFlagHelper.FLAG_ROOT_ALLOWED) != 0;
        Installer installer = null;
        if (allowed && SystemInstaller.hasInstallPermission(context)) {
            installer = new SystemInstaller();
        } else if (allowed && (silentOnly || (rootAllowed && InstallManager.getInstance().isRootInstallSupported()))) {
            installer = new SilentInstaller();
        }
        int code = -1;
        if (installer != null) {
            code = installer.install(context, info);
            Logger.log("InstallMission", "InstallMissionTask " + installer.getClass().getSimpleName() + " " + code + " " + info);
            if (code == 1) {
                notifyProgress(info, 206);
                return;
            }
        }
        if (silentOnly) {
            notifyProgress(info, code < 0 ? code : -code);
            return;
        }
        new NormalTransferInstaller().install(context, info);
    }

    /**
     * The flag checks may toast, which needs the main thread. A check that does not finish there
     * stops the install (102 with the refusal flag still set).
     */
    private int checkWithFlagOnMainThread(final Boolean[] flags) {
        flags[0] = true;
        return ThreadUtils.getOnMainThread(new ThreadUtils.GetValue<Integer>() {
            @Override
            public Integer getValue() {
                return InstallCheckChain.getInstance().checkWithFlag(info, flags);
            }
        }, 102);
    }

    /**
     * Two tasks are equal when they install the same download task.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof InstallMissionTask) {
            InstallMissionTask task = (InstallMissionTask) o;
            return info != null && task.info != null && TextUtils.equals(info.taskId, task.info.taskId)
                    && TextUtils.equals(info.savedPath, task.info.savedPath);
        }
        return false;
    }

    public static class Reporter {
        public void report(int code) {
            StatHelper.onEvent("install_check", "fail", String.valueOf(code));
        }
    }
}
