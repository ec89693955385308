package com.qihoo.answer.sdk.lightsky.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.qihoo.answer.LoginProxyActivity;
import com.qihoo.answer.sdk.AnswerSDK;
import com.qihoo.answer.sdk.ResourceIds;
import com.qihoo.answer.sdk.answer.LiveAnswerActivity;
import com.qihoo.answer.sdk.export.LogInterceptor;
import com.qihoo.usershare.share.ShareProxyActivity;
import com.qihoo.usershare.user.manager.PreferenceManager;
import com.qihoo.usershare.util.UserInfoManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The page's bridge "AndroidBW": each method group called the way the page calls it,
 * H5CallNative({method, callback, params}), on a quiz page opened by the app.
 */
@RunWith(RobolectricTestRunner.class)
public class JavascriptInterfaceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private WebViewActivity activity;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebView openPage() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", "https://quiz.example/million");
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        idle();
        FrameLayout container = activity.findViewById(ResourceIds.ViewIds.webviewcontainer);
        return (WebView) container.getChildAt(0);
    }

    /**
     * The page's call, made like the WebView makes it (off the main thread); returns the last URL
     * the WebView loaded (the callback, if any).
     */
    private static String call(WebView web, String method, String params) throws Exception {
        final String json = new JSONObject().put("method", method).put("callback", "cb").put("params", params).toString();
        final JavascriptInterface bridge = (JavascriptInterface) shadowOf(web).getJavascriptInterface("AndroidBW");
        Thread javaBridge = new Thread(() -> bridge.H5CallNative(json));
        javaBridge.start();
        javaBridge.join();
        idle();
        return shadowOf(web).getLastLoadedUrl();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bridgeIsCallableFromPages() throws Exception {
        assertTrue(JavascriptInterface.class.getMethod("H5CallNative", String.class)
                .isAnnotationPresent(android.webkit.JavascriptInterface.class));
    }

    @Test
    public void clientInfoNetworkInstallAndStorageAnswerTheCallback() throws Exception {
        WebView web = openPage();

        JSONObject info = callbackArgument(call(web, "getClientInfo", "{}"));
        assertEquals(app.getPackageName(), info.getString("apkid"));
        assertEquals("10007", info.getString("version_sdk"));
        assertTrue(callbackArgument(call(web, "checkNetworkType", "{}")).getString("type").matches("1|2"));
        assertEquals("1", callbackArgument(call(web, "checkInstall", "{\"packageName\":\"" + app.getPackageName() + "\"}")).getString("status"));
        assertEquals("0", callbackArgument(call(web, "checkInstall", "{\"packageName\":\"no.such.app\"}")).getString("status"));

        call(web, "setValue", "{\"round\":\"3\"}");
        assertEquals("3", callbackArgument(call(web, "getValue", "{\"key\":\"round\"}")).getString("round"));
    }

    private static JSONObject callbackArgument(String url) throws Exception {
        assertTrue(url, url.startsWith("javascript:cb(") && url.endsWith(")"));
        return new JSONObject(url.substring("javascript:cb(".length(), url.length() - 1));
    }

    @Test
    public void openPageSchemaAndClose() throws Exception {
        WebView web = openPage();

        call(web, "openPage", "{\"url\":\"https://quiz.example/rank\"}");
        Intent page = nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://quiz.example/rank", page.getStringExtra("url"));

        call(web, "openPage", "{\"url\":\"https://quiz.example/live\",\"liveUrl\":\"rtmp://live.example/s1\"}");
        Intent live = nextStarted();
        assertEquals(LiveAnswerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("rtmp://live.example/s1", live.getStringExtra("key_play_url"));
        assertEquals("https://quiz.example/live", live.getStringExtra("key_load_url"));

        call(web, "openSchema", "{\"uri\":\"market://details?id=com.example\"}");
        assertEquals("market://details?id=com.example", nextStarted().getDataString());

        call(web, "sendStayContent", "{\"content\":\"Stay for the next round?\"}");
        call(web, "close", "{}");
        Dialog stay = ShadowDialog.getLatestDialog();
        assertTrue(stay.isShowing());
        assertFalse(activity.isFinishing());

        call(openPage(), "close", "{}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginShareAndInviteCodeGoToTheHost() throws Exception {
        WebView web = openPage();

        call(web, "doLoginHuajiao", "{\"backurl\":\"https://quiz.example/million\"}");
        assertEquals(LoginProxyActivity.class.getName(), nextStarted().getComponent().getClassName());

        String result = call(web, "share", "{\"url\":\"https://quiz.example/s\",\"imageUrl\":\"https://quiz.example/i.png\","
                + "\"title\":\"Quiz\",\"desc\":\"Join\"}");
        Intent share = nextStarted();
        assertEquals(ShareProxyActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("https://quiz.example/s", share.getStringExtra("KEY_SHARE_URL"));
        assertEquals("javascript:cb(0)", result);
        assertEquals("javascript:cb(-1)", call(web, "share", "{\"url\":\"https://quiz.example/s\"}"));

        call(web, "sendInviteCode", "{\"code\":\"AB12\",\"id\":\"invite\"}");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("AB12", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void loginOfLoggedInUserReloadsPageWithBindUrl() throws Exception {
        PreferenceManager.put("uid", "u2002");
        UserInfoManager.setToken("tok-2002");
        try {
            WebView web = openPage();

            Uri bind = Uri.parse(call(web, "doLoginHuajiao", "{\"backurl\":\"https://quiz.example/million\"}"));
            assertEquals("u2002", bind.getQueryParameter("qid"));
            assertEquals("tok-2002", bind.getQueryParameter("q"));
        } finally {
            UserInfoManager.logout();
        }
    }

    @Test
    public void toastCopyVibrateAndLog() throws Exception {
        WebView web = openPage();
        final BlockingQueue<String> logged = new ArrayBlockingQueue<String>(1);
        LogInterceptor hostInterceptor = AnswerSDK.getLogInterceptor();
        AnswerSDK.setLogInterceptor(new LogInterceptor() {
            @Override
            public void onLogMessage(String message) {
                logged.add(message);
            }
        });
        try {
            call(web, "toast", "{\"text\":\"Correct!\"}");
            assertEquals("Correct!", ShadowToast.getTextOfLatestToast());

            call(web, "copy", "{\"text\":\"https://quiz.example/s\"}");
            ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("https://quiz.example/s", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            call(web, "vibrator", "{\"time\":120}");
            assertEquals(120, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

            call(web, "log", "{\"text\":\"round 3 shown\"}");
            assertEquals("round 3 shown", logged.poll(5, TimeUnit.SECONDS));
        } finally {
            AnswerSDK.setLogInterceptor(hostInterceptor);
        }
    }

    @Test
    public void downloadApkThenInstallIt() throws Exception {
        final byte[] apk = "PK-not-really-an-apk".getBytes("UTF-8");
        StandInServer.handle("/answer-test/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            OutputStream os = exchange.getResponseBody();
            os.write(apk);
            os.close();
        });
        // Device layout: the public Downloads folder lies in the external storage root.
        java.nio.file.Path sdcard = Files.createTempDirectory("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        WebView web = openPage();

        String url = call(web, "downloadApk", "{\"url\":\"" + StandInServer.baseUrl() + "/answer-test/game.apk\"}");
        for (int i = 0; i < 400 && !url.startsWith("javascript:cb("); i++) {
            Thread.sleep(50);
            idle();
            url = shadowOf(web).getLastLoadedUrl();
        }
        JSONObject result = callbackArgument(url);
        assertEquals("1", result.getString("status"));
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "game.apk");
        assertEquals("PK-not-really-an-apk", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

        call(web, "installApk", "{\"id\":\"" + result.getInt("id") + "\"}");
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".answer.sdk.fileprovider", install.getData().getAuthority());
    }
}
