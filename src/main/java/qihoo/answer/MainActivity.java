/*
 * Launch screen that opens the answer page and then closes itself. If the installed plugin is
 * newer than the configured built-in version, it launches the plugin; otherwise it goes through
 * AnswerLauncher. Either way the activity finishes 3 seconds after opening, or at once when the
 * dispatcher delivers an "onLaunch" call for id 13. It also requests updates, refreshes user info,
 * and registers as bundle handler 13 until it is destroyed.
 */
package qihoo.answer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huajiao.million.R;
import com.qihoo.plugin.DefaultPluginInstaller;
import com.qihoo.plugin.PluginLauncher;
import com.qihoo.plugin.PluginLauncher2;
import com.qihoo.plugin.PluginUtils;
import com.qihoo.plugin.config.PluginConfig;
import com.qihoo.update.UpdateChecker;
import com.qihoo.usershare.base.BaseFragmentActivity;
import com.qihoo.usershare.login.UserLoginManager;
import com.qihoo360.appstore.aidl.BundleHandler;
import com.qihoo360.appstore.aidl.WrapperDispatcher;

import qihoo.answer.update.UpdateManager;

public class MainActivity extends BaseFragmentActivity implements PluginLauncher2.LaunchCallback, BundleHandler {

    /**
     * Main-thread handler that holds the delayed finish; onDestroy clears it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        openAnswerScreen();

        // An update request is sent at startup, and another with a different argument after each
        // logout via the callback.
        UpdateManager.getInstance().requestUpdate(0);
        UserLoginManager.getInstance().setLogoutCallback(new UserLoginManager.LogoutCallback() {
            @Override
            public void execute() {
                UpdateManager.getInstance().requestUpdate(1);
            }
        });


        UpdateChecker.checkUpdate(false);
        UserLoginManager.getInstance().refreshUserInfo();

        // Registered under id 13; onDestroy unregisters the same id, and handle only reacts to
        // that id.
        WrapperDispatcher.getInstance().register(13, this);
    }

    private void openAnswerScreen() {
        int pluginVer = PluginUtils.getPluginVersion("com.qihoo360.huajiao.answer");
        int builtinVer = PluginConfig.getPluginVersion("com.qihoo360.huajiao.answer");
        // The plugin path runs only when the installed version is strictly higher: plugin 5
        // against built-in 4 launches the plugin, while equal versions use the SDK path.
        if (pluginVer > builtinVer) {
            Intent params = new Intent();
            params.putExtra("answer_url", "https://quiz.example/million?notitle=true");
            // The installer always answers true to shouldInstall, and this activity receives the
            // launch callbacks, which end in onLaunched.
            PluginLauncher.launchPluginWithCallbacks(null, "com.qihoo360.huajiao.answer", "com.qihoo.answer.EntryActivity",
                    new DefaultPluginInstaller() {
                        @Override
                        public boolean shouldInstall() {
                            return true;
                        }
                    },
                    this, params, this
            );
        } else {
            AnswerLauncher.openAnswer(this, "https://quiz.example/million?notitle=true");
            finishAfterDelay();
        }
    }

    @Override
    public void onProgress(String pkgName, int status) {

    }

    @Override
    public void onLaunched(Activity act, String pkgName, Intent extra, boolean done, boolean launched) {
        if (TextUtils.equals(pkgName, "com.qihoo360.huajiao.answer")) {
            if (!done) {
                AnswerLauncher.openAnswer(this, "https://quiz.example/million?notitle=true");
            }

            finishAfterDelay();
        }
    }

    private void finishAfterDelay() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }

    @Override
    public void onBackPressed() {
        // back press is ignored
    }

    @Override
    protected void onDestroy() {
        // Drops a pending delayed finish so it cannot run after destruction; unregistering stops
        // dispatcher calls into a dead activity.
        handler.removeCallbacksAndMessages(null);
        WrapperDispatcher.getInstance().unregister(13, this);
        super.onDestroy();
    }

    @Override
    public Bundle handle(int id, String method, Bundle params) {
        if (13 == id
                && null != params && TextUtils.equals("onLaunch", params.getString("KEY_METHOD_NAME"))) {
            finish();
        }
        return new Bundle();
    }
}
