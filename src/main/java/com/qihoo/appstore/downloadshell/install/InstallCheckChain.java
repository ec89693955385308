/*
 * Runs the registered InstallChecker objects in order on one shared instance. Each of the four
 * check methods asks the checkers in turn and returns 102 at the first checker that returns 102.
 * If none does, or none is registered, it returns 101.
 */
package com.qihoo.appstore.downloadshell.install;

import com.qihoo.appstore.downloadshell.install.base.task.InstallMissionTask;
import com.qihoo.download.base.QHDownloadResInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 责任链模型
 * Download Shell包内
 */
public class InstallCheckChain {
    public interface InstallChecker {
        public int checkWithResult(final QHDownloadResInfo info, InstallMissionTask task, Boolean[] outIsAutoInstall);
        public int checkWithFlag(final QHDownloadResInfo info, Boolean[] outIsAutoInstall);
        public int checkBackground(QHDownloadResInfo info, Boolean[] outIsAutoInstall);
        public int checkInfo(final QHDownloadResInfo info);
    }

    /**
     * Call order is the order of addChecker calls; a checker added twice is asked twice.
     */
    private List<InstallChecker> mCheckers = new ArrayList<InstallChecker>();

    private static InstallCheckChain mInstance = new InstallCheckChain();

    public static InstallCheckChain getInstance() {
        return mInstance;
    }

    public void addChecker(InstallChecker checker) {
        mCheckers.add(checker);
    }

    /**
     * Unlike checkWithFlag and checkBackground, this does not reset outIsAutoInstall, so the
     * caller's starting value stays unless a checker writes it.
     */
    public int checkWithResult(final QHDownloadResInfo info, InstallMissionTask task, Boolean[] outIsAutoInstall) {
        for (InstallChecker aChecker : mCheckers) {
            int result = aChecker.checkWithResult(info, task, outIsAutoInstall);
            if (result == 102) {
                return result;
            }
        }
        return 101;
    }

    public int checkWithFlag(final QHDownloadResInfo info, Boolean[] outIsAutoInstall) {
        // Reset to false before the chain runs, so the array needs at least one slot. Checkers
        // after a 102 never run and so cannot change the flag.
        outIsAutoInstall[0] = false;
        for (InstallChecker aChecker : mCheckers) {
            int result = aChecker.checkWithFlag(info, outIsAutoInstall);
            if (result == 102) {
                return result;
            }
        }
        return 101;
    }

    public int checkBackground(QHDownloadResInfo info, Boolean[] outIsAutoInstall) {
        outIsAutoInstall[0] = false;
        for (InstallChecker aChecker : mCheckers) {
            int result = aChecker.checkBackground(info, outIsAutoInstall);
            if (result == 102) {
                return result;
            }
        }
        return 101;
    }

    public int checkInfo(final QHDownloadResInfo info) {
        for (InstallChecker aChecker : mCheckers) {
            int result = aChecker.checkInfo(info);
            if (result == 102) {
                return result;
            }
        }
        return 101;
    }
}
