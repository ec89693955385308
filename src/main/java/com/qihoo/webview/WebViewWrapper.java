/*
 * A WebView subclass that applies a fixed set of settings at construction, installs its own
 * WebViewClient and WebChromeClient, and exposes two JavaScript bridges to pages. The clients
 * forward load errors, URL overrides, titles and progress to optional callbacks set later through
 * the setters. They also send non-http links and file picking to other activities. While attached
 * to a window, the view listens for package-install broadcasts and passes installed packages to
 * the bridge. It also holds a stay dialog that the back key and showStayDialog can show with the
 * current stay text, and back-key handling depends on flags kept in the JavaScript bridge.
 */
package com.qihoo.webview;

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
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.qihoo.answer.sdk.helper.WebUtils;
import com.qihoo.answer.sdk.lightsky.widget.CommonDialog;
import com.qihoo.answer.sdk.utils.AnswerLogUtils;
import com.qihoo.answer.sdk.utils.thread.ThreadUtils;
import com.qihoo.feedback.FeedBackJavascriptInterface;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.DeviceInfo;
import com.qihoo.webview.SafeWebView.SafeWebView;

/**
 * webview内层
 * 
 */
public class WebViewWrapper extends SafeWebView {

    public WebViewWrapper(Context context) {
        this(context, null);
    }

