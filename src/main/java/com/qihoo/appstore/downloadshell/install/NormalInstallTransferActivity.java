/*
 * A short-lived activity that launches the system package installer for one APK, sometimes after
 * first starting a local VPN service, and reports an install that did not succeed. install()
 * checks the file, records its path and starts the activity. onCreate consumes that path to drop
 * repeat launches, then either installs at once or goes through VPN consent, startVpn and the VPN
 * state broadcast. doInstall launches the installer on a worker thread with a request code tracked
 * in pendingInstalls, and onActivityResult turns the result into an error report when the package
 * is not installed afterwards.
 */
package com.qihoo.appstore.downloadshell.install;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.qihoo.appstore.downloadshell.apkinfo.LocalApkMgr;
import com.qihoo.appstore.downloadshell.compat.HttpConfig;
import com.qihoo.appstore.downloadshell.compat.installsecurity.CloudIntentWrapper;
import com.qihoo.appstore.downloadshell.compat.installsecurity.vpn.LocalVPNService;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.appstore.utils.AppstoreSharePref;
import com.qihoo.appstore.utils.BackgroundStartActivity;
import com.qihoo.utils.ApkUtils2;
import com.qihoo.utils.AndroidUtilsCompat;
import com.qihoo.utils.Logger;
import com.qihoo.utils.crash.CrashReporter;
import com.qihoo.utils.reflect.AppContextProvider;
import com.qihoo.utils.thread.ThreadUtils;

