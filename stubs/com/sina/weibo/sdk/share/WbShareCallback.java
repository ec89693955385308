/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.share.WbShareCallback): the outcome of a Weibo
 * share. See WbSdk.
 */
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareFail();

    void onWbShareCancel();
}
