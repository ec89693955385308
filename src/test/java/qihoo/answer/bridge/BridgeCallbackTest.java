package qihoo.answer.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.qihoo.downloadservice.DownloadServiceBinding;
import com.qihoo360.appstore.aidl.DownloadCallbackWrapper;
import com.qihoo360.appstore.aidl.RequestCallbackWrapper;
import com.qihoo360.appstore.recommend.export.data.ApkResInfoProxy;
import com.qihoo360.replugin.RePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.FileService;
import standin.StandInServer;

/**
 * Bridge calls whose answer comes back later through a callback binder the plugin exports under
 * its name (the host finds it with Factory.query(plugin, "DownloadCallback" | "RequestCallback")).
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeCallbackTest {
    private static final String PLUGIN = "com.qihoo360.huajiao.answer";

    /** Waits for the next callback Bundle while the main looper runs the host's posted work. */
    private static Bundle next(LinkedBlockingQueue<Bundle> queue) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Bundle bundle = queue.poll(50, TimeUnit.MILLISECONDS);
            if (bundle != null) {
                return bundle;
            }
        }
        return null;
    }

    @Test
    public void downloadStartedThroughTheBridgeReportsToThePluginCallback() throws Exception {
        DownloadServiceBinding.bind();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final LinkedBlockingQueue<Bundle> changes = new LinkedBlockingQueue<>();
        RePlugin.registerPluginBinder(PLUGIN, "DownloadCallback", new DownloadCallbackWrapper.Stub() {
            @Override
            public Bundle call(String method, String from, Bundle args) {
                changes.add(args.getBundle("KEY_ARGS_BUNDLE"));
                return null;
            }
        });
        BridgeTest.call("IDownloadWrapper", "METHOD_ADD_LISTENER", PLUGIN, new Bundle());

        // A plugin package (apkType 5): the host downloads it and installs nothing.
        byte[] data = new byte[64 * 1024];
        ApkResInfoProxy apk = new ApkResInfoProxy();
        apk.resPackageName = "com.example.quizgame";
        apk.resName = "quizgame";
        apk.versionCode = "7";
        apk.apkType = 5;
        apk.downloadUrl = FileService.serve("quizgame.apk", data);
        apk.resSize = data.length;
        Bundle start = new Bundle();
        start.putInt("KEY_DOWNLOAD_TYPE", 1);
        start.putParcelable("KEY_DOWNLOAD_APK_RESINFO", apk);
        BridgeTest.call("IDownloadWrapper", "METHOD_START_DOWNLOAD", PLUGIN, start);

        Bundle change;
        do {
            change = next(changes);
            assertNotNull("no finished download reported", change);
        } while (change.getInt("KEY_STATUS") != 200);
        assertEquals("com.example.quizgame7_plugin_suffic", change.getString("KEY_DOWNLOAD_ID"));
        assertEquals("com.example.quizgame", change.getString("KEY_DOWNLOAD_PACKAGENAME"));
        assertArrayEquals(data, Files.readAllBytes(new File(change.getString("KEY_SAVE_PATH")).toPath()));
    }

    @Test
    public void requestIsAnsweredByTheServerThroughThePluginCallback() throws Exception {
        StandInServer.handle("/plugin/quiz.json", exchange -> {
            byte[] body = "{\"round\":3}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        final LinkedBlockingQueue<Bundle> results = new LinkedBlockingQueue<>();
        RePlugin.registerPluginBinder(PLUGIN, "RequestCallback", new RequestCallbackWrapper.Stub() {
            @Override
            public Bundle onRequestResult(String method, String from, Bundle args) {
                results.add(args.getBundle("KEY_ARGS_BUNDLE"));
                return null;
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        });
        Bundle request = new Bundle();
        request.putString("KEY_REQUEST_URL", StandInServer.baseUrl() + "/plugin/quiz.json");
        request.putLong("key_mark", 5);
        BridgeTest.call("IRequestWrapper", "METHOD_ASYNC_REQUEST", PLUGIN, request);

        Bundle result = next(results);
        assertNotNull("no request callback", result);
        assertTrue(result.getBoolean("key_success"));
        assertEquals(5, result.getLong("key_mark"));
        assertEquals(3, new org.json.JSONObject(result.getString("key_result")).getInt("round"));
    }
}
