/*
 * Configures a web view with JavaScript, DOM storage, zoom and an extended user agent, and exposes
 * a JavaScript bridge to pages under the name AndroidBW. Its nested client and chrome client route
 * URL overrides, load errors, titles, progress and file picking to callbacks the host sets after
 * construction. While attached to a window, it listens for package installs to notify the bridge.
 * It also owns a leave/stay dialog that the back key or showStayDialog can raise. callJs runs
 * script on the UI thread, and a one-shot flag clears history on the next history update.
 */
package com.qihoo.answer.sdk.lightsky.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.qihoo.answer.sdk.helper.WebUtils;
import com.qihoo.answer.sdk.lightsky.webview.SafeWebView.SafeWebView;
import com.qihoo.answer.sdk.lightsky.widget.CommonDialog;
import com.qihoo.answer.sdk.utils.AnswerLogUtils;
import com.qihoo.answer.sdk.utils.thread.ThreadUtils;
import com.qihoo.utils.DeviceInfo;

public class WebViewWrapper extends SafeWebView {

    private WebViewCallback webViewCallback;

    /**
     * Public so the hosting fragment can pass activity results to handleFileResult.
     */
    public InnerWebChromeClient webChromeClient;

    private WebChromeClientCallback chromeClientCallback;

    private WebViewClientCallback clientCallback;

    /**
     * Set by initWebView whenever none was passed in, which onKeyDown relies on when it reads the
     * bridge's flags.
     */
    public JavascriptInterface javascriptInterface;

    /**
     * The filter also admits package removals, but only additions are passed to the bridge,
     * together with the intent's package URI.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                Uri dataUri = intent.getData();
                if (javascriptInterface != null) {
                    javascriptInterface.onInstallFinish(dataUri);
                }
            }
        }
    };

    private CommonDialog leaveStayDialog;

    private CommonDialog.ButtonListener dialogListener;

    /**
     * Also forwarded to the bridge, so both hold the same callback.
     */
    public void setWebViewCallback(WebViewCallback webViewCallback) {
        this.webViewCallback = webViewCallback;
        if (this.javascriptInterface != null) {
            this.javascriptInterface.setWebViewCallback(webViewCallback);
        }
    }

    private String currentStayContent;

    public void setWebChromeClientCallback(WebChromeClientCallback chromeClientCallback) {
        this.chromeClientCallback = chromeClientCallback;
    }

    public void setWebviewClientCallback(WebViewClientCallback clientCallback) {
        this.clientCallback = clientCallback;
    }

