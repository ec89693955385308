package com.qihoo.usershare.views;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView the H5 pages run in.
 */
public class CommonWebView extends WebView {

    public CommonWebView(Context context) {
        super(context);
    }
}
