/*
 * Stand-in for the plugin framework (RePlugin, obfuscated build) as the host sees it. Installed
 * plugins are kept as files <dir>/<name>.apk under the host's files; name and version are read
 * from the APK (PackageManager.getPackageArchiveInfo). Starting a plugin activity starts the
 * intent. The host registers its binder fetcher (b_2) here, a plugin its own binders; Factory.query
 * answers through them.
 */
package com.qihoo360.replugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo360.host.HostLifecycle;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RePlugin {
    private static b_2 hostBinderFetcher;
    private static final Map<String, PluginInfo> running = Collections.synchronizedMap(new HashMap<String, PluginInfo>());
    private static final Set<String> preloaded = Collections.synchronizedSet(new HashSet<String>());
    private static final Map<String, IBinder> pluginBinders = Collections.synchronizedMap(new HashMap<String, IBinder>());

    public static void registerHostBinder(b_2 fetcher) {
        hostBinderFetcher = fetcher;
    }

    /** A loaded plugin publishes a binder under a name; Factory.query answers it for that plugin. */
    public static void registerPluginBinder(String plugin, String name, IBinder binder) {
        pluginBinders.put(plugin + "/" + name, binder);
    }

    public static IBinder getPluginBinder(String plugin, String name) {
        return pluginBinders.get(plugin + "/" + name);
    }

    public static b_2 getHostBinderFetcher() {
        return hostBinderFetcher;
    }

    static Context context() {
        return HostLifecycle.getApplication();
    }

    static File pluginDir() {
        File dir = new File(context().getFilesDir(), "plugins");
        dir.mkdirs();
        return dir;
    }

    private static PluginInfo readInfo(File apk) {
        if (!apk.isFile()) {
            return null;
        }
        PackageInfo packageInfo = context().getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        if (packageInfo == null || TextUtils.isEmpty(packageInfo.packageName)) {
            return null;
        }
        return new PluginInfo(packageInfo.packageName, packageInfo.versionCode, apk.getAbsolutePath());
    }

    /** Copies the APK into the plugin directory under its package name. A running plugin keeps its version and gets the new one as pending update. */
    public static PluginInfo install(String path) {
        PluginInfo source = readInfo(new File(path));
        if (source == null) {
            return null;
        }
        PluginInfo current = running.get(source.getName());
        File target = new File(pluginDir(), source.getName() + (current != null ? ".pending.apk" : ".apk"));
        if (!target.getAbsolutePath().equals(new File(path).getAbsolutePath())) {
            try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException e) {
                return null;
            }
        }
        PluginInfo installed = new PluginInfo(source.getName(), source.getVersion(), target.getAbsolutePath());
        if (current != null) {
            current.setPendingUpdate(installed);
            return current;
        }
        preloaded.remove(installed.getName());
        return installed;
    }

    public static boolean preload(PluginInfo info) {
        if (info == null || getPluginInfo(info.getName()) == null) {
            return false;
        }
        preloaded.add(info.getName());
        return true;
    }

    /** Starts the intent when the plugin named by its component package is installed. */
    public static boolean startActivity(Context context, Intent intent) {
        if (intent == null || intent.getComponent() == null) {
            return false;
        }
        PluginInfo info = getPluginInfo(intent.getComponent().getPackageName());
        if (info == null) {
            return false;
        }
        context.startActivity(intent);
        running.put(info.getName(), info);
        return true;
    }

    public static int getPluginVersion(String name) {
        PluginInfo info = getPluginInfo(name);
        return info == null ? -1 : info.getVersion();
    }

    public static PluginInfo getPluginInfo(String name) {
        PluginInfo info = running.get(name);
        if (info != null) {
            return info;
        }
        return TextUtils.isEmpty(name) || context() == null ? null : readInfo(new File(pluginDir(), name + ".apk"));
    }

    public static boolean isPluginRunning(String name) {
        return running.containsKey(name);
    }

    /** The stand-in runs plugins in the host's process only. */
    public static boolean isPluginRunningInProcess(String name, String process) {
        return running.containsKey(name) && TextUtils.equals(process, context().getApplicationInfo().processName);
    }

    public static boolean isPluginDexExtracted(String name) {
        return preloaded.contains(name);
    }
}
