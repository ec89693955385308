/*
 * Process-wide login facade over the static UserInfoManager: it reports login state, caches a
 * UserLoginInfo snapshot and passes logout events to registered listeners. logout clears the cache
 * and notifies listeners, while logoutIfLoggedIn asks UserInfoManager to end the session.
 * refreshUserInfo requests a new session and, on success, writes token and user id into the
 * WebView cookie store through syncCookies, which first clears the domain's cookies.
 */
package com.qihoo.usershare.login;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.volley.VolleyError;
import com.qihoo.usershare.user.manager.RequestCallback;
import com.qihoo.usershare.util.UserInfoManager;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.Logger;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserLoginManager {
    
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile UserLoginManager instance;
    
    private LogoutCallback logoutCallback;
    
    /**
     * Used as a concurrent set whose value is a constant; its iterator tolerates adds and removes
     * from other threads during notifyListeners.
     */
    private final Map<LoginStateListener, String> listeners = new ConcurrentHashMap<LoginStateListener, String>();
    
    /**
     * Tag handed to each listener on notify, and reset to an empty string afterwards.
     */
    private Object pendingTag;
    
    private UserLoginInfo loginInfo;

    public static UserLoginManager getInstance() {
        if (instance == null) {
            synchronized (UserLoginManager.class) {
                if (instance == null) {
                    instance = new UserLoginManager();
                }
            }
        }
        return instance;
    }
    
    public void invokeLogoutCallback() {
        if (logoutCallback != null) {
            logoutCallback.execute();
        }
    }
    
    public void setLogoutCallback(LogoutCallback callback) {
        this.logoutCallback = callback;
    }
    
    public void addListener(LoginStateListener listener) {
        listeners.put(listener, "userLoginManager");
    }
    
    public void removeListener(LoginStateListener listener) {
        listeners.remove(listener);
    }
    
    private void notifyListeners(boolean isLogin) {
        // Removing through the iterator drops each listener that returns true while the loop goes
        // on over the rest.
        Iterator<LoginStateListener> iterator = listeners.keySet().iterator();
        while (iterator.hasNext()) {
            LoginStateListener listener = iterator.next();
            if (listener.handleLogout(isLogin, pendingTag)) {
                iterator.remove();
            }
        }
        pendingTag = "";
    }

    /**
     * This only notifies listeners. It does not itself end the session; logoutIfLoggedIn does
     * that. The cached login info is dropped, so getLoginInfo reads the new state.
     */
    public void logout(boolean isLogin) {
        loginInfo = null;
        notifyListeners(isLogin);
    }
    
    public void logoutIfLoggedIn() {
        // UserInfoManager.logout runs only while a session is reported; the cached loginInfo is
        // left for logout(boolean) to clear.
        if (UserInfoManager.isLoggedIn()) {
            UserInfoManager.logout();
        }
    }
    
    public void refreshUserInfo() {
        if (UserInfoManager.isLoggedIn()) {
            UserInfoManager.getInstance().requestSession(AppContextHolder.getContext(), new RequestCallback() {
                
                @Override
                public void onSuccess(Object response) {
                    // Login is checked again inside the callback, since state may change while the
                    // request runs; getLoginInfo may rebuild the cache here.
                    UserLoginInfo userLoginInfo = getLoginInfo();
                    if (isLoggedIn() && userLoginInfo != null) {
                        syncCookies(AppContextHolder.getContext(), userLoginInfo.token, userLoginInfo.userId);
                    }
                }
                
                @Override
                public void onError(VolleyError volleyError, int type, String errorNo, Object tag) {
                    
                }
            });
        }
    }
    
    /**
     * Replaces the WebView cookies for the domain with token and userid cookies lasting 7 days:
     * Max-Age is 7*24*60*60 = 604800 seconds, and expires is now plus 604800000 ms.
     */
    public static void syncCookies(Context ctx, String token, String userId) {
        clearCookies(ctx);
        CookieSyncManager.createInstance(ctx);
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager != null) {
            long currentMillis = System.currentTimeMillis();
            // 7 days in millis
            Date exprieDate = new Date(currentMillis + 7 * 24 * 60 * 60 * 1000L);
            cookieManager.setCookie(".site.example", "token=" + token + "; expires=" + exprieDate.toGMTString() + "; Max-Age=" + 7 * 24 * 60 * 60L + "; path=/; domain=.site.example");
            cookieManager.setCookie(".site.example", "userid=" + userId + "; expires=" + exprieDate.toGMTString() + "; Max-Age=" + 7 * 24 * 60 * 60L + "; path=/; domain=.site.example");
            CookieSyncManager.getInstance().sync();
        }
    }
    
    /**
     * Expires each cookie for the domain by rewriting its name with a past date; a header
     * "token=a; userid=b" yields two overwrites. Any exception is printed and swallowed.
     */
    public static void clearCookies(Context ctx) {
        try {
            CookieSyncManager.createInstance(ctx);
            CookieManager cookieManager = CookieManager.getInstance();
            if (cookieManager != null) {
                String cookies = cookieManager.getCookie(".site.example");
                if (cookies != null) {
                    String[] cookieArray = cookies.split(";");
                    for (String item : cookieArray) {
                        cookieManager.setCookie(".site.example", item.split("=")[0] + "=delete; Expires=Wed, 31 Dec 1970 23:59:59 GMT; path=/; domain=.site.example");
                    }
                    CookieSyncManager.getInstance().sync();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
        
    public boolean isLoggedIn() {
        return UserInfoManager.isLoggedIn();
    }

    /**
     * Initializes UserInfoManager only when no session is present, so calling it while logged in
     * does nothing.
     */
    public void login(Context ctx) {
        if (!UserInfoManager.isLoggedIn()) {
            UserInfoManager.initialize(ctx);
        }
    }
    
    /**
     * 返回用户登录后的详细信息
     */
    public UserLoginInfo getLoginInfo() {
        Logger.log("getUserLoginInfo");
        // Builds the snapshot on the first call after login and returns the cache afterwards;
        // returns null when logged out with nothing cached.
        if (loginInfo == null && isLoggedIn()) {
            loadLoginInfo();
        }
        return loginInfo;
    }

    public void loadLoginInfo() {
        // uid, accountId and userId all come from getUid, sessionId is always empty, and isGuest
        // and isLogin are fixed to a logged-in non-guest.
        UserLoginInfo info = new UserLoginInfo();
        info.uid = UserInfoManager.getUid();
        info.accountId = UserInfoManager.getUid();
        info.sessionId = "";
        info.token = UserInfoManager.getToken();
        info.userId = UserInfoManager.getUid();
        info.displayName = UserInfoManager.getDisplayName();
        info.nickname = UserInfoManager.getNickname();
        info.avatar = UserInfoManager.getAvatar();
        info.phoneNumber = UserInfoManager.getPhoneNumber();
        info.isGuest = false;
        info.isLogin = true;
        info.deviceModel = Build.MODEL;
        loginInfo = info;
    }

    /**
     * Listener for login state changes, kept until its callback returns true.
     */
    public interface LoginStateListener {

        /**
         * @param isLoggedIn 用户当前是登录状态还是登出状态
         * @return 返回 true 时移除该回调
         */
        boolean handleLogout(boolean isLoggedIn, Object tag);

    }
    
    public interface LogoutCallback {

        void execute();

    }

}
