package com.qihoo.answer.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.qihoo.answer.LoginProxyActivity;
import com.qihoo.answer.sdk.lightsky.webview.WebViewActivity;
import com.qihoo.answer.sdk.lightsky.webview.WebViewFragment;
import com.qihoo360.appstore.aidl.BundleHandler;
import com.qihoo360.appstore.aidl.WrapperDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The quiz page as the app opens it: AnswerSDK.openAnswer starts the lightsky WebViewActivity,
 * which loads the page and tells the host it is up.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerSDKTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView webViewOf(WebViewActivity activity) {
        FrameLayout container = activity.findViewById(ResourceIds.ViewIds.webviewcontainer);
        return container == null || container.getChildCount() == 0 ? null : (WebView) container.getChildAt(0);
    }

    @Test
    public void openAnswerLoadsPageWithCommonParamsAndNotifiesLaunch() {
        final List<String> launchCalls = new ArrayList<String>();
        WrapperDispatcher.getInstance().register(13, new BundleHandler() {
            @Override
            public Bundle handle(int id, String method, Bundle params) {
                launchCalls.add(params.getString("KEY_METHOD_NAME"));
                return new Bundle();
            }
        });
        Bundle extra = new Bundle();
        extra.putBoolean("KEY_LAUNCH_NOTIFY", true);

        assertTrue(AnswerSDK.openAnswer(app, "https://quiz.example/million?notitle=true", extra));

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        Uri url = Uri.parse(intent.getStringExtra("url"));
        assertEquals("/million", url.getPath());
        assertEquals("true", url.getQueryParameter("notitle"));
        assertEquals("10007", url.getQueryParameter("version_sdk"));
        assertEquals(app.getPackageName(), url.getQueryParameter("apkid"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), url.getQueryParameter("os"));

        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        idle();
        assertEquals(intent.getStringExtra("url"), shadowOf(webViewOf(activity)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.ViewIds.web_view_title).getVisibility());
        assertEquals("[onLaunch]", launchCalls.toString());
    }

    @Test
    public void openAnswerKeepsEncodedNestedUrlIntact() {
        String jump = "https://quiz.example/a?x=1&y=2";

        assertTrue(AnswerSDK.openAnswer(app, "https://quiz.example/million?jumpurl=" + Uri.encode(jump), null));

        Uri url = Uri.parse(shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        assertEquals(jump, url.getQueryParameter("jumpurl"));
        assertNull(url.getQueryParameter("y"));
        assertEquals("10007", url.getQueryParameter("version_sdk"));
    }

    @Test
    public void openAnswerAgainLoadsNewPageInSameFragment() {
        AnswerSDK.openAnswer(app, "https://quiz.example/a", null);
        ActivityController<WebViewActivity> controller =
                Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();

        AnswerSDK.openAnswer(app, "https://quiz.example/b", null);
        Intent second = shadowOf(app).getNextStartedActivity();
        controller.newIntent(second);
        idle();

        List<WebViewFragment> fragments = new ArrayList<WebViewFragment>();
        for (android.app.Fragment fragment : controller.get().getFragmentManager().getFragments()) {
            if (fragment instanceof WebViewFragment) {
                fragments.add((WebViewFragment) fragment);
            }
        }
        assertEquals(1, fragments.size());
        assertEquals(second.getStringExtra("url"), shadowOf(fragments.get(0).getWebView()).getLastLoadedUrl());
    }

    @Test
    public void offlineStartShowsRetryInsteadOfPage() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", "https://quiz.example/million");

        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        idle();

        assertNotNull(activity.findViewById(ResourceIds.ViewIds.common_retry_btn));
        assertNull(webViewOf(activity));
    }

    @Test
    public void loginAndErrorUrlsAreHandledByTheApp() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", "https://quiz.example/million");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        idle();
        WebView web = webViewOf(activity);

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://quiz.example/login"));
        assertEquals(LoginProxyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://quiz.example/error?errno=10001"));
        idle();
        assertEquals("用户登录验证错误", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
