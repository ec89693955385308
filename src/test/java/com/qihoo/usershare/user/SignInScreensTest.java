package com.qihoo.usershare.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.qihoo.usershare.AccountTestSupport;
import com.qihoo.usershare.AppResourceIds.StringIds;
import com.qihoo.usershare.AppResourceIds.ViewIds;
import com.qihoo.usershare.util.UserInfoManager;
import com.rallavel.lib.asocial.util.EncodeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import standin.AccountService;
import standin.StandInServer;

/** Registering and password login against the account stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInScreensTest {

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startServer();
    }

    @Test
    public void registerWithPhoneAndSmsCode() throws Exception {
        final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String phone = AccountTestSupport.newPhone();
        final String fullMobile = "+86" + phone;
        type(activity, ViewIds.mobile_et, phone);
        activity.findViewById(ViewIds.sms_code_tv).performClick();
        AccountTestSupport.waitFor(() -> AccountService.sentCode(fullMobile) != null);

        type(activity, ViewIds.sms_code_et, AccountService.sentCode(fullMobile));
        type(activity, ViewIds.pwd_et, "secret123");
        activity.findViewById(ViewIds.next_btn).performClick();
        AccountTestSupport.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(UserInfoManager.isLoggedIn());
        assertEquals(fullMobile, UserInfoManager.getPhoneNumber());
    }

    @Test
    public void loginWithPasswordRefusesWrongPasswordAndEmptyPhone() throws Exception {
        String phone = AccountTestSupport.newPhone();
        AccountTestSupport.signUp("+86" + phone, EncodeUtil.encode("secret123"));
        UserInfoManager.logout();
        assertFalse(UserInfoManager.isLoggedIn());

        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, ViewIds.pwd_et, "secret123");
        assertFalse(activity.findViewById(ViewIds.login_btn).isEnabled());
        activity.findViewById(ViewIds.refresh_code_iv).performClick();
        assertEquals(activity.getString(StringIds.mobile_num_empty_text), ShadowToast.getTextOfLatestToast());

        type(activity, ViewIds.mobile_et, phone);
        type(activity, ViewIds.pwd_et, "wrong1234");
        activity.findViewById(ViewIds.login_btn).performClick();
        // The server's refusal message is shown.
        AccountTestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserInfoManager.isLoggedIn());

        type(activity, ViewIds.pwd_et, "secret123");
        activity.findViewById(ViewIds.login_btn).performClick();
        AccountTestSupport.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(UserInfoManager.isLoggedIn());
    }

    @Test
    public void bindScreenReportsAFailedCodeRequest() throws Exception {
        // The account server fails the send-code request (setUp registers the normal answer again).
        StandInServer.handle("/user/getCode", exchange -> StandInServer.reply(exchange, 500,
                "text/plain; charset=utf-8", "down".getBytes(StandardCharsets.UTF_8)));
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), SmsLoginActivity.class).putExtra("type", 3);
        final SmsLoginActivity activity = Robolectric.buildActivity(SmsLoginActivity.class, bind).setup().get();
        type(activity, ViewIds.mobile_et, AccountTestSupport.newPhone());
        final int toastsBefore = ShadowToast.shownToastCount();
        activity.findViewById(ViewIds.sms_code_tv).performClick();
        AccountTestSupport.waitFor(() -> ShadowToast.shownToastCount() > toastsBefore);
        assertEquals(activity.getString(StringIds.sms_code_send_fail_text), ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
