/*
 * Lets a host receive page load progress and page titles from a web view.
 */
package com.qihoo.answer.sdk.lightsky.webview;

import android.webkit.WebView;

public interface WebChromeClientCallback {
    void progressChanged(WebView web, int newProgress);
    void titleReceived(WebView web, String title);
}
