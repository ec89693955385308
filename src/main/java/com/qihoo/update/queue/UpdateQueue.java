/*
 * Collects the UpdateItems worth downloading and submits each one to PluginTaskManager.
 * addIfNeeded compares the server version with the higher of two local versions and applies a rule
 * chosen by the item's status. downloadAll then walks the collected items in insertion order, so
 * all adds must come before it is called.
 */
package com.qihoo.update.queue;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.plugin.PluginInstaller;
import com.qihoo.plugin.PluginTaskManager;
import com.qihoo.plugin.PluginUtils;
import com.qihoo.plugin.config.PluginConfig;
import com.qihoo.update.UpdateChecker;
import com.qihoo.utils.net.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class UpdateQueue {
    protected List<UpdateChecker.UpdateItem> items = new ArrayList<>();
    protected boolean background;
    protected Context context;

    public UpdateQueue(boolean background, Context context) {
        this.background = background;
        this.context = context;
    }

    public void addIfNeeded(UpdateChecker.UpdateItem item) {
        if (TextUtils.isEmpty(item.packageName) || TextUtils.isEmpty(item.status)) {
            return;
        }
        boolean installed = PluginUtils.isPluginAvailable(item.packageName);
        // Takes the higher of the two local versions. For example, an updated version 3 and a
        // config version 5 give 5, so a server version of 6 qualifies and 5 does not.
        int localVersion = Math.max(PluginUtils.getUpdatedVersion(item.packageName), PluginConfig.getPluginVersion(item.packageName));

        // Every case needs a newer server version. "download" also needs downloads to be allowed;
        // "background" additionally needs a background check; "need" further requires the plugin
        // to be installed; "download_any" ignores both the network and the mode. Any other status
        // adds nothing.
        switch (item.status) {
            case "download":
                if (item.versionCode > localVersion && NetworkUtils.isDownloadAllowed(false)) {
                    items.add(item);
                }
                break;
            case "background":
                if (background && item.versionCode > localVersion && NetworkUtils.isDownloadAllowed(false)) {
                    items.add(item);
                }
                break;
            case "need":
                if (background && installed && item.versionCode > localVersion && NetworkUtils.isDownloadAllowed(false)) {
                    items.add(item);
                }
                break;
            case "download_any":
                if (item.versionCode > localVersion) {
                    items.add(item);
                }
        }
    }

    public void downloadAll() {
        for (UpdateChecker.UpdateItem item : items) {
            // There is no de-duplication, so a package listed twice by the server is submitted
            // twice, each time with a new PluginInstaller.
            PluginTaskManager.getInstance().submit(item.packageName, null, null, new PluginInstaller(), false, false, 1);
        }
    }
}
