package com.qihoo.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.answer.sdk.ActivityLauncherHolder;
import com.qihoo.answer.sdk.ResourceIds;
import com.qihoo.feedback.basedialog.BaseDialogActivity;
import com.qihoo.productdatainfo.url.UrlBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.FeedbackService;
import standin.StandInServer;

/**
 * Feedback: opened from the user-center sheet, the page submits through
 * AndroidWebview.submitFeedback and the form reaches the upload server (stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackNewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private FeedBackJavascriptInterface openFeedback() {
        Intent intent = new Intent(app, FeedBackNewActivity.class)
                .putExtra("url", "http://feedback.example/feedback2/detail?showSearch=0&type=9");
        FeedBackNewActivity activity = Robolectric.buildActivity(FeedBackNewActivity.class, intent).setup().get();
        idle();
        FrameLayout container = activity.findViewById(ResourceIds.ViewIds.webviewcontainer);
        return (FeedBackJavascriptInterface) shadowOf((WebView) container.getChildAt(0)).getJavascriptInterface("AndroidWebview");
    }

    /** The page's call, made like the WebView makes it: off the main thread. */
    private static void submitFromPage(final FeedBackJavascriptInterface bridge, final String json) throws Exception {
        Thread javaBridge = new Thread(() -> bridge.submitFeedback(json));
        javaBridge.start();
        javaBridge.join();
        idle();
    }

    @Test
    public void opensFromUserCenterSheetWithFeedbackUrl() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();

        ActivityLauncherHolder.getLauncher().launch(host, null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        findText(sheet.getWindow().getDecorView(), "反馈问题").performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedBackNewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://feedback.example/feedback2/detail?showSearch=0&type=9", intent.getStringExtra("url"));
        FeedBackNewActivity feedback = Robolectric.buildActivity(FeedBackNewActivity.class, intent).setup().get();
        idle();
        FrameLayout container = feedback.findViewById(ResourceIds.ViewIds.webviewcontainer);
        assertEquals(intent.getStringExtra("url"), shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void submitPostsMultipartFormAndShowsTipDialog() throws Exception {
        UrlBuilder.careHost = StandInServer.baseUrl() + "/";
        FeedbackService.register();
        int before = FeedbackService.received().size();
        FeedBackJavascriptInterface bridge = openFeedback();

        submitFromPage(bridge, new JSONObject().put("msg", "题目卡住了").put("contact", "13800000000")
                .put("imageurl", "").put("category", "其他问题").toString());
        Intent tip = null;
        for (int i = 0; i < 400 && tip == null; i++) {
            Thread.sleep(50);
            idle();
            tip = shadowOf(app).getNextStartedActivity();
        }

        List<Map<String, String>> received = FeedbackService.received();
        assertEquals(before + 1, received.size());
        Map<String, String> form = received.get(received.size() - 1);
        assertEquals("13800000000", form.get("contact"));
        assertEquals("else", form.get("tag"));
        assertTrue(form.get("content"), form.get("content").contains("Data=百万赢家：题目卡住了;"));
        assertEquals(32, form.get("verify").length());

        assertEquals(BaseDialogActivity.class.getName(), tip.getComponent().getClassName());
        Robolectric.buildActivity(BaseDialogActivity.class, tip).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(findText(dialog.getWindow().getDecorView(), "感谢反馈") != null);
    }

    @Test
    public void emptyMessageIsRefusedWithoutPosting() throws Exception {
        UrlBuilder.careHost = StandInServer.baseUrl() + "/";
        FeedbackService.register();
        int before = FeedbackService.received().size();

        submitFromPage(openFeedback(), new JSONObject().put("msg", "   ").put("contact", "x").toString());
        idle();
        Thread.sleep(300);
        idle();

        assertEquals("您输入的内容太少，请描述的再详细些。", ShadowToast.getTextOfLatestToast());
        assertEquals(before, FeedbackService.received().size());
    }
}