    public WebViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be created before initSettings, which registers it as a JavaScript bridge.
        feedbackInterface = new FeedBackJavascriptInterface(context, null);
        initSettings();
    }

    /**
     * Both added and removed broadcasts arrive, but only added ones reach the bridge, with the
     * package URI as data.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                Uri data = intent.getData();
                if (javascriptInterface != null) {
                    javascriptInterface.onInstallFinish(data);
                }
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getContext() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            intentFilter.addDataScheme("package");

            // Registered on every attach and unregistered on every detach, so the pair stays
            // balanced across repeated attach cycles.
            getContext().registerReceiver(packageReceiver, intentFilter);
        }

        // Rebuilt on each attach with the listener current at that moment, so a listener set later
        // does not reach this dialog until the next attach. The dialog cannot be cancelled and has
        // a negative leave button and a positive stay button.
        dialog = new CommonDialog.Builder(getContext())
                .setCancelable(false)
                .setButtonListener(dialogListener)
                .setGravity(Gravity.CENTER_HORIZONTAL)
                .setNegativeText("离开")
                .setPositiveText("留下")
                .create();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getContext() != null) {
            getContext().unregisterReceiver(packageReceiver);
        }
    }

    public JavascriptInterface javascriptInterface;
    private WebViewCallback webViewCallback;
    private WebChromeCallback chromeCallback;
    public JavascriptInterface feedbackInterface;
    private WebViewClientCallback clientCallback;
    private String currentStayContent;
    private CommonDialog dialog;
    private boolean clearHistoryFlag;
    /**
     * 返回键监听
     */
    private CommonDialog.ButtonListener dialogListener;

    public WebViewWrapper(Context context, AttributeSet attrs, JavascriptInterface jsInterface) {
        super(context, attrs);
        // Assigned before initSettings so the given bridge is the one registered; without it,
        // initSettings creates a default one.
        javascriptInterface = jsInterface;
        feedbackInterface = new FeedBackJavascriptInterface(context, null);
        initSettings();
    }

    /**
     * 设置jsbridge回调对象
     * 
     * @param callback
     */
    public void setWebViewCallback(WebViewCallback callback) {
        webViewCallback = callback;
        // Passes the callback to the bridge, which initSettings registered earlier with a null
        // callback.
        if (javascriptInterface != null) {
            javascriptInterface.setWebViewCallback(webViewCallback);
        }
    }

    /**
     * WebChrome回调
     * 
     * @param callback
     */
    public void setWebChromeClientCallback(WebChromeCallback callback) {
        chromeCallback = callback;
    }

    /**
     * Webviewclient回调
     * 
     * @param callback
     */
    public void setWebviewClientCallback(WebViewClientCallback callback) {
        // Read on each error and override event, so a change takes effect from the next event.
        this.clientCallback = callback;
    }

    /**
     * 设置返回键监听
     * 
     * @param listener
     */
    public void setDialogListener(CommonDialog.ButtonListener listener) {
        dialogListener = listener;
    }

    public void setCurrentStayContent(String s) {
        currentStayContent = s;
    }

    public String getCurrentStayContent() {
        return currentStayContent;
    }

    /**
     * 是否打开webview页面后清除历史页面
     * 
     * @param clear
     */
    public void setClearHistoryFlag(boolean clear) {
        // Consumed by the next history update in the client, which clears the history once and
        // resets the flag.
        clearHistoryFlag = clear;
    }

    @TargetApi(11)
    private void initSettings() {
        WebSettings webSettings = getSettings();
        try {
            // If enabling JavaScript throws a NullPointerException, fixSettingsState is called and
            // the call is retried once; a second failure propagates.
            webSettings.setJavaScriptEnabled(true);
        } catch (NullPointerException e) {
            fixSettingsState();
            webSettings.setJavaScriptEnabled(true);
        }
        webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮
        webSettings.setSupportZoom(true); // 支持缩放
        // Hiding the zoom buttons needs API 11 and mixed-content mode needs API 21; older versions
        // skip these steps.
        if (Build.VERSION.SDK_INT >= 11) {
            webSettings.setDisplayZoomControls(false); // 隐藏缩放按钮
        }

        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 设置适应屏幕
        webSettings.setUseWideViewPort(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // getDatabasePath with a placeholder name returns a file inside the app's database
        // directory, so its parent is that directory.
        String dbPath = getContext().getApplicationContext().getDatabasePath(" ").getParent();
        webSettings.setGeolocationDatabasePath(dbPath);
        webSettings.setDomStorageEnabled(true);
        userAgent = buildUserAgent(webSettings);
        webSettings.setUserAgentString(userAgent);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        setWebViewClient(new WebViewWrapperClient());
        chromeClient = new InnerWebChromeClient();
        setWebChromeClient(chromeClient);

        // Keeps a bridge given through the three-argument constructor; otherwise creates one tied
        // to this view.
        if (javascriptInterface == null) {
            javascriptInterface = new JavascriptInterface(getContext(), this);
        }
        javascriptInterface.setWebViewCallback(webViewCallback);
        // Pages reach the bridge as window.AndroidBW and the feedback interface as
        // window.AndroidWebview.
        addJavascriptInterface(javascriptInterface, "AndroidBW");
        addJavascriptInterface(feedbackInterface, "AndroidWebview");

        setHorizontalScrollbarOverlay(true);
        setVerticalScrollBarEnabled(true);
        setVerticalScrollbarOverlay(true);

        setScrollbarFadingEnabled(true);
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        applySafeSettings();

    }

    /**
     * 创建用户信息
     * 
     * @param webSettings
     * @return
     */
    private String buildUserAgent(WebSettings webSettings) {
        // With a default agent D, this returns D;answersdk. When the host package name matches the
        // fixed value, the result is D, a space, a tag followed by the app version name, then
        // ;answersdk.
        String default_Agent = webSettings.getUserAgentString();

        default_Agent += (";" + "answersdk");

        if (AppContextHolder.getContext().getPackageName().equals("com.huajiao.million")) {
            default_Agent = webSettings.getUserAgentString()
                    + " HuajiaoMillion/" + DeviceInfo.getVersionName() + ";" + "answersdk";
        }
        return default_Agent;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Only back-key down events are handled, and other keys return false without calling
        // super. If the bridge reports its own back listener, the key is consumed here and nothing
        // else happens. If the bridge intercepts the key, the stay dialog is tried at once;
        // otherwise the page goes back in history first and the dialog is the fallback when there
        // is no history.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean handler = javascriptInterface.hasBackKeyDownListenner;
            if (!handler) {
                if (javascriptInterface.interceptKeyDown) {
                    ret = true;
                    // The key is consumed only when stay text is set, the dialog exists, it is not
                    // already showing and show succeeds; for example, empty text returns false so
                    // the host can handle the key.
                    if (TextUtils.isEmpty(currentStayContent) || dialog == null) {
                        ret = false;
                    } else {
                        dialog.setContent(currentStayContent);
                        if (!dialog.isShowing()) {
                            try {
                                dialog.show();
                            } catch (Exception e) {
                                AnswerLogUtils.e(e.getMessage());
                                ret = false;
                            }
                        } else {
                            ret = false;
                        }
                    }
                } else {
                    /**
                     * 有url则回退，否则弹出挽留框或交由外部处理
                     */
                    if (this.canGoBack()) {
                        this.goBack();
                        ret = true;
                    } else {
                        ret = true;
                        if (TextUtils.isEmpty(currentStayContent) || dialog == null) {
                            ret = false;
                        } else {
                            dialog.setContent(currentStayContent);
                            if (!dialog.isShowing()) {
                                try {
                                    dialog.show();
                                } catch (Exception e) {
                                    AnswerLogUtils.e(e.getMessage());
                                    ret = false;
                                }
                            } else {
                                ret = false;
                            }
                        }
                    }
                }
            } else {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Uses the same conditions as the back-key path but does not report whether the dialog
     * appeared.
     */
    public void showStayDialog() {
        if (!TextUtils.isEmpty(currentStayContent) && dialog != null) {
            dialog.setContent(currentStayContent);
            if (!dialog.isShowing()) {
                try {
                    dialog.show();
                } catch (Exception e) {
                    AnswerLogUtils.e(e.getMessage());
                }
            }
        }
    }

    /** 自定义WebViewClient **/
    public class WebViewWrapperClient extends SafeWebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // The outside callback runs before the base client's handling.
            if (clientCallback != null) {
                clientCallback.onReceivedError(view, errorCode, description, failingUrl);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // 按标记清除历史页面
            if (clearHistoryFlag) {
                // Cleared only once, at the first history update after setClearHistoryFlag(true).
                WebUtils.clearWebHistory(view);
                clearHistoryFlag = false; // 仅执行一次
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Web links go to the outside callback, whose answer decides; without one this returns
            // false and the WebView loads the page itself.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                if (clientCallback != null) {
                    return clientCallback.shouldOverrideUrlLoading(view, url);
                }
                return false;
            } else { // 当打开的页面不是http时用其他应用打开 比如：tel:
                try {
                    // Any other scheme, such as tel:, goes to another app as a browsable view
                    // intent, and the load is always marked handled even when no app accepts it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    // No Activity found to handle Intent
                }
                return true;
            }
        }
    }

    public InnerWebChromeClient chromeClient;

    public class InnerWebChromeClient extends SafeWebChromeClient {

        /**
         * Pending single-file callback from the older chooser entry points; it is public so
         * results can be delivered from outside.
         */
        public ValueCallback<Uri> fileCallback;

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (chromeCallback != null) {
                chromeCallback.onReceivedTitle(view, title);
            }
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            chooseFile(uploadMsg);
        }

        @SuppressWarnings("all")
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            chooseFile(uploadMsg);
        }

        /**
         * Returning true tells the WebView the chooser was started and the callback will be
         * answered.
         */
        public boolean onShowFileChooser(WebView webView,
                ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            chooseFileArray(filePathCallback);
            return true;
        }

        private ValueCallback<Uri[]> fileCallbackArray;

        private void chooseFile(ValueCallback<Uri> uploadMsg) {
            fileCallback = uploadMsg;
            startFileChooser();
        }

        private void chooseFileArray(ValueCallback<Uri[]> callback) {
            fileCallbackArray = callback;
            startFileChooser();
        }

        private void startFileChooser() {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(STR_FILETYPE_DEFAULT);
            // Without an Activity context no result can come back, so the callback is answered at
            // once with a cancel and a null value, which leaves no request pending.
            if (getContext() != null && getContext() instanceof Activity) {
                ((Activity) getContext()).startActivityForResult(
                        Intent.createChooser(i, STR_FILECHOOSER_DEFAULT),
                        REQUEST_FILECHOOSER_DEFAULT);
            } else {
                onFileChooserResult(REQUEST_FILECHOOSER_DEFAULT, Activity.RESULT_CANCELED, null);
            }
        }

        public void onFileChooserResult(int requestCode, int resultCode, Intent intent) {
            // Only request code 100 from startFileChooser is handled; other results are left
            // alone.
            if (requestCode != REQUEST_FILECHOOSER_DEFAULT) {
                return;
            }
            if (null != fileCallback) {
                Uri result = null;
                // A cancel or a missing intent yields null, and the callback is then cleared so it
                // is answered only once.
                if (null != intent && Activity.RESULT_OK == resultCode) {
                    result = intent.getData();
                }
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
            // Requires API 16 for getClipData. A clip with two items gives a two-element array,
            // but a non-null data string replaces it with a one-element array holding that string;
            // with neither, or on cancel, null is delivered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && null != fileCallbackArray) {
                Uri[] result = null;
                if (Activity.RESULT_OK == resultCode && null != intent) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (null != clipData) {
                        result = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            result[i] = item.getUri();
                        }
                    }
                    if (null != dataString) {
                        result = new Uri[] {
                                Uri.parse(dataString)
                        };
                    }
                }
                fileCallbackArray.onReceiveValue(result);
                fileCallbackArray = null;
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (chromeCallback != null) {
                chromeCallback.onProgressChanged(view, newProgress);
            }
        }
    }

    /**
     * Set once by initSettings, so it reflects the agent built there and not later changes made
     * through the settings object.
     */
    private String userAgent;

    public String getUserAgent() {
        return userAgent;
    }

    private final static int REQUEST_FILECHOOSER_DEFAULT = 100;

    private final static String STR_FILETYPE_DEFAULT = "*/*";

    private final static String STR_FILECHOOSER_DEFAULT = "选择图片";

    public void callJs(final String url) {
        // Null or empty strings are ignored; otherwise the result of buildJsUrl is loaded on the
        // UI thread, so this can be called from any thread, and load failures are only logged.
        if (!TextUtils.isEmpty(url)) {
            AnswerLogUtils.d("callJs:" + url);

            ThreadUtils.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        WebViewWrapper.this.loadUrl(buildJsUrl(url));
                    } catch (Exception exp) {
                        AnswerLogUtils.e(exp.getMessage());
                    }

                }
            });
        }
    }

}
