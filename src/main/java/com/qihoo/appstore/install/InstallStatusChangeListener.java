package com.qihoo.appstore.install;

import com.qihoo.download.base.QHDownloadResInfo;

/**
 * 安装状态变化监听
 */
public interface InstallStatusChangeListener {
    /**
     * @return true, 完成动作，接下来将会移除本身
     */
    boolean installStatusChange(QHDownloadResInfo info, int status);
}
