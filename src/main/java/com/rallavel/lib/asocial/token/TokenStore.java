package com.rallavel.lib.asocial.token;

import android.content.Context;

/**
 * Keeps the last QQ sign-in token in the app's preferences; a new sign-in replaces it.
 */
public class TokenStore {
    private static final String PREFERENCES_NAME = "asocial_qq_token";

    public static void save(Context context, SocialToken token) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("openid", token.getOpenId())
                .putString("access_token", token.getAccessToken())
                .putString("expires_in", token.getExpiresIn())
                .apply();
    }
}
