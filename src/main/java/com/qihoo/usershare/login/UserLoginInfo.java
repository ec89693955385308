package com.qihoo.usershare.login;

/**
 * The signed-in user as UserLoginManager hands it to the rest of the app. Filled by
 * UserLoginManager.loadLoginInfo; token and userId are also the session cookies.
 */
public class UserLoginInfo {
    public String uid;
    public String accountId;
    public String sessionId;
    public String token;
    public String userId;
    public String displayName;
    public String nickname;
    public String avatar;
    public String phoneNumber;
    public boolean isGuest;
    public boolean isLogin;
    public String deviceModel;
    public String loginEmail;
    public int avatarFlag;
    public String secEmail;
    public boolean isStandalone;
    public boolean bound;
}
