/*
 * Hooks for a WebViewClient's load-error and URL-override events, which the wrapper's client
 * forwards here.
 */
package com.qihoo.webview;

import android.webkit.WebView;

/**
 * Webviewclient回调接口
 */
public interface WebViewClientCallback {

    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl);

    public boolean shouldOverrideUrlLoading(WebView view, String url);
}
