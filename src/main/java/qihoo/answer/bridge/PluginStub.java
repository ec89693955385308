/*
 * Loads and queries plugins on behalf of a Binder client. invokePlugin routes a method string to a
 * launch or to an availability check, and turns a null result into an empty Bundle. A launch
 * passes a fresh host and a per-launch instance key. When the client supplied a Callback2, the
 * launch also gets an adapter that forwards progress and finish events back to the client under
 * result codes, with "main" as the target.
 */
package qihoo.answer.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.plugin.PluginInstaller;
import com.qihoo.plugin.PluginLauncher;
import com.qihoo.plugin.PluginLauncher2;
import com.qihoo.plugin.PluginTask;
import com.qihoo.plugin.PluginUtils;
import com.qihoo360.appstore.aidl.Callback2;
import com.qihoo360.appstore.aidl.PluginWrapper;

public class PluginStub extends PluginWrapper.Stub {

    @Override
    public Bundle invokePlugin(String method, String arg, Bundle args,
                               Callback2 callback) throws RemoteException {
        Bundle result = null;
        if(!TextUtils.isEmpty(method)){
            BundleHelper.applyClassLoader(args);
            switch(method){
                case "METHOD_LOAD_PLUGIN":
                    result = loadPlugin(args, callback);
                    break;
                case "METHOD_IS_PLUGIN_INSTALLED":
                    result = isPluginInstalled(args);
                    break;
            }
        }
        // Covers an empty or unknown method, where result stays null.
        if(result == null){
            return new Bundle();
        }
        return result;
    }

    public Bundle loadPlugin(Bundle args, Callback2 callback) {
        if(args != null){
            String pluginName = args.getString("KEY_ARGS_LAUNCH_PLUGIN_NAME");
            // The launch callback is null when the client gave no Callback2, so no events are
            // forwarded in that case.
            PluginLauncher.launchPluginWithCallbacks(null, pluginName, "", createPluginHost(), createLaunchCallback(callback), new Intent(), buildInstanceKey(pluginName));
        }
        return new Bundle();
    }

    public Bundle isPluginInstalled(Bundle args) {
        Bundle result = new Bundle();
        if(args != null){
            String pluginName = args.getString("KEY_ARGS_LAUNCH_PLUGIN_NAME");
            result.putBoolean("KEY_ARGS_IS_PLUGIN_INSTALLED", PluginUtils.isPluginAvailable(pluginName));
        }
        return result;
    }

    private String buildInstanceKey(String pluginName) {
        // Appends the current time in milliseconds so that launches get distinct keys: "demo" at
        // 1234 gives "demo1234". A null name concatenates as "null".
        return pluginName + System.currentTimeMillis();
    }

    private PluginTask.PluginHost createPluginHost() {
        return new PluginInstaller() {


            @Override
            public boolean startActivity(Context context, String pluginName, Intent intent) {


                return true;
            }

            @Override
            public boolean onCancel() {
                return true;
            }

        };
    }

    private PluginLauncher2.LaunchCallback createLaunchCallback(final Callback2 callback) {
        if (callback != null) {
            return new PluginLauncher2.LaunchCallback() {
                @Override
                public void onProgress(String pluginName, int progress) {
                    Bundle args = new Bundle();
                    args.putString("KEY_ARGS_LAUNCH_PLUGIN_NAME", pluginName);
                    args.putInt("KEY_ARGS_PROGRESS", progress);
                    // A failure from the remote callback is swallowed here, so it cannot propagate
                    // into the launcher's progress reporting.
                    try {
                        callback.call("RESULT_CODE_ON_PROGRESS", "main", args,
                                null);
                    } catch (Throwable th) {
                    }
                }

                @Override
                public void onLaunched(Activity context, String pluginName, Intent intent, boolean launched, boolean cancel) {
                    Bundle args = new Bundle();
                    args.putString("KEY_ARGS_LAUNCH_PLUGIN_NAME", pluginName);
                    // launched and cancel are sent as separate flags, so the client can tell a
                    // failed launch from a cancelled one.
                    args.putBoolean("KEY_ARGS_LOAD_RESULT", launched);
                    args.putBoolean("KEY_ARGS_IS_CANCEL", cancel);
                    try {
                        callback.call("RESULT_CODE_ON_FINISH", "main", args,
                                null);
                    } catch (Throwable th) {
                    }
                }
            };
        }
        return null;
    }
}
