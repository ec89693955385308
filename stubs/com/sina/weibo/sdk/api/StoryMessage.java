/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.StoryMessage): the video of a Weibo story
 * share. See WbSdk.
 */
package com.sina.weibo.sdk.api;

import android.net.Uri;

public class StoryMessage {
    private Uri videoUri;

    public void setVideoUri(Uri uri) {
        this.videoUri = uri;
    }
}
