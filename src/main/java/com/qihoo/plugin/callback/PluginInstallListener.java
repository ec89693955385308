/*
 * Callback that a plugin store implements to hear about a plugin's install and launch outcome.
 */
package com.qihoo.plugin.callback;

import android.content.Context;
import android.content.Intent;

public interface PluginInstallListener {
    void onInstallResult(String name, Intent intent);

    void onInstalled(Context context, String name, Intent intent, boolean launched);
}
