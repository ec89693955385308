/*
 * Answers every Condition2 check with 1, whatever the task, list, flags or processor given.
 * checkByFlags reads the task's gift and source type and stores the result in resultHolder, but
 * neither read changes the value returned.
 */
package com.qihoo.appstore.downloadshell.compat.download;

import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadservice.ConditionDispatcher;
import com.qihoo.downloadservice.InfoProcessor;

import java.util.List;

public class DownloadCallback implements ConditionDispatcher.Condition2 {

    String tag = "";
    final int[] resultHolder = new int[1];

    @Override
    public int checkByFlags(QHDownloadResInfo qhDownloadResInfo, Boolean[] flags) {
        qhDownloadResInfo.getGiftType();
        int sourceType = qhDownloadResInfo.sourceType;
        resultHolder[0] = 1;
        return resultHolder[0];
    }

    @Override
    public int checkByProcessor(QHDownloadResInfo qhDownloadResInfo, InfoProcessor processor) {
        return 1;
    }

    @Override
    public int checkAllByFlags(List<QHDownloadResInfo> list, Boolean[] flags) {
        return 1;
    }
}
