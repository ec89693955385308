/*
 * Hosts one WebViewWrapper inside a fragment and builds it only once the fragment has both a view
 * and visibility. Callers set it up in advance through the setters and the arguments bundle, which
 * carries the scroll bars, transparency and start URL. initialize then builds the wrapper, loads
 * the URL once, attaches the stored callbacks and paints the backgrounds. The init and urlLoaded
 * flags limit that setup to one run per view, and onDestroyView clears them so a recreated view
 * repeats it. Pause, resume and destroy pass on to the wrapper, and file-chooser results reach it
 * through onActivityResult.
 */
package com.qihoo.webview;

import android.content.Intent;
import android.graphics.Color;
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

import com.qihoo.answer.sdk.ResourceIds;
import com.qihoo.answer.sdk.lightsky.base.LazyFragment;
import com.qihoo.answer.sdk.lightsky.widget.CommonDialog;
import com.qihoo.answer.sdk.utils.AndroidUtilsCompat;
import com.qihoo.answer.sdk.utils.AnswerLogUtils;

/**
 * 公用webview的Fragment页面
 */
public class WebViewFragment extends LazyFragment {

    /**
     * Null until initialize runs, after a failed creation, and again after the view or fragment is
     * destroyed; every use checks it first.
     */
    private WebViewWrapper web;
    private View root;
    /**
     * Set after the first load attempt, even one that threw, so a second initialize on the same
     * view does not reload; onDestroyView resets it.
     */
    private boolean urlLoaded = false;
    private String url;
    private boolean scrollbar = false;
    private boolean isTransparent = false;
    /**
     * Guards initialize, which can be reached from both onResume and setUserVisibleHint.
     */
    private boolean init = false;

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Hands the string to the wrapper's callJs, which ignores empty input and loads it on the UI
     * thread; does nothing before the wrapper exists.
     */
    public void loadUrl(String url) {
        if (web != null) {
            web.callJs(url);
        }
    }

    public WebViewWrapper getWebView() {
        return web;
    }

    private WebViewCallback webViewCallback;
    private WebChromeCallback webChromeCallback;
    private CommonDialog.ButtonListener dialogListener;

    @Override
    protected boolean isLazyEnabled() {
        return false;
    }

    @Override
    protected String getLoadKey() {
        return null;
    }

    public static WebViewFragment newInstance(Bundle args) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        root = inflater.inflate(ResourceIds.LayoutIds.answer_sdk_fragment_webview, container, false);
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys read as false, so scroll bars stay off and the background opaque unless
            // the bundle says otherwise.
            scrollbar = args.getBoolean("enable_scroll_bar");
            isTransparent = args.getBoolean("is_transparent");
            String s = args.getString("web_url");
            // An empty or absent web_url keeps any URL given earlier through setUrl.
            if (!TextUtils.isEmpty(s)) {
                url = s;
            }
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a fragment that is already marked visible when it resumes; setUserVisibleHint
        // covers one that becomes visible later.
        if (getUserVisibleHint() && !init) {
            initialize();
        }

