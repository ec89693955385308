package com.qihoo.appstore.downloadshell.compat.installsecurity;

import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadservice.ConditionDispatcher;
import com.qihoo.downloadservice.InfoProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Install security: the packages whose traffic the local VPN routes while the system installer
 * runs. As a download condition it never holds a download back.
 */
public class CloudIntentWrapper implements ConditionDispatcher.Condition2 {
    private static final CloudIntentWrapper instance = new CloudIntentWrapper();

    private final ArrayList<String> packageList = new ArrayList<String>();

    public static CloudIntentWrapper getInstance() {
        return instance;
    }

    public ArrayList<String> getPackageList() {
        return new ArrayList<String>(packageList);
    }

    public boolean hasPackageList() {
        return !packageList.isEmpty();
    }

    @Override
    public int checkByProcessor(QHDownloadResInfo task, InfoProcessor processor) {
        return 1;
    }

    @Override
    public int checkByFlags(QHDownloadResInfo task, Boolean[] needLocalApk) {
        return 1;
    }

    @Override
    public int checkAllByFlags(List<QHDownloadResInfo> tasks, Boolean[] needLocalApk) {
        return 1;
    }
}
