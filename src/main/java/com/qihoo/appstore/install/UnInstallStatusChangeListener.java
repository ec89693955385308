package com.qihoo.appstore.install;

import android.content.pm.PackageInfo;

/**
 * 卸载状态变化监听
 */
public interface UnInstallStatusChangeListener {
    /**
     * @return true, 完成动作，接下来将会移除本身
     */
    boolean uninstallStatusChange(PackageInfo info, int status);
}
