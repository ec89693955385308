package qihoo.answer.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.qihoo360.appstore.aidl.DownloadCallbackWrapper;
import com.qihoo360.appstore.aidl.RequestCallbackWrapper;
import com.qihoo360.appstore.recommend.export.data.ApkResInfoProxy;
import com.qihoo360.replugin.RePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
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
        for (int i = 0; i < 300; i++) {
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
        final LinkedBlockingQueue<Bundle> changes = new LinkedBlockingQueue<>();
        RePlugin.registerPluginBinder(PLUGIN, "DownloadCallback", new DownloadCallbackWrapper.Stub() {
            @Override
            public Bundle call(String method, String from, Bundle args) {
                args.setClassLoader(getClass().getClassLoader());
                changes.add(args.getBundle("KEY_ARGS_BUNDLE"));
                return null;
            }
        });
        BridgeTest.call("IDownloadWrapper", "METHOD_ADD_LISTENER", PLUGIN, new Bundle());

        ApkResInfoProxy apk = new ApkResInfoProxy();
        apk.resPackageName = "com.example.quizgame";
        apk.resName = "Quiz game";
        apk.versionCode = "7";
        apk.downloadUrl = FileService.serve("quizgame.apk", new byte[4096]);
        apk.resSize = 4096;
        Bundle start = new Bundle();
        start.putInt("KEY_DOWNLOAD_TYPE", 1);
        start.putParcelable("KEY_DOWNLOAD_APK_RESINFO", apk);
        BridgeTest.call("IDownloadWrapper", "METHOD_START_DOWNLOAD", PLUGIN, start);

        Bundle change = next(changes);
        assertNotNull("no download callback", change);
        assertEquals("com.example.quizgame", change.getString("KEY_DOWNLOAD_PACKAGENAME"));
        Bundle query = new Bundle();
        query.putString("KEY_DOWNLOAD_ID", change.getString("KEY_DOWNLOAD_ID"));
        assertEquals("com.example.quizgame",
                BridgeTest.call("IDownloadWrapper", "METHOD_GET_DOWNLOAD_INFO", PLUGIN, query).getString("KEY_DOWNLOAD_PACKAGENAME"));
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
                args.setClassLoader(getClass().getClassLoader());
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
