/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.AuthInfo): the app key, redirect URL and
 * scope of a Weibo sign-in. See WbSdk: the Weibo app is not installed here.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
