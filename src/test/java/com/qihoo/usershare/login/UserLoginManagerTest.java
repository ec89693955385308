package com.qihoo.usershare.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qihoo.usershare.AccountTestSupport;
import com.qihoo.usershare.util.UserInfoManager;
import com.rallavel.lib.asocial.util.EncodeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserLoginManagerTest {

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
    public void loginOpensTheLoginChooser() {
        Application app = RuntimeEnvironment.getApplication();
        UserLoginManager.getInstance().login(app);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.qihoo.usershare.user.LoginAndRegisterActivity", next.getComponent().getClassName());
    }

    @Test
    public void logoutEndsTheSessionAndTellsListeners() throws Exception {
        AccountTestSupport.signUp("+86" + AccountTestSupport.newPhone(), EncodeUtil.encode("secret123"));
        assertTrue(UserLoginManager.getInstance().isLoggedIn());

        UserLoginManager.getInstance().logoutIfLoggedIn();

        assertFalse(UserLoginManager.getInstance().isLoggedIn());
        assertEquals("", UserInfoManager.getUid());
        assertEquals(Boolean.FALSE, listener.last());
    }
}
