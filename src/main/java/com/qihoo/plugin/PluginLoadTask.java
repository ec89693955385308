/*
 * Checks on an AsyncTask whether a named plugin is loaded and reports the result to
 * PluginTaskManager. start launches the task once, and onPreExecute sets status to 5. The
 * background step asks callback.isLoaded, and the post-execute step notifies the manager.
 */
package com.qihoo.plugin;

import android.os.AsyncTask;

class PluginLoadTask extends PluginTask {

    private LoadAsyncTask loadTask;

    public PluginLoadTask(final String pluginName) {
        super();
        this.pluginName = pluginName;
    }

    /* (non-Javadoc)
      * @see com.qihoo.plugin.PluginTask#start(com.qihoo.plugin.PluginConfig)
      */
    @Override
    public boolean start(PluginConfig config) {
        // Repeated calls return true without starting a second task. cancel does not clear
        // started, so a cancelled task is not started again.
        if (started) {
            return true;
        }

        started = true;
        loadTask = new LoadAsyncTask();
        loadTask.execute();

        return true;
    }

    /* (non-Javadoc)
     * @see com.qihoo.plugin.PluginTask#cancel()
     */
    @Override
    public boolean cancel() {
        if (loadTask != null) {
            // Cancelling with interruption stops onPostExecute from running, so no result reaches
            // the manager. The method returns false in every case.
            loadTask.cancel(true);
        }
        return false;
    }

    public class LoadAsyncTask extends AsyncTask {

        /**
         * Stays true when no callback is set, so a task without a callback reports the plugin as
         * loaded.
         */
        private boolean loaded = true;

        @Override
        protected void onPreExecute() {
            // 加载中
            status.set(5);
        }

        protected String loadInBackground(Object... params) {
            if (callback != null) {
                loaded = callback.isLoaded(pluginName);
            }
            return null;
        }

        protected void onLoaded(final String apkPath) {
            // The outcome of isLoaded is reported. Status becomes 4 before the manager
            // cancels the task by name.
            PluginTaskManager.getInstance().notifyResult(pluginName, loaded);
            // 加载完成
            status.set(4);
            PluginTaskManager.getInstance().cancelTask(pluginName);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoaded((String)result);
        }

    }
}
