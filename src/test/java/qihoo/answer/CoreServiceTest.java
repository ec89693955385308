package qihoo.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.qihoo.downloadservice.DownloadServiceBinding;
import com.qihoo.plugin.PluginApk;
import com.qihoo.productdatainfo.url.UrlBuilder;
import com.qihoo360.replugin.RePlugin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import standin.AntiHijackSigner;
import standin.UpdateService;

/**
 * Background plugin update: a network change to Wi-Fi makes CoreService start TransitService,
 * which asks the plugin status server; a newer plugin offered there is downloaded and installed.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {
    private static final String PLUGIN = "com.example.quizbackground";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void wifiChangeChecksAndInstallsPluginUpdates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadServiceBinding.bind();
        AntiHijackSigner.installKey(app);
        UrlBuilder.setHosts(UpdateService.register());
        UpdateService.offerPlugin(PLUGIN, 3, "1.3", "download", PluginApk.build(folder.getRoot(), PLUGIN, 3));
        Robolectric.buildService(CoreService.class).create();

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent transit = null;
        for (int i = 0; i < 2 && transit == null; i++) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (TransitService.class.getName().equals(started.getComponent().getClassName())) {
                    transit = started;
                }
            }
        }
        assertEquals("ACTION_ON_WIFI_AVAILABLE", transit.getAction());

        Robolectric.buildService(TransitService.class, transit).create().get().onHandleIntent(transit);
        for (int i = 0; i < 300 && RePlugin.getPluginVersion(PLUGIN) != 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(UpdateService.requests().stream().anyMatch(request -> request.startsWith(UpdateService.PLUGIN_STATUS_PATH)));
        assertEquals(3, RePlugin.getPluginVersion(PLUGIN));
    }
}
