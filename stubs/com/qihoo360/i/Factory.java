/*
 * Stand-in for the plugin framework's (RePlugin) Factory: lookups of the host ("main") go to the
 * binder fetcher the host registered (RePlugin.registerHostBinder), others to the binders a plugin
 * registered; a plugin's context is the host's while the
 * plugin is installed; starting a plugin activity starts the intent.
 */
package com.qihoo360.i;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo360.host.HostLifecycle;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.b_2;

public class Factory {
    public static IBinder query(String plugin, String binderName) {
        if (!"main".equals(plugin)) {
            return RePlugin.getPluginBinder(plugin, binderName);
        }
        b_2 fetcher = RePlugin.getHostBinderFetcher();
        return fetcher == null ? null : fetcher.a(binderName);
    }

    public static Context queryPluginContext(String plugin) {
        return RePlugin.getPluginInfo(plugin) == null ? null : HostLifecycle.getApplication();
    }

    public static boolean startActivity(Context context, Intent intent, String plugin, String className, int process) {
        intent.setClassName(plugin, className);
        return RePlugin.startActivity(context, intent);
    }
}
