/*
 * Static helpers around RePlugin and local storage for plugins. They read installed and pending
 * versions, test whether a plugin is running or ready, build a statistics URL, and copy built-in
 * plugin APKs from the assets plugin folder into the private MsPlugins directory. Availability
 * combines RePlugin state with the last extracted version kept in PluginPrefs, which
 * setStoredVersion records. installFromAssets checks the name against PluginPrefs.pluginNames and
 * copies through copyPluginFromAssets, which first calls hasAssetPlugin. It then judges success by
 * whether the APK file exists.
 */
package com.qihoo.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.plugin.callback.PluginInstallListener;
import com.qihoo.productdatainfo.url.UrlBuilder;
import com.qihoo360.mobilesafe.api.IPC;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 插件工具类
 */
public class PluginUtils {

    private static final String TAG = PluginUtils.class.getSimpleName();

    static PluginInstallListener store;
    /**
     * 获取插件版本
     * 
     * @param pluginName
     * @return 插件版本号，插件名为空时返回0
     */
    public static int getPluginVersion(String pluginName) {

        // An empty or null name yields 0 without calling RePlugin.
        if (!TextUtils.isEmpty(pluginName)) {
            return RePlugin.getPluginVersion(pluginName);
        }

        return 0;
    }

    /**
     * 检测插件是否在当前进程中运行
     * 
     * @param name 插件名
     * @return true为正在运行；false为未运行
     */
    public static boolean isRunningInCurrentProcess(String name) {
        return isPluginRunning(name, true);
    }

    /**
     * 检测replugin中是否正在运行
     * 
     * @param name 插件名
     * @param useCurrenProcess 用于检测当前进程
     * @return
     */
    public static boolean isPluginRunning(String name, boolean useCurrenProcess) {
        boolean isRunning = false;
        // true checks only the process named by IPC.getCurrentProcessName. false defers to
        // RePlugin.isPluginRunning without a process name.
        if (useCurrenProcess) {
            isRunning = RePlugin.isPluginRunningInProcess(name, IPC.getCurrentProcessName());
        } else {
            isRunning = RePlugin.isPluginRunning(name);
        }

        return isRunning;
    }

    /**
     * 获取pending（最新）版本。
     * 
     * @param name plugin名
     * @return 版本号，若获取插件信息失败(PluginInfo为null)，返回-1
     */
    public static int getUpdatedVersion(String name) {
        PluginInfo info = PluginUtils.getPluginInfo(name);

        if (info != null) {
            // When an update is pending, its version is reported instead of the installed one. For
            // example, installed 10 with pending 12 gives 12. The result is -1 when no info exists
            // or the pending entry is null.
            if (info.isNeedUpdate()) {
                info = info.getPendingUpdate();
            }
        }

        return info != null ? info.getVersion() : -1;
    }

    /**
     * 获取{@link PluginInfo}
     * 
     * @param pluginName
     * @return info
     */
    public static PluginInfo getPluginInfo(String pluginName) {

        if (!TextUtils.isEmpty(pluginName)) {
            return RePlugin.getPluginInfo(pluginName);
        }
        return null;
    }

    /**
     * Whether the plugin is running, extracted or up to date
     * 
     * @param pluginName
     * @return
     */
    public static boolean isPluginAvailable(String pluginName) {
        // Checks short-circuit in this order: running in this process, dex already extracted, then
        // the recorded extraction version. An empty name is unavailable.
        return TextUtils.isEmpty(pluginName) ? false : (isRunningInCurrentProcess(pluginName)
                || RePlugin.isPluginDexExtracted(pluginName) || isUpToDate(getPluginInfo(pluginName)));
    }

    /**
     * 记录的已解压版本不低于当前插件版本
     * 
     * @param pluginInfo
     * @return
     */
    private static boolean isUpToDate(PluginInfo pluginInfo) {
        // For example, last extracted 12 with plugin version 12 gives true, while a recorded 11
        // gives false. A null info is never up to date.
        return pluginInfo != null
                && PluginPrefs.getInstance().getLastExtracted(pluginInfo.getName()) >= pluginInfo.getVersion();
    }

    /**
     * 记录某版本已被解压缩
     * 
     * @param name 插件名
     * @param version 版本号
     */
    public static void setStoredVersion(String name, int version) {
        PluginPrefs.getInstance().setLastExtracted(name, version);
    }

    public static String buildStatUrl(String pluginName, String mark) {
        // With name foo, version 12 and mark m, this yields the base URL plus
        // &pnames=foo&plugver=12&fm=m. Values are appended without encoding, and plugver is -1
        // when no plugin info exists.
        String url = UrlBuilder.buildPlugInfoUrl() + "&pnames=" + pluginName + "&plugver="
                + PluginUtils.getUpdatedVersion(pluginName);
        return TextUtils.isEmpty(mark) ? url : url + String.format("&fm=%s", mark);
    }

    public static String getPluginApkPath(Context context, String pluginName) {
        // Each plugin APK lives at the MsPlugins directory plus name.apk.
        return new File(getPluginDir(context, pluginName), pluginName + ".apk").getAbsolutePath();
    }

    public static File getPluginDir(Context c, String pluginName) {
        // All plugins share this directory, and pluginName is ignored. getDir creates the
        // directory if it does not yet exist.
        return c.getDir("MsPlugins", Context.MODE_PRIVATE);
    }

    /**
     * 判断内建的插件，pluginNames中写死
     * 
     * @param pluginName
     * @return
     */
    public static boolean isBuiltinPlugin(String pluginName) {
        String[] plugins = PluginPrefs.pluginNames;
        // A linear scan of the fixed name list. An unlisted name gives false.
        for (String plugin : plugins) {
            if (plugin.equals(pluginName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 安装插件 (assets/plugin -->> MsPlugins（context.getDir），且插件为内建插件)
     * 
     * @param context
     * @param pluginName
     * @return true 拷贝成功
     */
    public static boolean installFromAssets(Context context, String pluginName) {
        String[] nameList = PluginPrefs.pluginNames;
        for (String plugin : nameList) {
            if (plugin.equals(pluginName)) {
                // Success is judged only by the APK existing afterwards, so a file left by an
                // earlier copy also counts when the asset is absent.
                copyPluginFromAssets(context, pluginName);
                File file = new File(getPluginApkPath(context, pluginName));
                if (file.exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 从assets/plugin拷贝插件到插件目录
     * 
     * @param context
     * @param pluginName
     */
    public static void copyPluginFromAssets(Context context, String pluginName) {
        // Nothing happens when the asset is absent. An existing APK is overwritten.
        if (hasAssetPlugin(context, pluginName)) {
            InputStream is = null;
            FileOutputStream fos = null;

            File file = new File(getPluginApkPath(context, pluginName));

            try {
                is = context.getAssets().open("plugin" + "/" + pluginName);
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed read or write deletes the partial file, so installFromAssets does not
                // count it as installed.
                file.delete();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * 判断assets中是否包含名为pluginname的插件
     * 
     * @param context
     * @param filename 插件名
     * @return
     */
    public static boolean hasAssetPlugin(Context context, String filename) {
        try {
            // Matches exact file names in the assets plugin folder. A listing error is logged and
            // treated as not present.
            for (String name : context.getAssets().list("plugin")) {
                if (filename.equals(name)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }


}
