/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.WbSdk): Weibo's sign-in and share service, which
 * needs the Weibo app. The Weibo app is not installed here, so the stand-in reports it missing.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    /** Nothing to set up without the Weibo app. */
    public static void install(Context context, AuthInfo info) {
    }

    /** The Weibo app is not installed here. */
    public static boolean isWbInstall(Context context) {
        return false;
    }

    /** No Weibo app, so no version that takes several images. */
    public static boolean supportMultiImage(Context context) {
        return false;
    }
}
