package com.qihoo.webview;

import android.webkit.WebView;

/**
 *
 * WebChrome接口
 */
public interface WebChromeCallback {

    public void onProgressChanged(WebView view, int newProgress);

    /**
     * 标题回调
     * 
     * @param view
     * @param title
     */
    public void onReceivedTitle(WebView view, String title);
}
