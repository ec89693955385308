package com.qihoo.usershare.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.qihoo.usershare.AccountTestSupport;
import com.qihoo.usershare.AppResourceIds.ViewIds;
import com.qihoo.usershare.user.LoginActivity;
import com.qihoo.usershare.user.LoginAndRegisterActivity;
import com.qihoo.usershare.util.UserInfoManager;
import com.rallavel.lib.asocial.util.EncodeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserLoginManagerTest {

    private final List<Boolean> states = new ArrayList<Boolean>();
    private final UserLoginManager.LoginStateListener listener = new UserLoginManager.LoginStateListener() {
        @Override
        public boolean handleLogout(boolean isLoggedIn, Object tag) {
            states.add(isLoggedIn);
            return false;
        }
    };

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
    public void loginOpensTheLoginChooser() {
        Application app = RuntimeEnvironment.getApplication();
        UserLoginManager.getInstance().login(app);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginAndRegisterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void phoneLoginFromTheChooserReachesListeners() throws Exception {
        ActivityController<LoginAndRegisterActivity> chooser = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup();
        chooser.get().findViewById(ViewIds.goto_phone_layout).performClick();
        Intent phoneLogin = shadowOf(chooser.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), phoneLogin.getComponent().getClassName());

        String mobile = "+86" + AccountTestSupport.newPhone();
        AccountTestSupport.signUp(mobile, EncodeUtil.encode("secret123"));
        shadowOf(chooser.get()).receiveResult(phoneLogin, Activity.RESULT_OK, null);

        assertEquals(Boolean.TRUE, states.get(states.size() - 1));
        UserLoginInfo info = UserLoginManager.getInstance().getLoginInfo();
        assertEquals(UserInfoManager.getUid(), info.uid);
        assertEquals(UserInfoManager.getToken(), info.token);
        assertEquals(mobile, info.phoneNumber);
        assertTrue(chooser.get().isFinishing());
    }

    @Test
    public void logoutEndsTheSessionAndTellsListeners() throws Exception {
        AccountTestSupport.signUp("+86" + AccountTestSupport.newPhone(), EncodeUtil.encode("secret123"));
        assertTrue(UserLoginManager.getInstance().isLoggedIn());

        UserLoginManager.getInstance().logoutIfLoggedIn();

        assertFalse(UserLoginManager.getInstance().isLoggedIn());
        assertEquals("", UserInfoManager.getUid());
        assertEquals(Boolean.FALSE, states.get(states.size() - 1));
    }
}