    public void setDialogListener(CommonDialog.ButtonListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public void setCurrentStayContent(String currentStayContent) {
        this.currentStayContent = currentStayContent;
    }

    public String getCurrentStayContent() {
        return this.currentStayContent;
    }

    /**
     * One-shot: the next doUpdateVisitedHistory clears the history and resets this flag.
     */
    private boolean clearHistoryFlag;

    public void setClearHistoryFlag(boolean clearHistoryFlag) {
        this.clearHistoryFlag = clearHistoryFlag;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.getContext() != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            // Registered on every attach and unregistered in onDetachedFromWindow, so the two
            // calls must stay paired.
            this.getContext().registerReceiver(packageReceiver, filter);
        }

        // Rebuilt on each attach using the listener current at that moment; a listener set later
        // is not seen by this dialog. The negative button reads leave and the positive button
        // reads stay.
        leaveStayDialog = new CommonDialog.Builder(this.getContext())
            .setCancelable(false)
            .setButtonListener(dialogListener)
            .setGravity(1)
            .setNegativeText("离开")
            .setPositiveText("留下")
            .create();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.getContext() != null) {
            this.getContext().unregisterReceiver(packageReceiver);
        }
    }

    public WebViewWrapper(Context context) {
        this(context, null);
    }

    public WebViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public WebViewWrapper(Context context, AttributeSet attrs, JavascriptInterface javascriptInterface) {
        super(context, attrs);
        this.javascriptInterface = javascriptInterface;
        initWebView();
    }

    @TargetApi(11)
    private void initWebView() {
        WebSettings webSettings = getSettings();
        try {
            webSettings.setJavaScriptEnabled(true);
        } catch (NullPointerException e) {
            // If enabling JavaScript throws NullPointerException, recoverSettings runs and the
            // call is retried once; a second failure propagates.
            recoverSettings();
            webSettings.setJavaScriptEnabled(true);
        }
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // setDisplayZoomControls needs API 11 and setMixedContentMode needs API 21, hence the
        // version checks. Pinch zoom stays on while the on-screen zoom buttons are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // getDatabasePath returns a file inside the app's database directory, and its parent is
        // that directory, which is used as the geolocation database location.
        webSettings.setGeolocationDatabasePath(this.getContext().getApplicationContext()
                .getDatabasePath(" ").getParent());
        webSettings.setDomStorageEnabled(true);

        // The platform default user agent gets " ExampleQuiz/<app version>;answersdk" appended,
        // and the result is kept for getUserAgent.
        userAgent = webSettings.getUserAgentString() + " ExampleQuiz/" + DeviceInfo.getVersion() + ";answersdk";
        webSettings.setUserAgentString(userAgent);
        webSettings.setAppCacheEnabled(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);

        setWebViewClient(new WebViewWrapperClient());
        webChromeClient = new InnerWebChromeClient();
        setWebChromeClient(webChromeClient);

        // The bridge is created here when none was supplied, so javascriptInterface is set before
        // it is registered with the page.
        if (javascriptInterface == null) {
            javascriptInterface = new JavascriptInterface(getContext(), this);
        }
        javascriptInterface.setWebViewCallback(this.webViewCallback);
        addJavascriptInterface(javascriptInterface, "AndroidBW");
        setHorizontalScrollbarOverlay(true);
        setVerticalScrollBarEnabled(true);
        setVerticalScrollbarOverlay(true);
        setScrollbarFadingEnabled(true);
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        finishInit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN events for the back key can be handled. Any other key, and any back
        // press nothing acts on, returns false without calling super.
        boolean handled = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Cases in order: a page back-key listener consumes the press; with
                // interceptKeyDown set, the stay dialog is shown; otherwise history goes back one
                // step, and the stay dialog is shown only at the first page. For example, with no
                // listener, interceptKeyDown false and two pages of history, the press goes back
                // and returns true.
                if (!this.javascriptInterface.hasBackKeyDownListenner) {

                    if (this.javascriptInterface.interceptKeyDown) {
                        // The dialog needs non-empty stay content, and the press counts as handled
                        // only if the dialog was not already showing and show did not throw.
                        if (!TextUtils.isEmpty(currentStayContent) &&
                                null != leaveStayDialog) {
                            leaveStayDialog.setContent(currentStayContent);

                            if (!leaveStayDialog.isShowing()) {
                                try {
                                    leaveStayDialog.show();
                                    handled = true;
                                } catch (Exception e) {
                                    AnswerLogUtils.e(e.getMessage());
                                }
                            }

                        }

                    } else {
                        if (canGoBack()) {
                            goBack();
                            handled = true;
                        } else {

                            if (!TextUtils.isEmpty(currentStayContent) &&
                                    null != leaveStayDialog) {
                                leaveStayDialog.setContent(currentStayContent);

                                if (!leaveStayDialog.isShowing()) {
                                    try {
                                        leaveStayDialog.show();
                                        handled = true;
                                    } catch (Exception e) {
                                        AnswerLogUtils.e(e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // the page listens for the back key itself, so it is consumed here
                    handled = true;
                }
            }
        }
        return handled;
    }

    /**
     * Uses the same dialog logic as the back key for callers outside key handling; it does nothing
     * when the content is empty or the dialog is already showing.
     */
    public void showStayDialog() {

        if (!TextUtils.isEmpty(currentStayContent) &&
                null != leaveStayDialog) {
            leaveStayDialog.setContent(currentStayContent);


            if (!leaveStayDialog.isShowing()) {
                try {
                    leaveStayDialog.show();
                } catch (Exception e) {
                    AnswerLogUtils.e(e.getMessage());
                }
            }
        }

    }

    private String userAgent;

    public String getUserAgent() {
        return this.userAgent;
    }

    public void callJs(final String js) {
        // Empty script is ignored. The load is posted to the UI thread because WebView methods
        // must run there, and any error is logged there instead of reaching the caller.
        if (!TextUtils.isEmpty(js)) {
            AnswerLogUtils.d("callJs:" + js);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadUrl(buildJsUrl(js));
                    } catch (Exception e) {
                        AnswerLogUtils.e(e.getMessage());
                    }
                }
            });
        }
    }

    public class WebViewWrapperClient extends SafeWebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The host callback sees the error before the base client handles it.
            if (clientCallback != null) {
                clientCallback.onError(view, errorCode, description, failingUrl);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // Clears history on the first update after the flag is set, then resets the flag so
            // later navigations keep their history.
            if (clearHistoryFlag) {
                WebUtils.clearWebHistory(view);
                clearHistoryFlag = false;
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;

            // non-HTTP schemes are handed to the system
            if (!url.startsWith("http:") &&
                    !url.startsWith("https:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    getContext().startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            }
            // For http and https the host callback decides; with no callback, false is returned
            // and the web view loads the URL normally.
            if (clientCallback != null) {
                handled = clientCallback.shouldOverrideUrl(view, url);
            }
            return handled;
        }
    }

    public class InnerWebChromeClient extends SafeWebChromeClient {
        /**
         * Each pending callback is used once: handleFileResult delivers a value to it and then
         * clears it.
         */
        public ValueCallback<Uri> fileCallback;
        private ValueCallback<Uri[]> fileArrayCallback;

        @Override
        public void onReceivedTitle(WebView web, String title) {
            super.onReceivedTitle(web, title);
            // Titles, like progress, reach the host only after the base chrome client has handled
            // them, and only if a callback is set.
            if (chromeClientCallback != null) {
                chromeClientCallback.titleReceived(web, title);
            }
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String s, String s1) {
            setFileCallback(valueCallback);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            setFileCallback(valueCallback);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            setFileArrayCallback(valueCallback);
            // Returning true commits this client to calling valueCallback, which handleFileResult
            // does on the next result with request code 100.
            return true;
        }

        private void setFileCallback(ValueCallback<Uri> callback) {
            this.fileCallback = callback;
            launchFileChooser();
        }

        private void setFileArrayCallback(ValueCallback<Uri[]> callback) {
            this.fileArrayCallback = callback;
            launchFileChooser();
        }

        private void launchFileChooser() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            // Starting the chooser needs an Activity context; otherwise the pending callback is
            // completed at once as cancelled, so the page receives null instead of waiting.
            if (getContext() != null && getContext() instanceof Activity) {
                ((Activity)getContext()).startActivityForResult(Intent.createChooser(intent, "选择图片"), 100);
            } else {
                handleFileResult(100, Activity.RESULT_CANCELED, null);
            }
        }

        public void handleFileResult(int requestCode, int resultCode, Intent data) {
            // Request codes other than 100 are ignored and leave any pending callbacks in place.
            if (requestCode == 100) {
                if (fileCallback != null) {
                    Uri result = null;
                    // A cancel, or OK without data, delivers null.
                    if (data != null && resultCode == Activity.RESULT_OK){
                        result = data.getData();
                    }
                    fileCallback.onReceiveValue(result);
                    fileCallback = null;
                }
                // getClipData needs API 16. Clip items fill the array first, but a non-null data
                // string replaces it with a single URI. For example, two clip items and no data
                // string give a two-element array, while a cancel gives null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (fileArrayCallback != null) {
                        Uri[] result = null;
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            String dataString = data.getDataString();
                            ClipData clipData = data.getClipData();
                            if (clipData != null) {
                                result = new Uri[clipData.getItemCount()];
                                for (int i = 0;i < clipData.getItemCount();i++) {
                                    ClipData.Item item = clipData.getItemAt(i);
                                    result[i] = item.getUri();
                                }
                            }
                            if (dataString != null) {
                                result = new Uri[]{Uri.parse(dataString)};
                            }
                        }
                        fileArrayCallback.onReceiveValue(result);
                        fileArrayCallback = null;
                    }
                }
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (chromeClientCallback != null) {
                chromeClientCallback.progressChanged(view, newProgress);
            }
        }
    }

}
