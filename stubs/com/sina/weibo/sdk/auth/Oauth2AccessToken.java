/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.Oauth2AccessToken): the token a Weibo
 * sign-in gives. See WbSdk: the Weibo app is not installed here, so no sign-in creates one.
 */
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

public class Oauth2AccessToken {
    private final String uid;
    private final String token;

    public Oauth2AccessToken(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token);
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
