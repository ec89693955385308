/*
 * Setters for token, user id and session whose bodies are empty, so each call has no effect.
 */
package com.qihoo.usershare.cookie;

import android.content.Context;

public class CookieUtil {

    public static void setToken(Context context, String token) {
    }

    public static void setUserId(Context context, String userId) {
    }

    public static void setSession(Context context, String session) {
    }
}
