/*
 * Hosts a WebViewWrapper in a fragment and builds it only once the fragment has both a root view
 * and visibility. Arguments read in onCreateView set the URL, scroll bars and transparency, while
 * setters store callbacks, a JavaScript interface and listeners that loadContent hands to the
 * wrapper once it exists. Either setUserVisibleHint or onResume can trigger loadContent, and the
 * initialized flag limits it to one run per view. onDestroyView and onDestroy destroy the wrapper
 * and reset the flags so a new view builds a fresh one. Pause, resume and activity results are
 * forwarded to the wrapper.
 */
package com.qihoo.answer.sdk.lightsky.webview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.huajiao.million.R;
import com.qihoo.answer.sdk.lightsky.base.LazyFragment;
import com.qihoo.answer.sdk.lightsky.widget.CommonDialog;
import com.qihoo.answer.sdk.utils.AndroidUtilsCompat;
import com.qihoo.answer.sdk.utils.AnswerLogUtils;

public class WebViewFragment extends LazyFragment {

    private View rootView;

    private String url;
    /**
     * True once loadUrlOnce has issued the load, even if loadUrl threw; reset only in
     * onDestroyView.
     */
    private boolean loaded = false;
    private boolean scrollBarEnabled = false;
    private boolean transparent = false;
    /**
     * Set at the start of loadContent so the visibility and resume paths cannot both build a
     * wrapper; cleared when the view or the fragment is destroyed.
     */
    private boolean initialized = false;

    // webview
    private WebViewWrapper webView;
    private WebViewCallback webViewCallback;
    private WebChromeClientCallback chromeCallback;
    /**
     * Must be set before loadContent runs to be passed into the wrapper constructor; otherwise the
     * wrapper creates its own interface.
     */
    private JavascriptInterface jsInterface;
    private DownloadListener downloadListener;
    private CommonDialog.ButtonListener dialogListener;
    private WebViewClientCallback clientCallback;

    /**
     * A non-empty web_url argument overrides this in onCreateView, so a URL set here only wins
     * when that argument is absent or empty.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Does nothing until loadContent has created the wrapper, and again after the view is
     * destroyed.
     */
    public void callJs(String js){
        if(webView != null){
            webView.callJs(js);
        }
    }

    public WebViewWrapper getWebView() {
        return webView;
    }

    /**
     * Only stored; the value reaches the wrapper in loadContent, so setting it after content has
     * loaded does not affect the current wrapper. The same holds for the chrome callback and the
     * download listener.
     */
    public void setWebViewCallback(WebViewCallback callback) {
        this.webViewCallback = callback;
    }

    public void setChromeCallback(WebChromeClientCallback callback){
        this.chromeCallback = callback;
    }

    /**
     * Given to the wrapper in createWebView before it is attached, which is when the wrapper
     * builds its dialog with this listener.
     */
    public void setDialogListener(CommonDialog.ButtonListener listener){
        this.dialogListener = listener;
    }

    @Override
    protected boolean isLazyEnabled() {
        return false;
    }

    @Override
    protected String getLoadKey() {
        return null;
    }

