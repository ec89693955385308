package com.rallavel.lib.asocial.auth;

import static org.junit.Assert.assertEquals;

import com.qihoo.usershare.AppResourceIds.ViewIds;
import com.qihoo.usershare.user.LoginAndRegisterActivity;
import com.rallavel.lib.asocial.R2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {

    @Test
    public void thirdPartySignInReportsTheMissingApp() {
        LoginAndRegisterActivity chooser = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        chooser.findViewById(ViewIds.goto_weixin_layout).performClick();
        assertEquals(chooser.getString(R2.string.share_wx_app_not_installed), ShadowToast.getTextOfLatestToast());

        final List<String> errors = new ArrayList<>();
        AuthListener listener = new AuthListener() {
            @Override
            public void onSuccess(String uid, String token, AuthManager.AuthChannel channel) {
                errors.add("signed in: " + channel);
            }

            @Override
            public void onError(String code, String error) {
                errors.add(code + " " + error);
            }

            @Override
            public void onCancel() {
                errors.add("cancelled");
            }
        };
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
}
