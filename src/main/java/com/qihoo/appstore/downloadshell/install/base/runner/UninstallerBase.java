package com.qihoo.appstore.downloadshell.install.base.runner;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

/**
 * Subclasses report their outcome only through the return codes documented on uninstall.
 */
public abstract class UninstallerBase {

    protected PackageInfo packageInfo;
    protected Context context;

    /**
     * 卸载，阻塞
     * @param context
     * @param packageInfo
     * @param extra
     * @return 0 已卸载；1 已调用 ApkUtils2.startUninstall；2 仅允许静默卸载且未成功
     */
    public abstract int uninstall(Context context, PackageInfo packageInfo, Bundle extra);

}
