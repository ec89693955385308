package com.qihoo.appstore.install;

import android.content.pm.PackageInfo;

/**
 * 启用状态变化监听
 */
public interface EnableAppStatusChangListener {
    /**
     * @return true, 完成动作，接下来将会移除本身
     */
    boolean enableAppStatusChange(PackageInfo info, int status);
}
