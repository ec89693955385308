package com.rallavel.lib.asocial.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.qihoo.usershare.AccountTestSupport;
import com.qihoo.usershare.AppResourceIds.ViewIds;
import com.qihoo.usershare.user.LoginAndRegisterActivity;
import com.rallavel.lib.asocial.R2;
import com.rallavel.lib.asocial.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {

    @Test
    public void thirdPartySignInReportsTheMissingApp() {
        LoginAndRegisterActivity chooser = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        chooser.findViewById(ViewIds.goto_weixin_layout).performClick();
        assertEquals(chooser.getString(R2.string.share_wx_app_not_installed), ShadowToast.getTextOfLatestToast());

        final List<String> errors = new ArrayList<>();
        AuthListener listener = recording(errors);
        AuthManager authManager = new AuthManager(chooser);
        authManager.login(AuthManager.AuthChannel.WEIXIN, listener);
        authManager.login(AuthManager.AuthChannel.WEIBO, listener);
        authManager.login(AuthManager.AuthChannel.QQ, listener);
        authManager.login(AuthManager.AuthChannel.QIHOO, listener);
        assertEquals(List.of(
                "503 " + chooser.getString(R2.string.share_wx_app_not_installed),
                "weibo_not_installed " + chooser.getString(R2.string.auth_result_failed) + "\nObtained the code: weibo_not_installed",
                "-1 QQ is not installed",
                " \u767b\u5f55\u5931\u8d25"), errors);
    }

    @Test
    public void weixinTokenErrorReplyIsReportedAsAnError() throws Exception {
        // WeChat's token server (a fixed https address) is answered by the stand-in server.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!"api.weixin.qq.com".equals(url.getHost())) {
                    throw new IOException("offline: " + url);
                }
                return new URL(StandInServer.baseUrl() + url.getFile()).openConnection();
            }
        });
        StandInServer.handle("/sns/oauth2/access_token", exchange -> StandInServer.reply(exchange, 200,
                "application/json", "{\"errcode\":40029,\"errmsg\":\"invalid code\"}".getBytes(StandardCharsets.UTF_8)));
        List<String> results = new ArrayList<>();
        WXEntryActivity wechatReply = signInWithWeixin(results);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "expired-code";
        wechatReply.onResp(resp);
        AccountTestSupport.waitFor(() -> !results.isEmpty());
        assertEquals(List.of("40029 invalid code"), results);
    }

    @Test
    public void cancelledWeixinSignInReachesTheListener() {
        List<String> results = new ArrayList<>();
        WXEntryActivity wechatReply = signInWithWeixin(results);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wechatReply.onResp(resp);
        assertEquals(List.of("cancelled"), results);
    }

    /** Starts a WeChat sign-in (WeChat installed) whose outcomes go to results; returns the screen WeChat answers to. */
    private static WXEntryActivity signInWithWeixin(final List<String> results) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        LoginAndRegisterActivity chooser = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        new AuthManager(chooser).login(AuthManager.AuthChannel.WEIXIN, recording(results));
        return Robolectric.buildActivity(WXEntryActivity.class).setup().get();
    }

    /** A listener that writes each outcome into results. */
    private static AuthListener recording(final List<String> results) {
        return new AuthListener() {
            @Override
            public void onSuccess(String uid, String token, AuthManager.AuthChannel channel) {
                results.add("signed in: " + channel);
            }

            @Override
            public void onError(String code, String error) {
                results.add(code + " " + error);
            }

            @Override
            public void onCancel() {
                results.add("cancelled");
            }
        };
    }
}
