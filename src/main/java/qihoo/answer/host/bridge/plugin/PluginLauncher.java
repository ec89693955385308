package qihoo.answer.host.bridge.plugin;

import android.os.Bundle;

public class PluginLauncher {
    //启动插件的接口
    public static void launchPlugin(String pluginName, Bundle arguments){

    }
}