    public static WebViewFragment newInstance(Bundle bundle){
        WebViewFragment res = new WebViewFragment();
        res.setArguments(bundle);
        return res;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and reads arguments; the web view is built later by loadContent, which
        // needs this rootView to be non-null.
        rootView = inflater.inflate(R.layout.answer_sdk_fragment_webview, container, false);

        Bundle arguments = getArguments();
        if(null != arguments) {
            scrollBarEnabled = arguments.getBoolean("enable_scroll_bar");
            transparent = arguments.getBoolean("is_transparent");

            String webUrl = arguments.getString("web_url");
            if(!TextUtils.isEmpty(webUrl)){
                url = webUrl;
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers the case where setUserVisibleHint(true) arrived before onCreateView, when
        // loadContent returned early because rootView was still null.
        if(getUserVisibleHint() && !initialized){
            loadContent();
        }
        if(webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if(webView != null){
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Destroying and nulling the wrapper lets the next view build a new one; loaded is reset
        // so that wrapper loads the URL again.
        if(webView != null){
            webView.destroy();
            webView = null;
        }
        initialized = false;
        loaded = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Session cookies are cleared on every destroy; the wrapper may already be null if
        // onDestroyView ran first.
        clearCookies();
        if(webView != null){
            webView.destroy();
            webView = null;
            initialized = false;
        }
        super.onDestroy();
    }

    public void clearCookies(){
        try {
            // Any exception from the cookie manager is printed and ignored so destruction
            // continues.
            CookieManager.getInstance().removeSessionCookie();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if( isVisibleToUser && !initialized ){
            loadContent();
        }
    }

    private void loadContent() {
        // createWebView must run first because each later step skips when webView is null; the URL
        // load is issued before callbacks and listeners are attached.
        if (!initialized && rootView != null) {
            initialized = true;
            createWebView();
            loadUrlOnce();
            attachWebViewCallback();
            attachChromeCallback();
            attachDownloadListener();
            applyBackground();
        }
    }

    private void applyBackground() {
        if (rootView != null) {
            if (transparent) {
                rootView.setBackgroundResource(R.color.answer_sdk_transparent);
            } else {
                AndroidUtilsCompat.setBackgroundDrawable(rootView, null);
            }
        }
        if (webView != null) {
            if (transparent) {
                // Color value 0 is fully transparent, and any background drawable's alpha is set
                // to 0 as well.
                webView.setBackgroundColor(0);
                if (webView.getBackground() != null) {
                    webView.getBackground().setAlpha(0);
                }
            } else {
                AndroidUtilsCompat.setBackgroundDrawable(webView, null);
                if (webView.getBackground() != null) {
                    webView.getBackground().setAlpha(255);
                }
            }
        }
        View webviewcontainer = rootView.findViewById(R.id.webviewcontainer);
        if (webviewcontainer != null) {
            if(transparent) {
                webviewcontainer.setBackgroundResource(R.color.answer_sdk_transparent);
            } else {
                AndroidUtilsCompat.setBackgroundDrawable(webviewcontainer, null);
            }
        }
    }

    private void createWebView() {
        FrameLayout webViewContainer =(FrameLayout) rootView.findViewById(R.id.webviewcontainer);
        try {
            // With a supplied interface the wrapper is built around it, and the interface is then
            // linked back to the new wrapper.
            if (jsInterface != null) {
                webView = new WebViewWrapper(getActivity(), null, jsInterface);
                jsInterface.setWebView(webView);
            } else {
                webView = new WebViewWrapper(getActivity());
            }
            if(clientCallback != null) {
                webView.setWebviewClientCallback(clientCallback);
            }
            webView.setVerticalScrollBarEnabled(scrollBarEnabled);
            webView.setHorizontalScrollBarEnabled(scrollBarEnabled);
            // Set before addView attaches the wrapper, because the wrapper builds its dialog with
            // this listener when it is attached.
            webView.setDialogListener(dialogListener);
        } catch (RuntimeException e) {
            String stackTrace = Log.getStackTraceString(e);
            // Only failures whose stack trace shows a missing WebView package are handled: a toast
            // is shown, the activity is finished and nothing is added, and when the constructor
            // failed webView stays null so the later loadContent steps skip. Any other
            // RuntimeException is rethrown.
            if(stackTrace.contains("Cannot load WebView") || stackTrace.contains("PackageManager$NameNotFoundException")){
                Toast.makeText(getActivity(), "WebView package does not exist, " + e.getMessage(), Toast.LENGTH_SHORT).show();
                getActivity().finish();
                return;
            }
            throw e;
        }
        webViewContainer.addView(webView);
    }

    private void loadUrlOnce() {
        // loaded is set even when loadUrl throws, so a failed load is logged and not retried until
        // the view is rebuilt.
        if (!loaded && webView != null) {
            try {
                webView.loadUrl(url);
            } catch (Exception ex) {
                AnswerLogUtils.e(ex.getMessage());
            }
            loaded = true;
        }
    }

    private void attachWebViewCallback() {
        if (webView != null && webViewCallback != null) {
            webView.setWebViewCallback(webViewCallback);
        }
    }

    private void attachChromeCallback(){
        if(webView != null && chromeCallback != null){
            webView.setWebChromeClientCallback(chromeCallback);
        }
    }

    public void setJavascriptInterface(JavascriptInterface jsInterface){
        this.jsInterface = jsInterface;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the chrome client, which ignores request codes other than 100 and
        // otherwise completes the page's pending file callback.
        if (webView != null && webView.webChromeClient != null) {
            webView.webChromeClient.handleFileResult(requestCode, resultCode, data);
        }
    }

    private void attachDownloadListener(){
        if(webView != null && downloadListener != null){
            webView.setDownloadListener(downloadListener);
        }
    }

    public void setDownloadListener(DownloadListener listener){
        downloadListener = listener;
    }

    public void setClientCallback(WebViewClientCallback callback) {
        // Unlike the other setters, this one also updates an existing wrapper, so it works before
        // or after loading; a null callback is stored but not pushed to an existing wrapper.
        clientCallback = callback;
        if (webView != null && clientCallback != null) {
            webView.setWebviewClientCallback(callback);
        }
    }
}
