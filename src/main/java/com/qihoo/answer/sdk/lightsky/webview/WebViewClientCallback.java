/*
 * Lets a host decide whether http and https URLs are overridden, and hear about page load errors
 * reported by the wrapper's client.
 */
package com.qihoo.answer.sdk.lightsky.webview;

import android.webkit.WebView;

public interface WebViewClientCallback {
    boolean shouldOverrideUrl(WebView web, String url);
    void onError(WebView web, int errorCode, String description, String failingUrl);
}