import java.io.File;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NormalInstallTransferActivity extends AndroidUtilsCompat.FixedActionAfterOnSaveInstanceStateActivity {

    private static final String TAG = NormalInstallTransferActivity.class.getSimpleName();

    /**
     * The name of the result extra read reflectively from Intent. When it is empty, the error code
     * stays at 100.
     */
    private String installResultExtra;

    private String packageName, versionCode, apkFilePath;

    /**
     * Cleared in onPause, and set again in onCreate and after the VPN consent result. A resume
     * after any other pause therefore finishes the activity.
     */
    private boolean visible = false;

    /**
     * Makes the install run once, even when the delayed runnable, the VPN broadcast and
     * onActivityResult all try to start it.
     */
    private boolean installStarted;

    /**
     * Static, so Disconnected states add up across activity instances in the process; once it
     * reaches 3, canUseVpn turns false.
     */
    private static int vpnDisconnectCount = 0;

    /**
     * Maps installer request codes (0 to 49) to package names, so onActivityResult can tell an
     * install result from the VPN consent result (101).
     */
    private final ConcurrentHashMap<Integer, String> pendingInstalls = new ConcurrentHashMap<>();

    /**
     * Static queue of paths passed to install(). onCreate removes one to prove a launch is fresh.
     */
    private final static ConcurrentLinkedQueue<String> pendingApkPaths = new ConcurrentLinkedQueue<>();

    private final Handler handler = new Handler();

    private boolean vpnStopped = false;

    /**
     * Fallback that installs 1000 ms after startVpn if no VPN state broadcast arrives first.
     */
    private final Runnable startInstallRunnable = new Runnable() {
        @Override
        public void run() {
            startInstallAsync();
        }
    };

    private final Runnable stopVpnRunnable = new Runnable() {
        @Override
        public void run() {
            stopVpn();
        }
    };

    /**
     * Any VPN state starts the install at once and cancels the fallback. A Disconnected state
     * counts toward the limit, and any other state schedules stopVpn 10000 ms later.
     */
    private final BroadcastReceiver vpnStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.qihoo.appstore.installsecurity.vpn.LocalVPNService.VPN_STATE".equals(intent.getAction())) {
                handler.removeCallbacks(startInstallRunnable);
                startInstallAsync();

                if ("Disconnected".equals(intent.getStringExtra("extra_info"))) {
                    vpnDisconnectCount++;
                } else {
                    handler.postDelayed(stopVpnRunnable, 10000);
                }
            }
        }
    };

    /**
     * A launch counts as fresh only if its path is still queued; the path is consumed, so a later
     * launch with the same intent is a repeat. A null intent is a repeat, while an intent without
     * a path is not.
     */
    private boolean isRepeat(Intent intent) {
        boolean repeat = false;
        Logger.debug(TAG, "isRepeat begin");
        if (intent != null) {
            String apkFile = intent.getStringExtra("apk_file_path");
            if (!TextUtils.isEmpty(apkFile)) {
                Logger.debug(TAG, "isRepeat intent: apkFile: " + apkFile);
                // Above 100 entries, the oldest path is dropped before the lookup, so a very old
                // launch can then be treated as a repeat.
                if (pendingApkPaths.size() > 100) {
                    pendingApkPaths.poll();
                }
                if (pendingApkPaths.contains(apkFile)) {
                    Logger.debug(TAG, "isRepeat intent: remove OK : " + apkFile);
                    pendingApkPaths.remove(apkFile);
                } else {
                    repeat = true;
                    Logger.debug(TAG, "isRepeat intent: repeat error : " + apkFile);
                }
            } else {
                Logger.debug(TAG, "isRepeat intent: apkFile: " + "null ");
            }
        } else {
            repeat = true;
            Logger.debug(TAG, "isRepeat intent: " + "null");
        }
        Logger.debug(TAG, "isRepeat isRepeat: " + repeat);
        return repeat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        visible = true;

        if (isRepeat(getIntent())) {
            finish();
            return;
        }
        // When prepareVpn returns true, the install is started later by the receiver, the fallback
        // runnable or onActivityResult.
        if (prepareVpn()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(vpnStateReceiver,
                    new IntentFilter("com.qihoo.appstore.installsecurity.vpn.LocalVPNService.VPN_STATE"));
        } else {
            startInstallAsync();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(vpnStateReceiver);
        super.onDestroy();
    }

    private void startInstallAsync() {
        if (!installStarted) {
            installStarted = true;
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    doInstall();
                }
            });
        }
    }

    /**
     * Runs on a pool thread. It reads the install extras, then calls installApk with a request
     * code derived from the path.
     */
    private void doInstall() {
        installResultExtra = getInstallResultExtra();
        packageName = getIntent().getStringExtra("apk_packageName");
        versionCode = getIntent().getStringExtra("apk_versionCode");
        apkFilePath = getIntent().getStringExtra("apk_file_path");
        int mPendingId = 0;
        if (!TextUtils.isEmpty(apkFilePath)) {
            // Random seeded with the path's hash gives the same code for the same path, always
            // from 0 to 49. This range never collides with the VPN request code 101; a missing
            // path uses 0.
            mPendingId = new Random(apkFilePath.hashCode()).nextInt(50);
        }

        if (packageName != null) {
            pendingInstalls.put(mPendingId, packageName);
        }
        ApkUtils2.installApk(this, apkFilePath, mPendingId, CloudIntentWrapper.getInstance());
    }

    /**
     * Paths that are empty or missing are reported at once with 104 or 103 and no activity is
     * started.
     */
    public static void install(Context context, String apkFile, String packageName, String versionCode) {
        if (TextUtils.isEmpty(apkFile)) {
            HandleNormalInstallErrorIntentService.handleInstallError(context, packageName, versionCode, 104);
        } else {
            if (!new File(apkFile).exists()) {
                HandleNormalInstallErrorIntentService.handleInstallError(context, packageName, versionCode, 103);
            } else {
                Intent intent = new Intent(context, NormalInstallTransferActivity.class);
                // The path is queued before the launch so that isRepeat in onCreate finds it.
                pendingApkPaths.add(apkFile);
                intent.putExtra("apk_file_path", apkFile);
                intent.putExtra("apk_packageName", packageName);
                intent.putExtra("apk_versionCode", versionCode);
                if (HttpConfig.hasVisibleActivity()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                try {
                    BackgroundStartActivity.startActivity(context, intent, null, new InstallActivityStartHandler());
                } catch (ActivityNotFoundException e) {
                    Logger.warn(TAG, "install", e);
                }
            }
        }
    }

    /**
     * Request 101 is the VPN consent result. Consent leads to startVpn; refusal raises the stored
     * VPN connect count and installs without the VPN. Other codes are matched against
     * pendingInstalls.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            // onActivityResult runs before onResume, so setting visible here stops onResume from
            // finishing the activity after the consent screen.
            visible = true;
            if (resultCode == Activity.RESULT_OK) {
                startVpn();
            } else {
                AppstoreSharePref.increaseVpnConnectTimes();
                startInstallAsync();
                StatHelper.onEvent("install_monitor", "cancel");
            }
        } else if (pendingInstalls.containsKey(requestCode)) {
            pendingInstalls.remove(requestCode);
            int errorcode = 100;
            if (data != null && !TextUtils.isEmpty(installResultExtra)) {
                // 123456 is used when the result data lacks the extra.
                errorcode = data.getIntExtra(installResultExtra, 123456);
                Logger.debug(TAG, "normal install err:" + errorcode);
            }
            if (!TextUtils.isEmpty(packageName)) {
                //判断是否安装成功，成功则不触发失败路脚
                if (!LocalApkMgr.getInstance().isInstalledAtLeast(this, packageName, versionCode)) {
                    HandleNormalInstallErrorIntentService.handleInstallError(this, packageName, versionCode, errorcode);
                }
            }
        }
    }

    /**
     * Reads the static EXTRA_INSTALL_RESULT field of Intent by name. Any exception leaves the
     * result empty.
     */
    public String getInstallResultExtra() {
        String result = "";
        try {
            result = AppContextProvider.getStaticString(Intent.class.getName(), "EXTRA_INSTALL_RESULT");
        } catch (Exception ex) {}
        return result;
    }

    @Override
    protected void onPause() {
        visible = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume after a pause that visible was not reset for, such as returning from the
        // installer, ends the activity and stops the VPN now rather than after the 10000 ms delay.
        if (!visible) {
            finish();
            handler.removeCallbacks(stopVpnRunnable);
            stopVpn();
        }
    }

    /**
     * The VPN service gets the package route list from CloudIntentWrapper. The install is
     * scheduled 1000 ms later as a fallback, in case no state broadcast arrives.
     */
    private void startVpn() {
        Intent intent = new Intent(this, LocalVPNService.class);
        intent.setAction("com.qihoo.appstore.installsecurity.vpn.LocalVPNService.ACTION_START");
        intent.putStringArrayListExtra("vpn_route", CloudIntentWrapper.getInstance().getPackageList());
        try {
            startService(intent);
        } catch (RuntimeException e) {
            CrashReporter.getInstance().report(e, "startVpnService");
        }

        handler.postDelayed(startInstallRunnable, 1000);

        StatHelper.onEvent("install_monitor", "ok");
    }

    /**
     * Returns true when the VPN path was taken. If prepare returns null, consent is already
     * granted and the result handler is called directly with RESULT_OK. A failure while preparing
     * or showing the consent screen returns false, so onCreate installs without the VPN.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private boolean prepareVpn() {
        if (canUseVpn()) {
            StatHelper.onEvent("install_monitor", "start_vpn");
            Intent vpnIntent = null;
            try {
                vpnIntent = VpnService.prepare(this);
            } catch(RuntimeException e) {
                if (Logger.isDebug()) {
                    Logger.error(TAG, "VpnService.prepare(this)", e);
                }
                return false;
            }

            if (vpnIntent != null) {
                try {
                    startActivityForResult(vpnIntent, 101);
                } catch(RuntimeException e) {
                    if (Logger.isDebug()) {
                        Logger.error(TAG, "startActivityForResult(vpnIntent, VPN_REQUEST_CODE)", e);
                    }
                    return false;
                }
            } else {
                onActivityResult(101, Activity.RESULT_OK, null);
            }
            return true;
        }

        return false;
    }

    /**
     * The VPN is allowed only while a route list exists, and the stored connect count and the
     * disconnect count in this process are each below 3.
     */
    private boolean canUseVpn() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                && CloudIntentWrapper.getInstance().hasPackageList()
                && AppstoreSharePref.getVpnConnectTimes() < 3
                && vpnDisconnectCount < 3;
    }

    private void stopVpn() {
        // Runs once per activity and only while canUseVpn still holds, so the 10 s timer and
        // onResume do not both send the stop action.
        if (!vpnStopped && canUseVpn()) {
            vpnStopped = true;
            Intent intent = new Intent(this, LocalVPNService.class);
            intent.setAction("com.qihoo.appstore.installsecurity.vpn.LocalVPNService.ACTION_STOP");
            try {
                startService(intent);
            } catch (RuntimeException e) {
                CrashReporter.getInstance().report(e, "stopVpnService");
            }
        }
    }
}
