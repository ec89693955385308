/*
 * Installs plugin APK files with RePlugin and answers availability, version and launch queries for
 * the task code. install counts itself in a static in-flight counter that isUpdating reads, then
 * installs and preloads the APK and stores its version. It sets a static upgraded flag when the
 * new version is higher than the one PluginUtils.getPluginInfo reports. Errors thrown during
 * installation are caught, logged and sent to the crash reporter, and the method reports failure
 * only when no PluginInfo came back.
 */
package com.qihoo.plugin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.utils.Logger;
import com.qihoo.utils.crash.CrashReporter;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PluginInstaller extends PluginHostBase {
    public static final String TAG = PluginInstaller.class.getSimpleName();
    private static AtomicBoolean upgraded = new AtomicBoolean(false);
    /**
     * Number of install calls currently running; each call increments it once and decrements it
     * once on whichever return path it takes.
     */
    private static AtomicInteger pendingInstalls = new AtomicInteger(0);

    public static File pluginDir = com.qihoo360.replugin.c.e.a;

    @Override
    public boolean isInstalled(String pluginName) {
        return PluginUtils.isPluginAvailable(pluginName);
    }

    @Override
    public int getVersion(String pluginName) {
        return PluginUtils.getPluginVersion(pluginName);
    }

    @Override
    public boolean install(String name, String apk) {
        com.qihoo360.replugin.c.e.a(pluginDir, TAG, "installPlugin:" + name, null);
        if (Logger.isDebug()) {
            Logger.debug(TAG, "installPlugin:" + name);
        }

        pendingInstalls.getAndIncrement();
        // An empty apk path goes straight to the failure return.
        if (!TextUtils.isEmpty(apk)) {
            PluginInfo installInfo = null;
            boolean preload = false;
            try {
                installInfo = RePlugin.install(apk);
                if (installInfo != null) {
                    RePlugin.preload(installInfo);
                }
                // The signature check result only appears in the log line below; it does not
                // affect the return value.
                preload = verifySignature(name);
                if (installInfo != null) {
                    PluginUtils.setStoredVersion(installInfo.getName(), installInfo.getVersion());
                }
            } catch (Throwable e) {
                com.qihoo360.replugin.c.e.a(pluginDir, TAG, "installPlugin error:" + name, e);
                if (Logger.isDebug()) {
                    Logger.debug(TAG, "installPlugin error:" + name);
                }
                CrashReporter.getInstance().report(e, "RePlugin.install error:" + name);
            }

            if (installInfo != null) {
                if (Logger.isDebug()) {
                    Logger.debug(TAG, installInfo.toString());
                }

                PluginInfo utilsInfo = PluginUtils.getPluginInfo(name);
                // A null from PluginUtils.getPluginInfo leaves upgraded unchanged.
                if (utilsInfo != null && utilsInfo.getVersion() < installInfo.getVersion()) {
                    upgraded.set(true);
                }

                pendingInstalls.getAndDecrement();
                if (Logger.isDebug()) {
                    Logger.debug(TAG, "installPlugin success:" + name);
                }
                com.qihoo360.replugin.c.e.a(pluginDir, TAG,
                        "installPlugin success:" + name + ";preload:" + preload, null);
                return true;
            }
        }
        pendingInstalls.getAndDecrement();
        if (Logger.isDebug()) {
            Logger.debug(TAG, "installPlugin fails:" + name);
        }
        com.qihoo360.replugin.c.e.a(pluginDir, TAG, "installPlugin fails:" + name, null);
        return false;
    }

    @Override
    public boolean isUpdating() {
        return pendingInstalls.get() > 0;
    }

    @Override
    public boolean startActivity(Context context, String name, Intent intent) {
        // The plugin name is not used; the intent alone selects what RePlugin starts.
        return RePlugin.startActivity(context, intent);
    }
}
