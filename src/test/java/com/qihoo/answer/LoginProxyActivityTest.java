package com.qihoo.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.qihoo.answer.sdk.ResourceIds;
import com.qihoo.answer.sdk.lightsky.webview.JavascriptInterface;
import com.qihoo.answer.sdk.lightsky.webview.WebViewActivity;
import com.qihoo.usershare.login.UserLoginManager;
import com.qihoo.usershare.user.manager.PreferenceManager;
import com.qihoo.usershare.util.UserInfoManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Login asked by the quiz page: the host opens LoginProxyActivity, which starts the account login
 * and, once the user has logged in, hands the account to the page as its bind URL.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginProxyActivityTest {

    @Test
    public void loginFromPageReturnsAccountToPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebView web = pageAsksForLogin(app);

        Intent proxyIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginProxyActivity.class.getName(), proxyIntent.getComponent().getClassName());
        LoginProxyActivity proxy = Robolectric.buildActivity(LoginProxyActivity.class, proxyIntent).setup().get();
        assertEquals("com.qihoo.usershare.user.LoginAndRegisterActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The login screen stores the session and reports the login.
        PreferenceManager.put("uid", "u1001");
        UserInfoManager.setToken("tok-1001");
        UserLoginManager.getInstance().logout(true);
        shadowOf(Looper.getMainLooper()).idle();

        Uri bind = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("u1001", bind.getQueryParameter("qid"));
        assertEquals("tok-1001", bind.getQueryParameter("q"));
        assertTrue(bind.getQueryParameter("jumpurl").startsWith("https://quiz.example/million"));
        assertTrue(proxy.isFinishing());
        UserInfoManager.logout();
    }

    @Test
    public void leavingLoginWithoutLoggingInReportsFailureToPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebView web = pageAsksForLogin(app);

        ActivityController<LoginProxyActivity> proxy =
                Robolectric.buildActivity(LoginProxyActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The user backs out of the login screen: the proxy resumes again, closes and is destroyed.
        proxy.pause().resume();
        assertTrue(proxy.get().isFinishing());
        proxy.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // The failure sends the page to the bind URL without an account, pointing back to the page.
        Uri bind = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertNull(bind.getQueryParameter("qid"));
        assertTrue(String.valueOf(bind.getQueryParameter("jumpurl")).startsWith("https://quiz.example/million"));
    }

    /** Opens the quiz page and has it ask for a login through its bridge; returns the page's web view. */
    private static WebView pageAsksForLogin(Application app) throws Exception {
        Intent pageIntent = new Intent(app, WebViewActivity.class).putExtra("url", "https://quiz.example/million");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, pageIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) ((FrameLayout) page.findViewById(ResourceIds.ViewIds.webviewcontainer)).getChildAt(0);
        ((JavascriptInterface) shadowOf(web).getJavascriptInterface("AndroidBW")).H5CallNative(new JSONObject()
                .put("method", "doLoginHuajiao").put("callback", "cb")
                .put("params", "{\"backurl\":\"https://quiz.example/million\"}").toString());
        return web;
    }
}
