/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.WbAuthListener): the outcome of a Weibo
 * sign-in. See WbSdk.
 */
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void onFailure(WbConnectErrorMessage errorMessage);

    void cancel();
}
