/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.sso.SsoHandler): the Weibo sign-in through
 * the Weibo app. The Weibo app is not installed here, so authorize reports that to the listener
 * at once and no activity result ever comes back.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        listener.onFailure(new WbConnectErrorMessage("weibo_not_installed", "Weibo is not installed"));
    }

    /** Nothing was started, so there is no result to read. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
