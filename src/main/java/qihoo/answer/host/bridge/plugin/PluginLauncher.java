/*
 * Wraps optional arguments as extras of a new-task Intent and passes it, with the current time and
 * a null first argument, to the plugin library's launchPlugin.
 */
package qihoo.answer.host.bridge.plugin;

import android.content.Intent;
import android.os.Bundle;

public class PluginLauncher {
    //启动插件的接口
    public static void launchPlugin(String pluginName, String className, Bundle arguments){
        Intent intent = new Intent();
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        com.qihoo.plugin.PluginLauncher.launchPlugin(null, pluginName, className, intent, System.currentTimeMillis());
    }
}
