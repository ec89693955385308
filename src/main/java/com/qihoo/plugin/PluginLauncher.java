/*
 * Starts a plugin activity by writing the plugin name and class onto an intent and wrapping it in
 * a PluginLauncher2. launchRequest then attaches the callback and host, registers any extra object
 * in TaskHashRegistry and posts the launcher through ThreadUtils. The returned Marker is that same
 * launcher object. A separate path opens DownloadPluginActivity, passing it the plugin name, class
 * and original extras.
 */
package com.qihoo.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.qihoo.appstore.utils.BackgroundStartActivity;
import com.qihoo.utils.Marker;
import com.qihoo.utils.thread.ThreadUtils;
import com.qihoo360.i.Factory;

/**
 * 插件启动入口
 */
public class PluginLauncher {

    public static Marker launchPlugin(Activity activity, String pluginName, String className, Intent intent,
            Object ext) {

        // A null intent is replaced with an empty one. A caller's intent is changed in place, and
        // any component it already named is overwritten.
        if (intent == null) {
            intent = new Intent();
        }

        intent.setClassName(pluginName, className);

        // No launch callback is given here. The host counts a plugin alias as loaded when
        // Factory.queryPluginContext returns a non-null context for it.
        return launchRequest(new PluginLauncher2(activity, pluginName, intent), null, ext,
                new PluginInstaller() {
                    @Override
                    public boolean isLoaded(final String serviceAlias) {
                        return Factory.queryPluginContext(serviceAlias) != null;
                    }
                });
    }

    public static Marker launchPluginWithCallbacks(Activity activity, String pluginName, String className, PluginTask.PluginHost host,
                                            PluginLauncher2.LaunchCallback callback, Intent intent, Object ext) {

        if (intent == null) {
            intent = new Intent();
        }

        intent.setClassName(pluginName, className);
        return launchRequest(new PluginLauncher2(activity, pluginName, intent), callback, ext, host);
    }


    /**
     * 启动DownloadPluginActivity，由其下载插件后启动
     *
     * @param context
     * @param pluginName
     * @param className
     * @param extra
     */
    public static void startDownloadActivity(Context context, String pluginName, String className, Bundle extra,
            ResultReceiver resultReceiver) {
        Intent launchfromAppStoreIntent = new Intent();
        launchfromAppStoreIntent
                .setClassName(context, "com.qihoo.appstore.plugin.DownloadPluginActivity");
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof Activity)) {
            launchfromAppStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        launchfromAppStoreIntent.putExtra("ResultReceiver", resultReceiver);
        launchfromAppStoreIntent.putExtra("PACKAGE_NAME", pluginName);
        launchfromAppStoreIntent.putExtra("CLASS_NAME", className);
        Bundle oriExtras = extra;
        // A caller's bundle is reused, not copied, so KEY_IS_MS_PLUGIN is also written into it.
        if (extra == null) {
            oriExtras = new Bundle();
        }
        oriExtras.putBoolean("KEY_IS_MS_PLUGIN", true);
        launchfromAppStoreIntent.putExtra("ORI_EXTRAS", oriExtras);

        // 此参数判断是否为后台启动，如果是后台启动，请在extra中设置key为“KEY_FORCE_BG_START”，value为true
        if (extra != null && extra.getBoolean("KEY_FORCE_BG_START")) {
            extra.remove("KEY_FORCE_BG_START");
            BackgroundStartActivity.startActivity(context, launchfromAppStoreIntent);
        } else {
            context.startActivity(launchfromAppStoreIntent);
        }
    }

    private static Marker launchRequest(PluginLauncher2 launcher2, PluginLauncher2.LaunchCallback callback, Object ext,
                                           PluginTask.PluginHost host) {
        // The callback may be null, as launchPlugin passes it. ext is stored against the launcher
        // only when it is non-null. All of this setup comes before the post.
        launcher2.addCallback(callback);
        launcher2.setListener(host);
        if (ext != null) {
            TaskHashRegistry.getInstance().put(launcher2, ext);
        }
        ThreadUtils.post(launcher2);
        return launcher2;
    }

}
