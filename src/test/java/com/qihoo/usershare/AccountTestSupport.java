package com.qihoo.usershare;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.qihoo.usershare.login.UserLoginManager;
import com.qihoo.usershare.user.manager.RequestCallback;
import com.qihoo.usershare.util.UserInfoManager;
import com.qihoo.utils.AppContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.AccountService;

/** Shared steps of the account tests: the account stand-in, waiting for replies, a signed-up user. */
public final class AccountTestSupport {

    private static int nextPhone = 1000;

    private AccountTestSupport() {
    }

    public static void startServer() throws Exception {
        AccountService.start();
    }

    /** A phone number no test has used yet, without the region code. */
    public static synchronized String newPhone() {
        return "1380000" + (nextPhone++);
    }

    /** Runs the main looper until the condition holds (replies come from Volley's threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Registers and signs in a user through UserInfoManager: SMS code, then register. */
    public static void signUp(final String fullMobile, String encodedPassword) throws InterruptedException {
        final AtomicBoolean sent = new AtomicBoolean();
        UserInfoManager.getInstance().requestBindAccount(AppContextHolder.getContext(), fullMobile, "reg", "", "中国", "+86", callback(sent));
        waitFor(sent::get);
        final AtomicBoolean registered = new AtomicBoolean();
        UserInfoManager.getInstance().requestAccountUpdate(AppContextHolder.getContext(), fullMobile, encodedPassword,
                AccountService.sentCode(fullMobile), "中国", "+86", "N", callback(registered));
        waitFor(registered::get);
        assertTrue(UserInfoManager.isLoggedIn());
    }

    /** Records each login state UserLoginManager hands its listeners. */
    public static class StateRecorder implements UserLoginManager.LoginStateListener {
        public final List<Boolean> states = new ArrayList<Boolean>();

        @Override
        public boolean handleLogout(boolean isLoggedIn, Object tag) {
            states.add(isLoggedIn);
            return false;
        }

        public Boolean last() {
            return states.get(states.size() - 1);
        }
    }

    private static RequestCallback<Object> callback(final AtomicBoolean done) {
        return new RequestCallback<Object>() {
            @Override
            public void onSuccess(Object task) {
                done.set(true);
            }

            @Override
            public void onError(VolleyError e, int errno, String errmsg, Object task) {
                throw new AssertionError("errno " + errno + " " + errmsg);
            }
        };
    }
}