        if (web != null) {
            web.onResume();
        }
    }

    @Override
    public void onPause() {
        if (web != null) {
            web.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (web != null) {
            web.destroy();
            web = null;
        }
        // Clearing both flags lets the next onCreateView and visibility change build a fresh
        // wrapper and load the URL again.
        init = false;
        urlLoaded = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        readCookies();
        // Only finds a wrapper here if onDestroyView did not already release it.
        if (web != null) {
            web.destroy();
            web = null;
            init = false;
        }
        super.onDestroy();
    }

    public void readCookies() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.getCookie(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // May run before onCreateView, in which case initialize does nothing because root is still
        // null, and the later onResume retries.
        if (isVisibleToUser && !init) {
            initialize();
        }
    }

    private void initialize() {
        // Order matters: the wrapper must exist before the URL load and the callback, download and
        // background steps, each of which skips itself when creation failed and left web null.
        if (!init && root != null) {
            init = true;
            createWebView();
            loadInitialUrl();
            bindWebViewCallback();
            bindChromeCallback();
            bindDownloadListener();
            applyBackground();
        }
    }

    private void applyBackground() {
        if (root != null) {
            if (isTransparent) {
                root.setBackgroundResource(ResourceIds.ColorIds.answer_sdk_transparent);
            } else {
                AndroidUtilsCompat.setBackgroundDrawable(root, null);
            }
        }

        if (web != null) {
            if (isTransparent) {
                web.setBackgroundColor(Color.TRANSPARENT);
                if (web.getBackground() != null) {
                    web.getBackground().setAlpha(0);
                }
            } else {
                AndroidUtilsCompat.setBackgroundDrawable(web, null);
                if (web.getBackground() != null) {
                    web.getBackground().setAlpha(255);
                }
            }
        }

        // Reached even when the wrapper could not be created, since this step needs only root.
        View webcontainer = root.findViewById(ResourceIds.ViewIds.webviewcontainer);
        if (webcontainer != null) {
            if (isTransparent) {
                webcontainer.setBackgroundResource(ResourceIds.ColorIds.answer_sdk_transparent);
            } else {
                AndroidUtilsCompat.setBackgroundDrawable(webcontainer, null);
            }
        }
    }

    private void createWebView() {
        // A supplied JavaScript interface goes into the constructor so the wrapper registers it
        // instead of making its own, and the interface is then given the new wrapper.
        FrameLayout webcontainer = (FrameLayout) root.findViewById(ResourceIds.ViewIds.webviewcontainer);
        try {
            if (javascriptInterface != null) {
                web = new WebViewWrapper(getActivity(), null, javascriptInterface);
                javascriptInterface.setWebView(web);
            } else {
                web = new WebViewWrapper(getActivity());
            }

            if (webViewClientCallback != null) {
                web.setWebviewClientCallback(webViewClientCallback);
            }

            web.setVerticalScrollBarEnabled(scrollbar);
            web.setHorizontalScrollBarEnabled(scrollbar);
            // Must happen before addView below, because the wrapper builds its stay dialog when it
            // is attached to the window and reads this listener only at that point.
            web.setDialogListener(dialogListener);

        } catch (RuntimeException e) {
            // Only a missing WebView package is handled here, with a toast and by closing the
            // activity; web may then be null and the later setup steps skip. Any other runtime
            // failure is rethrown.
            String s = Log.getStackTraceString(e);
            // 检查webview的版本和安装
            if (s.contains("Cannot load WebView") || s.contains("PackageManager$NameNotFoundException")) {
                Toast.makeText(getActivity(), "WebView package does not exist, " + e.getMessage(), Toast.LENGTH_SHORT)
                        .show();
                getActivity().finish();
                return;
            }
            throw e;
        }

        webcontainer.addView(web);
    }

    private void loadInitialUrl() {
        if (!urlLoaded && web != null) {
            try {
                // A load failure is only logged, and urlLoaded is still set so the load is not
                // retried for this view.
                web.loadUrl(url);
            } catch (Exception exp) {
                AnswerLogUtils.e(exp.getMessage());
            }
            urlLoaded = true;
        }
    }

    private void bindWebViewCallback() {
        if (web != null && webViewCallback != null) {
            web.setWebViewCallback(webViewCallback);
        }
    }

    private void bindChromeCallback() {
        if (web != null && webChromeCallback != null) {
            web.setWebChromeClientCallback(webChromeCallback);
        }
    }

    /**
     * 设置为可设置的js 回调对象
     * 
     * @param callback
     */
    public void setWebViewCallback(WebViewCallback callback) {
        webViewCallback = callback;
    }

    public void setWebChromeCallback(WebChromeCallback callback) {
        webChromeCallback = callback;
    }

    public void setDialogListener(CommonDialog.ButtonListener listener) {
        dialogListener = listener;
    }

    private JavascriptInterface javascriptInterface;

    /**
     * 设置javascriptinterface对象
     * 
     * @param jsInterface
     */
    public void setJavascriptInterface(JavascriptInterface jsInterface) {
        javascriptInterface = jsInterface;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The host activity has to forward its result here; the chrome client ignores any request
        // code other than its own chooser code.
        if (web != null && web.chromeClient != null) {
            web.chromeClient.onFileChooserResult(requestCode, resultCode, intent);
        }
    }

    private DownloadListener downloadListener;

    private void bindDownloadListener() {
        // A listener set after initialize is only stored and takes effect when the next view is
        // built.
        if (web != null && downloadListener != null) {
            web.setDownloadListener(downloadListener);
        }
    }

    public void setDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    private WebViewClientCallback webViewClientCallback;

    public void setWebViewClientCallback(WebViewClientCallback callback) {
        webViewClientCallback = callback;
        // Unlike the other setters, this one also applies to a wrapper that already exists, so it
        // can be changed while the page is showing.
        if (web != null && callback != null) {
            web.setWebviewClientCallback(callback);
        }
    }
}
