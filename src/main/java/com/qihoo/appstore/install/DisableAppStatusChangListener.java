package com.qihoo.appstore.install;

import android.content.pm.PackageInfo;

/**
 * 禁用状态变化监听
 */
public interface DisableAppStatusChangListener {
    /**
     * @return true, 完成动作，接下来将会移除本身
     */
    boolean disableAppStatusChange(PackageInfo info, int status);
}
