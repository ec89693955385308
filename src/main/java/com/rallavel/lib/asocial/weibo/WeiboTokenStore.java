package com.rallavel.lib.asocial.weibo;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the last Weibo sign-in token in the app's preferences; a new sign-in replaces it.
 */
public class WeiboTokenStore {
    private static final String PREFERENCES_NAME = "asocial_weibo_token";

    public static void save(Context context, Oauth2AccessToken token) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .apply();
    }
}
