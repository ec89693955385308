package com.qihoo.webview.SafeWebView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The com.qihoo.webview stack's name for the SDK's SafeWebView; the same two set-up steps are
 * called fixSettingsState and applySafeSettings here.
 */
public class SafeWebView extends com.qihoo.answer.sdk.lightsky.webview.SafeWebView.SafeWebView {

    public SafeWebView(Context context) {
        super(context);
    }

    public SafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void fixSettingsState() {
        recoverSettings();
    }

    protected void applySafeSettings() {
        finishInit();
    }
}
