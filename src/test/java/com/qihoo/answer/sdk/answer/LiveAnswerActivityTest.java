package com.qihoo.answer.sdk.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.dalvavex.video.cloudplayer.PlayerViewProxy;
import com.qihoo.answer.sdk.ResourceIds;
import com.qihoo.answer.sdk.lightsky.webview.JavascriptInterface;
import com.qihoo.answer.sdk.lightsky.webview.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * The live screen: opened by the page's openPage with isLive, it plays the stream under the
 * transparent page, switches stream on changeLive and stops during a phone call.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveAnswerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String pageLoadedOnCreate;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The data source of the player the screen plays through, null when none plays. */
    private static String playing(LiveAnswerActivity activity) throws Exception {
        PlayerViewProxy proxy = (PlayerViewProxy) field(activity, "playerProxy");
        Object player = field(proxy, "mLiveCloudPlayer");
        return player != null && proxy.isPlaying() ? (String) field(player, "dataSource") : null;
    }

    private static void callBridge(android.webkit.WebView web, String method, String params) throws Exception {
        final String json = new JSONObject().put("method", method).put("params", params).toString();
        final JavascriptInterface bridge = (JavascriptInterface) shadowOf(web).getJavascriptInterface("AndroidBW");
        Thread javaBridge = new Thread(() -> bridge.H5CallNative(json));
        javaBridge.start();
        javaBridge.join();
        idle();
    }

    private ActivityController<LiveAnswerActivity> liveController;

    private LiveAnswerActivity openLiveFromPage() throws Exception {
        Intent pageIntent = new Intent(app, WebViewActivity.class).putExtra("url", "https://quiz.example/million");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, pageIntent).setup().get();
        idle();
        android.webkit.WebView pageWeb = (android.webkit.WebView) ((android.view.ViewGroup)
                page.findViewById(ResourceIds.ViewIds.webviewcontainer)).getChildAt(0);
        callBridge(pageWeb, "openPage", "{\"url\":\"https://quiz.example/live\",\"liveUrl\":\"rtmp://live.example/s1\",\"isLive\":true}");
        Intent liveIntent = shadowOf(app).getNextStartedActivity();
        ActivityController<LiveAnswerActivity> controller = Robolectric.buildActivity(LiveAnswerActivity.class, liveIntent).create();
        liveController = controller;
        pageLoadedOnCreate = shadowOf(controller.get().webView).getLastLoadedUrl();
        LiveAnswerActivity live = controller.start().postCreate(null).resume().visible().get();
        idle();
        return live;
    }

    @Test
    public void playsStreamUnderPageAndSwitchesOnChangeLive() throws Exception {
        LiveAnswerActivity live = openLiveFromPage();

        assertEquals("rtmp://live.example/s1", playing(live));
        assertEquals(View.GONE, live.findViewById(ResourceIds.ViewIds.answer_player_cover).getVisibility());
        assertEquals("https://quiz.example/live", pageLoadedOnCreate);

        callBridge(live.webView, "changeLive", "{\"liveurl\":\"rtmp://live.example/s2\"}");
        assertEquals("rtmp://live.example/s2", playing(live));
    }

    @Test
    public void phoneCallStopsPlaybackAndItsEndResumes() throws Exception {
        LiveAnswerActivity live = openLiveFromPage();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertFalse(live.isFinishing());
        assertNull(playing(live));

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertEquals("rtmp://live.example/s1", playing(live));
    }

    @Test
    public void newPageWithoutStreamKeepsStreamToResumeAfterCall() throws Exception {
        LiveAnswerActivity live = openLiveFromPage();
        callBridge(live.webView, "openPage", "{\"url\":\"https://quiz.example/live2\",\"isLive\":true}");
        liveController.newIntent(shadowOf(app).getNextStartedActivity());
        idle();
        assertEquals("https://quiz.example/live2", shadowOf(live.webView).getLastLoadedUrl());

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertNull(playing(live));

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertEquals("rtmp://live.example/s1", playing(live));
    }
}
