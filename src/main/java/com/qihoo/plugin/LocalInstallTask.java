/*
 * Installs a plugin bundled in the app's assets instead of downloading it. start runs PrepareTask,
 * which adds the plugin name to a static set and reports a start stat. It then copies the APK out
 * of assets in the background and, on the main thread, passes the resulting path to the shared
 * InstallTask with a result code of 200. That InstallTask shares this task's status counter and
 * calls markFinished when it ends, which removes the name from the set.
 */
package com.qihoo.plugin;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.plugin.config.PluginStats;
import com.qihoo.productdatainfo.stat.StatKeys;
import com.qihoo.utils.AppContextHolder;

import java.util.HashSet;
import java.util.Set;

class LocalInstallTask extends PluginTask {
    /**
     * Names whose prepare step is in flight; added in onPreExecute and removed by markFinished or
     * onCancelled.
     */
    private static Set<String> runningPlugins = new HashSet();

    private PrepareTask loadTask;

    public LocalInstallTask(String name) {
        pluginName = name;
    }

    @Override
    public boolean start(PluginConfig info) {
        // A second start call does nothing and still returns true.
        if (!started) {
            started = true;
            status.getAndSet(1);
            loadTask = new PrepareTask();
            loadTask.execute();
        }
        return true;
    }

    @Override
    public boolean cancel() {
        // Only the prepare step is cancelled; an InstallTask already created in onPathResolved
        // keeps running, and the method reports false.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        return false;
    }

    public static void markFinished(String pluginName) {
        runningPlugins.remove(pluginName);
    }

    public class PrepareTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            runningPlugins.add(pluginName);
            PluginStats.reportInstall(StatKeys.PluginInstall.DOWNLOAD_START, pluginName,
                    String.valueOf(com.qihoo.plugin.config.PluginConfig.getPluginVersion(pluginName)));
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return resolvePath(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPathResolved((String) result);
        }

        protected String resolvePath(Object... params) {
            // The path is computed before the copy and returned only when installFromAssets
            // succeeds; a failed copy yields null.
            String path = PluginUtils.getPluginApkPath(AppContextHolder.getContext(), pluginName);
            boolean res = PluginUtils
                    .installFromAssets(AppContextHolder.getContext(), pluginName);

            if (!res) {
                return null;
            }

            return path;
        }

        protected void onPathResolved(String filePath) {
            if (!TextUtils.isEmpty(filePath)) {
                progress.getAndSet(10);
                PluginTaskManager.getInstance().notifyProgress(pluginName, progress.get());
            }
            // A null or empty path still creates the InstallTask: its onPreExecute then sets
            // status 2 and runInstall skips the install, so listeners still get the status and the
            // usual cleanup in onInstallDone runs.
            downloadTask =
                    new InstallTask(pluginName, 200, filePath, priority, status);
            downloadTask.host = callback;
            downloadTask.versionName =
                    String.valueOf(com.qihoo.plugin.config.PluginConfig.getPluginVersion(pluginName));
            downloadTask.execute();
        }

        @Override
        protected void onCancelled() {
            runningPlugins.remove(pluginName);
        }
    }
}
