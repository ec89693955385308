/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.share.WbShareHandler): hands a share to the Weibo
 * app. The Weibo app is not installed here (WbSdk.isWbInstall is false), so a share has nowhere
 * to go and fails, and no result intent ever comes back.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.StoryMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        return false;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        throw new IllegalStateException("Weibo is not installed");
    }

    public void shareToStory(StoryMessage message) {
        throw new IllegalStateException("Weibo is not installed");
    }

    /** Only a reply from the Weibo app carries a share result; this stand-in never gets one. */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
    }
}
