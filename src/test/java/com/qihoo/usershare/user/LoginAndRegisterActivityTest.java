package com.qihoo.usershare.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.usershare.AccountTestSupport;
import com.qihoo.usershare.AppResourceIds.ViewIds;
import com.qihoo.usershare.login.UserLoginInfo;
import com.qihoo.usershare.login.UserLoginManager;
import com.qihoo.usershare.util.UserInfoManager;
import com.rallavel.lib.asocial.util.EncodeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class LoginAndRegisterActivityTest {

    private final AccountTestSupport.StateRecorder listener = new AccountTestSupport.StateRecorder();

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startServer();
        UserLoginManager.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        UserLoginManager.getInstance().removeListener(listener);
    }

    @Test
    public void phoneLoginFromTheChooserReachesListeners() throws Exception {
        LoginAndRegisterActivity chooser = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        chooser.findViewById(ViewIds.goto_phone_layout).performClick();
        Intent phoneLogin = shadowOf(chooser).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), phoneLogin.getComponent().getClassName());

        String mobile = "+86" + AccountTestSupport.newPhone();
        AccountTestSupport.signUp(mobile, EncodeUtil.encode("secret123"));
        shadowOf(chooser).receiveResult(phoneLogin, Activity.RESULT_OK, null);

        assertEquals(Boolean.TRUE, listener.last());
        UserLoginInfo info = UserLoginManager.getInstance().getLoginInfo();
        assertEquals(UserInfoManager.getUid(), info.uid);
        assertEquals(UserInfoManager.getToken(), info.token);
        assertEquals(mobile, info.phoneNumber);
        assertTrue(chooser.isFinishing());
    }
}
