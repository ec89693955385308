package com.qihoo.usershare.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.qihoo.answer.sdk.AnswerSDK;
import com.qihoo.usershare.AccountTestSupport;
import com.qihoo.usershare.AppResourceIds.ViewIds;
import com.qihoo.usershare.share.adapter.ShareGridAdapter;
import com.qihoo.usershare.share.views.CommandDialog;
import com.rallavel.lib.asocial.R2;
import com.rallavel.lib.asocial.share.ShareManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import standin.ShareService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareDialogTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        ShareService.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The quiz page's share call: the answer SDK's share interface with url, image, title and text. */
    private ShareProxyActivity shareFromQuizPage(String imageUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://quiz.example/room?id=7");
        bundle.putString("imageUrl", imageUrl);
        bundle.putString("title", "Quiz night");
        bundle.putString("desc", "Answer and win");
        final boolean[] started = new boolean[1];
        AnswerSDK.getShareInterface().doShare(app, bundle, result -> started[0] = result);
        assertTrue(started[0]);
        Intent proxy = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ShareProxyActivity.class, proxy).setup().get();
    }

    @Test
    public void quizShareOpensTheDialogWithItsChannels() throws Exception {
        shareFromQuizPage("http://quiz.example/cover.png");
        AccountTestSupport.waitFor(() -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridView grid = (GridView) dialog.findViewById(ViewIds.gridview);
        ShareGridAdapter adapter = (ShareGridAdapter) grid.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getDataCount(); i++) {
            titles.add(adapter.getShareItem(i).title);
        }
        assertEquals(List.of("\u670b\u53cb\u5708", "\u5fae\u4fe1", "QQ", "QQ\u7a7a\u95f4", "\u5fae\u535a"), titles);

        View root = dialog.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/ShareDialog.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void choosingWeixinReportsThatWeixinIsNotInstalled() throws Exception {
        StandInServer.handle("/quiz-cover.png", exchange -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        ShareProxyActivity proxy = shareFromQuizPage(StandInServer.baseUrl() + "/quiz-cover.png");
        AccountTestSupport.waitFor(() -> true);
        findItem(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "\u5fae\u4fe1").performClick();

        Intent share = shadowOf(proxy).getNextStartedActivity();
        ShareInfo info = share.getParcelableExtra("share_info_extra");
        assertEquals(ShareManager.ShareChannel.WEIXIN, info.channel);
        // The platform names the starting app as referrer; Robolectric names "referrer", so this sets it.
        app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class}, (callbacks, method, args) -> {
                    if (method.getName().equals("onActivityPreCreated")) {
                        Field referrer = Activity.class.getDeclaredField("mReferrer");
                        referrer.setAccessible(true);
                        referrer.set(args[0], app.getPackageName());
                    }
                    return null;
                }));
        ShareFunctionActivity function = Robolectric.buildActivity(ShareFunctionActivity.class, share).setup().get();
        String notInstalled = app.getString(R2.string.share_wx_app_not_installed);
        AccountTestSupport.waitFor(() -> notInstalled.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(function.isFinishing());
    }

    @Test
    public void copyLinkPutsTheShareLinkOnTheClipboard() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareDialog dialog = new ShareDialog(host);
        dialog.setShareContent("quiz-7", "http://quiz.example/room?id=7", "Quiz night", "Answer and win", "", "");
        dialog.onSaveClick();

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        AccountTestSupport.waitFor(clipboard::hasPrimaryClip);
        ClipData clip = clipboard.getPrimaryClip();
        assertEquals("Quiz night", clip.getDescription().getLabel().toString());
        String link = clip.getItemAt(0).getText().toString();
        assertTrue(link, link.startsWith("http://quiz.example/room?id=7&userid="));
        assertTrue(link, link.contains("&platform=android&reference=circle&qd=circle"));
        assertTrue(link, link.contains("&ch_host=bwyj"));
    }

    @Test
    public void shareCommandDialogShowsTheCommandIssuedForTheShare() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareDialog dialog = new ShareDialog(host);
        dialog.setShareContent("quiz-8", "http://quiz.example/room?id=8", "Quiz night", "Answer and win", "", "");
        dialog.show(false);
        dialog.onRefreshClick();

        AccountTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommandDialog);
        CommandDialog command = (CommandDialog) ShadowDialog.getLatestDialog();
        assertTrue(command.isShowing());
        assertNotNull(ShareService.commandFor("quiz-8"));
        assertEquals(ShareService.commandFor("quiz-8"), command.contentView.getText().toString());
    }

    private static View findItem(View view, String title) {
        if (view instanceof TextView && view.getId() == ViewIds.share_view_item_txt && title.contentEquals(((TextView) view).getText())) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findItem(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
