/*
 * Shows the system install prompt for one APK and reports what happened through broadcasts. The
 * static install builds the launch intent, and onCreate passes it to handleIntent. handleIntent
 * records the package under a request code derived from the APK path and starts the installer for
 * result. onActivityResult broadcasts install-finish, asks LocalApkMgr whether the package is
 * installed at least at the version from the launch intent, and sends failures to an error service
 * before closing. The pending maps and the resumed flag are the state these callbacks share.
 */
package com.qihoo.appstore.downloadshell.install.base.runner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.appstore.downloadshell.apkinfo.LocalApkMgr;
import com.qihoo.appstore.downloadshell.compat.HttpConfig;
import com.qihoo.appstore.downloadshell.compat.installsecurity.CloudIntentWrapper;
import com.qihoo.appstore.downloadshell.install.HandleNormalInstallErrorIntentService;
import com.qihoo.appstore.utils.BackgroundStartActivity;
import com.qihoo.utils.AndroidUtilsCompat;
import com.qihoo.utils.ApkUtils2;
import com.qihoo.utils.Logger;
import com.qihoo.utils.reflect.AppContextProvider;

import java.util.HashMap;
import java.util.Map;

public class NormalInstallActivity extends AndroidUtilsCompat.FixedActionAfterOnSaveInstanceStateActivity {

    /**
     * Maps each request code to the package name of an install started here. An entry is removed
     * when its result arrives, or flushed in onResume.
     */
    private final Map<Integer, String> pendingInstalls = new HashMap<>();
    private final Map<Integer, String> pendingUninstalls = new HashMap<>();

    /**
     * Name of the platform's install-result extra, read reflectively in handleIntent. When the
     * lookup fails it is empty, and the error code is then never read from result data.
     */
    private String installResultExtra;
    /**
     * Set true in onCreate and false in onPause. A false value in onResume means the user has come
     * back to this activity after leaving it, for example after the system installer screen.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resumed = true;
        handleIntent(getIntent());
    }

    protected void handleIntent(Intent intent) {
        String action = null == intent ? null : intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case "com.qihoo.appstore.ACTION_HANDLE_NORMAL_INSTALL":
                    installResultExtra = getInstallResultExtraKey();
                    String apkPath = intent.getStringExtra("apk_file_path");
                    String mPackageName = intent.getStringExtra("apk_packageName");
                    // A negative request code would mean no result is delivered, so the path hash
                    // is made non-negative; for example, a hash of -42 gives 42. The same path
                    // always maps to the same code, so repeating an install replaces the entry.
                    int requestCode = Math.abs(apkPath.hashCode());
                    pendingInstalls.put(requestCode, mPackageName);
                    ApkUtils2.installApkForResult(this, apkPath, requestCode, CloudIntentWrapper.getInstance());
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("NormalInstallActivity", "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        handleActivityResult(requestCode, data);
        // The activity exists only to carry one install prompt, so it closes once the result is
        // handled.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any entry still pending here has received no result. Broadcasting finish for it lets
        // listeners stop waiting even though the outcome is unknown.
        if (!resumed) {
            notifyFinishedBroadcasts();
            finish();
        }
    }

    /**
     * Sends one finish broadcast per pending entry, with the package name as the extra, then
     * clears each map so a later resume does not send them again.
     */
    private void notifyFinishedBroadcasts() {
        if (!pendingInstalls.isEmpty()) {
            for (Map.Entry<Integer, String> entry : pendingInstalls.entrySet()) {
                Intent intent = new Intent("com.qihoo.appstore.system_install_finish");
                intent.putExtra("apk_packageName", entry.getValue());
                sendBroadcast(intent);
            }
            pendingInstalls.clear();
        }
        if (!pendingUninstalls.isEmpty()) {
            for (Map.Entry<Integer, String> entry : pendingUninstalls.entrySet()) {
                Intent intent = new Intent("com.qihoo.appstore.system_uninstall_finish");
                intent.putExtra("apk_packageName", entry.getValue());
                sendBroadcast(intent);
            }
            pendingUninstalls.clear();
        }
    }


    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    private void handleActivityResult(int requestCode, Intent data) {
        if(pendingInstalls.containsKey(requestCode)) {
            Intent intent = new Intent("com.qihoo.appstore.system_install_finish");
            // The name is read before the remove on the next line, because the version check below
            // still needs it after the entry is gone.
            final String mPackageName = pendingInstalls.get(requestCode);
            intent.putExtra("apk_packageName", pendingInstalls.remove(requestCode));
            sendBroadcast(intent);

            String croudVersion = getIntent().getStringExtra("apk_versionCode");
            // 100 stays when there is no result data or no extra key. If the data lacks the extra,
            // getIntExtra returns 123456 instead.
            int normalInstallErr = 100;
            if (null != data && !TextUtils.isEmpty(installResultExtra)) {
                normalInstallErr = data.getIntExtra(installResultExtra, 123456);
                Logger.info("NormalInstallActivity", "normal install err:" + normalInstallErr);

            }

            if (!TextUtils.isEmpty(mPackageName)) {
                // A failure is reported only when the package is still below the version from the
                // launch intent. A cancelled prompt with the app already at that version sends
                // nothing to the error service.
                if (!LocalApkMgr.getInstance().isInstalledAtLeast(this, mPackageName, croudVersion)) {
                    HandleNormalInstallErrorIntentService.handleInstallError(this, mPackageName, croudVersion, normalInstallErr);
                }
            }
        } else {
            if(pendingUninstalls.containsKey(requestCode)) {
                Intent intent = new Intent("com.qihoo.appstore.system_uninstall_finish");
                intent.putExtra("apk_packageName", pendingUninstalls.remove(requestCode));
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Reads the static Intent.EXTRA_INSTALL_RESULT field by reflection. Any exception leaves the
     * empty string.
     */
    public String getInstallResultExtraKey() {
        String key = "";
        try {
            key = AppContextProvider.getStaticString("android.content.Intent", "EXTRA_INSTALL_RESULT");
        } catch (Exception e) {
        }

        return key;
    }

    /**
     * Entry point for callers; it packs the path, package and version into the launch intent. When
     * HttpConfig reports a visible activity, only NEW_TASK is added. Otherwise MULTIPLE_TASK is
     * added as well, so the prompt opens in a task of its own.
     */
    public static void install(Context context, String apkPath, String mPackageName, String croudVersion) {
        Intent intent = new Intent(context, NormalInstallActivity.class);
        intent.putExtra("apk_file_path", apkPath);
        intent.putExtra("apk_packageName", mPackageName);
        intent.putExtra("apk_versionCode", croudVersion);
        intent.setAction("com.qihoo.appstore.ACTION_HANDLE_NORMAL_INSTALL");
        if (HttpConfig.hasVisibleActivity()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        BackgroundStartActivity.startActivity(context, intent);
    }
}
