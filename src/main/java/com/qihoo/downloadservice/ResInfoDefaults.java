/*
 * Replaces -1, treated as unset, with defaults on several task fields in place, and always forces
 * onlySilentInstall to 0. The isValidApk check runs last, so it zeroes needCheckAfterDownload even
 * when that field was explicitly 1.
 */
package com.qihoo.downloadservice;

import com.qihoo.download.base.QHDownloadResInfo;

public class ResInfoDefaults implements InfoProcessor {
    @Override
    public void applyDefaults(QHDownloadResInfo task) {

        if (task.onlyToDataDir == -1) {
            task.onlyToDataDir = 0;
        }

        if (task.autoInstall == -1) {
            task.autoInstall = 1;
        }

        task.onlySilentInstall = 0;

        if (task.needVerify == -1) {
            task.needVerify = 0;
        }

        if (task.needCheckAfterDownload == -1) {
            task.needCheckAfterDownload = 1;
        }

        if (task.isUpdateSilentTask == -1) {
            task.isUpdateSilentTask = 0;
        }

        if (task.isValidApk()) {
            task.needCheckAfterDownload = 0;
        }
    }
}
