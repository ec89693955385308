package com.qihoo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.norretro.dialog.CommonDialog;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadservice.DownloadServiceBinding;
import com.qihoo.downloadservice.Services;
import com.qihoo.productdatainfo.url.UrlBuilder;
import com.qihoo360.replugin.RePlugin;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;

import standin.AntiHijackSigner;
import standin.FileService;
import standin.UpdateService;

/**
 * Launching a plugin that is not installed: its info comes from the plugin info server, the APK is
 * downloaded, installed into the plugin framework and its activity started; cancelling the
 * download dialog stops the launch.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginLauncherTest {
    private static final String PLUGIN = "com.example.quizplugin";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Boolean[] result = new Boolean[2];
    private final PluginLauncher2.LaunchCallback callback = new PluginLauncher2.LaunchCallback() {
        @Override
        public void onProgress(String pluginName, int progress) {
        }

        @Override
        public void onLaunched(Activity activity, String pluginName, Intent intent, boolean launched, boolean cancelled) {
            result[0] = launched;
            result[1] = cancelled;
        }
    };

    @Before
    public void offerPlugin() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DownloadServiceBinding.bind();
        AntiHijackSigner.installKey(RuntimeEnvironment.getApplication());
        UrlBuilder.setHosts(UpdateService.register());
        UpdateService.offerPlugin(PLUGIN, 3, "1.3", "download", PluginApk.build(folder.getRoot(), PLUGIN, 3));
    }

    /** Runs the app for up to the given seconds; stopAtResult ends it once the launch reported. */
    private void run(int seconds, boolean stopAtResult) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !(stopAtResult && result[0] != null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    @Test
    public void missingPluginIsDownloadedInstalledAndLaunched() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginLauncher.launchPluginWithCallbacks(activity, PLUGIN, PLUGIN + ".EntryActivity", new PluginInstaller(), callback, null, null);
        run(30, true);

        assertEquals(Boolean.TRUE, result[0]);
        assertEquals(3, RePlugin.getPluginVersion(PLUGIN));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PLUGIN + ".EntryActivity", started.getComponent().getClassName());
    }

    @Test
    public void missingPluginOnMobileDataAsksBeforeDownloading() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginLauncher.launchPluginWithCallbacks(activity, PLUGIN, PLUGIN + ".EntryActivity", new PluginInstaller(), callback, null, null);
        run(3, false);

        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
        assertNull(Services.taskManager.findByPackage(PLUGIN));
    }

    @Test
    public void cancellingTheDownloadDialogStopsTheLaunch() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginLauncher.launchPluginWithCallbacks(activity, PLUGIN, PLUGIN + ".EntryActivity", new PluginInstaller(), callback, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PluginDownloadDialog);
        dialog.findViewById(R.id.cancel_text).performClick();
        run(3, false);

        assertEquals(Boolean.FALSE, result[0]);
        assertEquals(Boolean.TRUE, result[1]);
        assertFalse(dialog.isShowing());
        assertFalse(new File(PluginUtils.getPluginApkPath(activity, PLUGIN)).exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void cancellingMidDownloadRemovesTheTaskAndItsFiles() throws Exception {
        FileService.throttle(64, 300);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginLauncher.launchPluginWithCallbacks(activity, PLUGIN, PLUGIN + ".EntryActivity", new PluginInstaller(), callback, null, null);
        QHDownloadResInfo task = null;
        for (int i = 0; i < 600 && (task == null || task.currentBytes == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            task = Services.taskManager.findByPackage(PLUGIN);
        }
        assertEquals(192, task.downloadStatus);
        File saved = new File(task.savedPath);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_text).performClick();
        run(5, false);

        assertEquals(Boolean.TRUE, result[1]);
        assertNull(Services.taskManager.findByPackage(PLUGIN));
        assertEquals(0, saved.getParentFile().list((dir, name) -> name.startsWith(saved.getName())).length);
        FileService.throttle(64 * 1024, 0);
    }
}
