/*
 * Every check here ignores its arguments and returns the same code, 101, for all four checker
 * methods. It never reads the info, never touches the task and never writes cleanAtFinally, so it
 * adds no behaviour to the check chain.
 */
package com.qihoo.appstore.downloadshell.checker;

import com.qihoo.appstore.downloadshell.install.base.task.InstallMissionTask;
import com.qihoo.appstore.downloadshell.install.InstallCheckChain.InstallChecker;
import com.qihoo.download.base.QHDownloadResInfo;

public class DefaultInstallChecker implements InstallChecker {
    @Override
    public int checkWithResult(QHDownloadResInfo info, InstallMissionTask task, Boolean[] cleanAtFinally) {
        return 101;
    }

    @Override
    public int checkWithFlag(QHDownloadResInfo info, Boolean[] cleanAtFinally) {
        return 101;
    }

    @Override
    public int checkBackground(QHDownloadResInfo info, Boolean[] cleanAtFinally) {
        return 101;
    }

    @Override
    public int checkInfo(QHDownloadResInfo info) {
        return 101;
    }
}
