/*
 * Exposes the user's login session over a Binder interface. login routes a method string to
 * handlers that start a login, log out, report the current account fields, or register login
 * callback keys with the shared dispatcher. All session state lives in the login manager
 * singleton. The login and logout handlers check its logged-in flag before acting, so a login
 * request while logged in, or a logout request while logged out, does nothing.
 */
package qihoo.answer.bridge;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.usershare.login.UserLoginInfo;
import com.qihoo.usershare.login.UserLoginManager;
import com.qihoo.utils.AppContextHolder;
import com.qihoo360.appstore.aidl.LoginWrapper;
import qihoo.answer.callback.CallbackDispatcher;

public class LoginStub extends LoginWrapper.Stub {

    @Override
    public Bundle login(String method, String arg, Bundle args) throws RemoteException {
        if (!TextUtils.isEmpty(method)) {
            // Runs on args before dispatch, although no handler here reads from args.
            BundleHelper.applyClassLoader(args);
            switch (method) {
                case "METHOD_DO_LOGIN":
                    return doLogin();
                case "METHOD_DO_LOOUT":
                    return doLogout();
                case "METHOD_GET_LOG_INFO":
                    return getLoginInfo();
                case "METHOD_ADD_LISTENER":
                    return addListener(arg);
                case "METHOD_REMOVE_LISTENER":
                    return removeListener(arg);
                case "METHOD_CHECK_APP_UPDATE":
                    return checkAppUpdate();
            }
        }
        return new Bundle();
    }

    private Bundle checkAppUpdate() {

        UserLoginManager.getInstance().invokeLogoutCallback();

        return new Bundle();
    }


    private Bundle removeListener(String arg) {
        // arg is passed on even when it is null or empty; the install, app and network stubs skip
        // such keys.
        CallbackDispatcher.getInstance().unregisterLoginCallback(arg);
        return new Bundle();
    }

    private Bundle addListener(String arg) {
        CallbackDispatcher.getInstance().registerLoginCallback(arg);
        return new Bundle();
    }

    public Bundle doLogin() {
        // A login is started only when no session exists, so a repeated request does not open a
        // second login flow.
        if (!UserLoginManager.getInstance().isLoggedIn()) {
            UserLoginManager.getInstance().login(AppContextHolder.getContext());
        }
        return new Bundle();
    }

    public Bundle doLogout() {
        if (UserLoginManager.getInstance().isLoggedIn()) {
            UserLoginManager.getInstance().logoutIfLoggedIn();
        }
        return new Bundle();
    }

    public Bundle getLoginInfo() {
        try {
            // Returns null when logged out. Any exception while reading the fields, such as one
            // from a null info object, is printed and also yields null.
            if (UserLoginManager.getInstance().isLoggedIn()) {
                UserLoginInfo userLoginInfo = UserLoginManager.getInstance().getLoginInfo();
                Bundle b = new Bundle();
                b.putString("KEY_LOGININFO_ACCOUNT", userLoginInfo.accountId);
                b.putString("KEY_LOGININFO_QID", userLoginInfo.uid);
                b.putString("KEY_LOGININFO_Q", userLoginInfo.token);
                b.putString("KEY_LOGININFO_T", userLoginInfo.userId);
                b.putString("KEY_LOGININFO_USERNAME", userLoginInfo.displayName);
                b.putString("KEY_LOGININFO_LOGINEMAIL", userLoginInfo.loginEmail);
                b.putString("KEY_LOGININFO_NICKNAME", userLoginInfo.nickname);
                b.putString("KEY_LOGININFO_AVATORURL", userLoginInfo.avatar);
                // avatarFlag is sent as text, so 1 becomes "1"; isStandalone is the only boolean
                // entry.
                b.putString("KEY_LOGININFO_AVATOFLAG", String.valueOf(userLoginInfo.avatarFlag));
                b.putString("KEY_LOGININFO_SECPHONENUMBER", userLoginInfo.phoneNumber);
                b.putString("KEY_LOGININFO_SECEMAIL", userLoginInfo.secEmail);
                b.putBoolean("KEY_ISSTANDALONE", userLoginInfo.isStandalone);
                return b;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
