/*
 * Stand-in for the 360 push SDK (dispatch result for one network: the push server addresses, with retry count and age), with the members the app's PushConfigLoader calls.
 */
package com.qihoo.pushsdk.config;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class PushConfigGroup {
    /** How long a dispatch result is used, in ms of elapsedRealtime. */
    private static final long EXPIRE_TIME = 24 * 60 * 60 * 1000L;
    public List<PushConfigEntry> configList = new ArrayList<>();
    private int retryCount;
    private long updateTime;

    public boolean isEmpty() {
        return configList == null || configList.isEmpty();
    }

    public boolean isExpired() {
        return SystemClock.elapsedRealtime() - updateTime > EXPIRE_TIME;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setConfigList(List<PushConfigEntry> configList) {
        this.configList = configList;
    }
}
