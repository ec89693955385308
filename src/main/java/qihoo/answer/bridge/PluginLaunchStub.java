/*
 * Serves a remote, string-dispatched entry point that starts activities or plugins from bundle
 * arguments. invoke prepares the incoming bundle, then routes METHOD_START_ACTIVITY to
 * startActivity and METHOD_START_PLUGIN to startPlugin. Any other method name, or an empty one,
 * yields an empty Bundle. startActivity either launches a named plugin class or falls back to an
 * implicit Intent action through startIntentAction and startActivitySafely, and reports the
 * outcome as a boolean under KEY_RETURN_RESULT. startPlugin chooses between a direct launch and
 * the download-then-launch flow, and it always returns an empty Bundle.
 */
package qihoo.answer.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.appstore.utils.BackgroundStartActivity;
import com.qihoo.plugin.PluginUtils;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.Logger;
import com.qihoo360.appstore.aidl.StartWrapper;
import com.qihoo360.appstore.recommend.export.data.ParcelableProxyBase;
import qihoo.answer.host.bridge.plugin.PluginLauncher;

public class PluginLaunchStub extends StartWrapper.Stub {
    @Override
    public Bundle invoke(final String method, final String requestFrom, final Bundle bundle) throws RemoteException {
        // Returns before touching the bundle, so an empty method name never reaches the
        // preparation helpers.
        if(TextUtils.isEmpty(method)){
            return new Bundle();
        }
        // Both helpers run before the switch, so every handler reads the bundle only after it has
        // been prepared.
        BundleHelper.applyClassLoader(bundle);
        ParcelableProxyBase.prepareBundle(bundle);
        Bundle defResult;
        switch (method){
            case "METHOD_START_ACTIVITY":
                defResult = startActivity(bundle);
                break;
            case "METHOD_START_PLUGIN":
                defResult = startPlugin(bundle);
                break;
            default:
                defResult = new Bundle();
                break;
        }
        return defResult;
    }

    /**
     * 启动activity
     * @param bundle 两种情况
     *                1.插件自己的activity 需要 KEY_ARGS_LAUNCH_PLUGIN_NAME & KEY_ARGS_CLASS_NAME & KEY_ARGS_BUNDLE
     *                2.隐式跳转
     * @return 启动结果
     */
    public Bundle startActivity(Bundle bundle){
        boolean isSuccess = true;

        if(bundle != null) {
            String className = bundle.getString("KEY_ARGS_CLASS_NAME");
            String pluginName = bundle.getString("KEY_ARGS_LAUNCH_PLUGIN_NAME");
            Bundle arguments = bundle.getBundle("KEY_ARGS_BUNDLE");

            // A non-empty class name wins over any Intent_Action and always counts as success
            // here, since launchPlugin returns nothing. pluginName may be null on this path.
            if (!TextUtils.isEmpty(className)) {
                PluginLauncher.launchPlugin(pluginName, className, arguments);
            } else {
                // On the implicit path, a missing nested arguments bundle or a missing
                // Intent_Action gives false. Only IllegalStateException becomes false; in debug
                // builds startIntentAction throws a plain RuntimeException, which is not caught
                // here and reaches the caller.
                if (arguments != null) {
                    String actionName = arguments.getString("Intent_Action");
                    if (!TextUtils.isEmpty(actionName)) {
                        try {
                            startIntentAction(actionName, arguments);
                        } catch (IllegalStateException e) {
                            isSuccess = false;
                        }
                    } else {
                        isSuccess = false;
                    }
                } else {
                    isSuccess = false;
                }
            }
        } else {
            isSuccess = false;
        }
        Bundle result = new Bundle();
        result.putBoolean("KEY_RETURN_RESULT", isSuccess);
        return result;
    }

    /**
     * 通过action隐式启动activity
     * @param action
     * @param bundle
     */
    private void startIntentAction(String action, Bundle bundle) {
        // The whole arguments bundle, Intent_Action included, becomes the Intent's extras.
        // NEW_TASK is needed because the start uses the application context rather than an
        // activity.
        Intent mIntent = new Intent(action);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtras(bundle);
        try {
            startActivitySafely(AppContextHolder.getContext(), mIntent);
        } catch (Exception e) {
            // Debug builds surface the failure as a RuntimeException. Release builds wrap it in
            // IllegalStateException, which startActivity turns into a false result.
            if (Logger.isDebug()) {
                throw new RuntimeException(e);
            }
            throw new IllegalStateException(e);
        }
    }

    /**
     * 启动插件
     * @param bundle  传入参数
     * @return 空Bundle
     */
    public Bundle startPlugin(Bundle bundle){
        if(bundle != null){
            Bundle arguments = null;
            String className = null;
            String pluginName = bundle.getString("KEY_ARGS_LAUNCH_PLUGIN_NAME");

            arguments = bundle.getBundle("KEY_ARGS_BUNDLE");
            // Stays false when the nested arguments are absent, so the MS branch below can rely on
            // arguments being non-null.
            boolean isMsPlugin = false;
            if (arguments!=null) {
                className = arguments.getString("key_plugin_class_name");
                // The class name is removed so it is not forwarded as an extra to the launched
                // plugin.
                arguments.remove("key_plugin_class_name");
                isMsPlugin = arguments.getBoolean("KEY_IS_MS_PLUGIN");
            }

            // An MS plugin already running in this process is launched directly with the arguments
            // as Intent extras. Otherwise, and for every non-MS plugin, the download activity
            // takes over loading and starting.
            if (isMsPlugin) {
                //MS插件：已在当前进程运行则直接启动，否则走下载启动流程
                if (PluginUtils.isRunningInCurrentProcess(pluginName)) {
                    Intent intent = new Intent();
                    intent.putExtras(arguments);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    com.qihoo.plugin.PluginLauncher.launchPlugin(null, pluginName, className, intent,
                            System.currentTimeMillis());
                } else {
                    com.qihoo.plugin.PluginLauncher.startDownloadActivity(AppContextHolder.getContext(), pluginName,
                            className, arguments, null);
                }
            } else {
                //否则，按照插件启动流程走
                com.qihoo.plugin.PluginLauncher.startDownloadActivity(AppContextHolder.getContext(), pluginName, className, arguments,
                        null);
            }
        }
        Bundle result = new Bundle();
        return result;
    }

    /**
     * 启动新窗口接口
     * @param startContext
     * @param intent
     */
    public static void startActivitySafely(final Context startContext, final Intent intent) {
        // A null context or Intent is silently ignored, so startIntentAction still counts that
        // start as successful.
        if (startContext == null || intent == null) {
            return;
        }

        // KEY_FORCE_BG_START among the Intent's extras selects BackgroundStartActivity instead of
        // a direct startActivity.
        boolean isTransparentActivity = intent.getBooleanExtra("KEY_FORCE_BG_START", false);
        if (isTransparentActivity) {
            BackgroundStartActivity.startActivity(startContext, intent);
        } else {
            startContext.startActivity(intent);
        }
    }
}
