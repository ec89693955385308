package com.qihoo.answer.sdk.lightsky.webview.SafeWebView;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView without the platform's script-reachable bridges and file-URL access.
 */
public class SafeWebView extends WebView {

    public SafeWebView(Context context) {
        super(context);
    }

    public SafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * After a failed settings call (the accessibility injector of some builds throws there), drops
     * the accessibility bridges it left behind so the call can be repeated.
     */
    protected void recoverSettings() {
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Last step of set-up: removes the bridges pages could reach and closes file-URL access.
     */
    protected void finishInit() {
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        WebSettings settings = getSettings();
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setSavePassword(false);
    }

    /**
     * "onResume()" becomes "javascript:onResume()".
     */
    protected String buildJsUrl(String js) {
        return js.startsWith("javascript:") ? js : "javascript:" + js;
    }

    public class SafeWebViewClient extends WebViewClient {
    }

    public class SafeWebChromeClient extends WebChromeClient {
        /**
         * File chooser entry of API 16-20 (not in the public SDK); subclasses override it.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            valueCallback.onReceiveValue(null);
        }
    }
}
