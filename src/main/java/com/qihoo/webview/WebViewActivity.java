/*
 * Hosts a WebViewFragment for an SDK page, driven by intent extras for title, url, page id and
 * full-screen mode. onCreate and onNewIntent both read those extras and call refresh(), which sets
 * up the title bar and then either adds a new fragment and loads the url or, with no network,
 * shows a retry view inflated from a ViewStub. The activity also serves as the fragment's chrome
 * and client callback: page titles and progress update the title bar, load errors bring back the
 * retry view, and a login url in the page goes to the SDK's login interface and reloads the page
 * with the result. The bridge, user agent and download listener are kept in fields so
 * recreateWebView() can hand them to a fragment created after a retry.
 */
package com.qihoo.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.answer.sdk.AnswerSDK;
import com.qihoo.answer.sdk.ResourceIds;
import com.qihoo.answer.sdk.ResourceIds.ColorIds;
import com.qihoo.answer.sdk.ResourceIds.ViewIds;
import com.qihoo.answer.sdk.export.ILoginResultInterface;
import com.qihoo.answer.sdk.helper.WebUtils;
import com.qihoo.answer.sdk.lightsky.base.BaseFragmentActivity;
import com.qihoo.answer.sdk.lightsky.widget.CommonDialog;
import com.qihoo.answer.sdk.lightsky.widget.CommonTitleBar;
import com.qihoo.answer.sdk.utils.AndroidUtilsCompat;
import com.qihoo.answer.sdk.utils.AnswerLogUtils;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.answer.sdk.utils.LeakUtils;
import com.qihoo.answer.sdk.utils.StringUtils;
import com.qihoo.answer.sdk.utils.ToastUtil;
import com.qihoo.livecloud.tools.NetUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

public class WebViewActivity extends BaseFragmentActivity implements
        View.OnClickListener, CommonDialog.ButtonListener,
        WebChromeCallback, WebViewClientCallback {
    protected CommonTitleBar titleBar;
    private View retryView;
    private String title;
    private String url;
    private String pageId;
    private boolean fullScreen;
    /**
     * webview 加载网络错误
     */
    private boolean loadError = false;

    /**
     * Set true at the end of onCreate; checkLaunchNotify() clears it only when the launching
     * intent carries KEY_LAUNCH_NOTIFY.
     */
    private boolean firstLaunch;

    private JavascriptInterface jsInterface;

    /**
     * Kept so a fragment built later by recreateWebView() receives the same listener.
     */
    private DownloadListener downloadListener;

    private WebViewCallback bridge;

    private String userAgent;

    /**
     * Null until initContent() finds a network connection; once set, recreateWebView() does
     * nothing.
     */
    private WebViewFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        readIntent();
        // requestWindowFeature only takes effect before setContentView, which is why the
        // full-screen branch comes ahead of it.
        if (fullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(ResourceIds.LayoutIds.answer_sdk_activity_webview);
        // refresh() needs the layout in place: initTitleBar() looks up the title bar by id and
        // calls methods on it without a null check.
        refresh();
        setScrollbackEnabled(false);
        firstLaunch = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        // Every field is overwritten, so a missing extra becomes null (or false for full_screen)
        // rather than keeping the old value. refresh() then replaces the fragment in the container.
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        pageId = intent.getStringExtra("page_id");
        fullScreen = intent.getBooleanExtra("full_screen", false);
        refresh();
    }

    /**
     * Hides when the notitle query parameter equals "true" or the given title is empty. If url has
     * a jumpurl parameter, the decoded jumpurl is checked instead of url itself, so
     * "...?jumpurl=<encoded page?notitle=true>" hides even with a title. An empty url, or any
     * exception while parsing, leaves hide false, so an empty title then still shows.
     */
    protected boolean shouldHideTitle(String title) {
        boolean hide = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);

                String jumpurl = uri.getQueryParameter("jumpurl");
                // 优先从jumpurl中读取notiltle参数
                if (!TextUtils.isEmpty(jumpurl)) {
                    Uri uri2 = Uri.parse(AnswerSDK.safeDecode(jumpurl));
                    hide = TextUtils.equals("true", uri2.getQueryParameter("notitle"))
                            || TextUtils.isEmpty(title);
                } else {
                    hide = TextUtils.equals("true", uri.getQueryParameter("notitle"))
                            || TextUtils.isEmpty(title);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hide;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fragment != null) {
            WebViewWrapper webView = fragment.getWebView();
            if (null != webView) {
                // Runs the page's onClientResumeHandler() each time the activity returns to the
                // foreground.
                webView.callJs("onClientResumeHandler()");
            }
        }
        checkLaunchNotify();
    }

    @Override
    protected void onDestroy() {
        if (fragment != null) {
            // Only the chrome callback is cleared here; the client callback and dialog listener
            // stay set on the fragment.
            fragment.setWebChromeCallback(null);
        }
        LeakUtils.fixMTKWebview(this);
        super.onDestroy();
    }

    public void loadUrl(String aUrl) {
        // File urls and urls judged invalid are dropped and leave url unchanged. Otherwise url is
        // stored even without a fragment, so a later initContent() or recreateWebView() loads it.
        if (StringUtils.isFileOrInvalidUrl(aUrl)) {
            return;
        }
        url = aUrl;
        if (fragment != null && !TextUtils.isEmpty(aUrl)) {
            fragment.setUrl(aUrl);
        }
    }

    public void setBridge(WebViewCallback bridge) {
        // Stored first, so a fragment created later gets the same callback; applied now only if a
        // fragment exists.
        this.bridge = bridge;
        if (fragment != null) {
            fragment.setWebViewCallback(bridge);
        }
    }

    private void refresh() {
        initTitleBar();
        initContent();
    }

    private void checkLaunchNotify() {
        // Runs on every resume but acts only while firstLaunch is true; without the
        // KEY_LAUNCH_NOTIFY extra the flag is never cleared and the check repeats on each resume.
        if (firstLaunch) {
            Intent intent = this.getIntent();
            if (intent != null && intent.getBooleanExtra("KEY_LAUNCH_NOTIFY", false)) {
                firstLaunch = false;
            }
        }
    }

    private void initContent() {
        // With a connection it always builds a new fragment, replacing any earlier one, then loads
        // url if non-empty; without one it only shows the retry view and leaves fragment as it
        // was.
        if (NetUtil.isNetworkConnected(this)) {
            createWebView();
            if (!TextUtils.isEmpty(url)) {
                loadUrl(url);
            }
        } else {
            showRetryView();
        }
    }

    private void showRetryView() {
        // The title bar is forced visible here even in full-screen mode, so its back control stays
        // reachable while the page is missing.
        if (titleBar != null) {
            titleBar.findViewById(ViewIds.common_titlebar_layout).setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
        }
        // The ViewStub can be inflated only once, so later calls reuse retryView. Both branches
        // set this activity as the button listener, replacing any listener installed by
        // onReceivedError.
        if (retryView == null) {
            ViewStub layout = (ViewStub) findViewById(ViewIds.common_retry_layout);
            if (layout != null) {
                retryView = layout.inflate();
                retryView.findViewById(ViewIds.common_retry_btn).setOnClickListener(this);
            }
        } else {
            retryView.setVisibility(View.VISIBLE);
            retryView.findViewById(ViewIds.common_retry_btn).setOnClickListener(this);
        }

    }

    private void initTitleBar() {
        titleBar = (CommonTitleBar) findViewById(ViewIds.web_view_title);
        titleBar.setCustomLeftBackClick(true);
        // Back walks the WebView history first; the activity finishes only when there is no
        // fragment, no WebView, or no page to go back to.
        titleBar.setTitleBarListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fragment == null) {
                    finish();
                } else {
                    WebViewWrapper webView = fragment.getWebView();
                    if (webView == null) {
                        finish();
                    } else {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            finish();
                        }
                    }
                }
            }
        });
        updateTitle(title);

    }

    /**
     * 创建webView
     */
    private void createWebView() {
        updateBackground();
        addWebViewFragment();
    }

    /**
     * 添加WebViewFragment
     */
    private void addWebViewFragment() {
        Bundle args = new Bundle();
        args.putBoolean("enable_scroll_bar", false);
        // The is_transparent argument and updateBackground() both take onResumeHook(), so a
        // subclass override changes the fragment and the window backgrounds together.
        args.putBoolean("is_transparent", onResumeHook());
        fragment = WebViewFragment.newInstance(args);
        // onPauseHook() builds a new JavascriptInterface on each call, so every fragment gets its
        // own instance.
        fragment.setJavascriptInterface(onPauseHook());
        fragment.setWebChromeCallback(this);
        fragment.setWebViewClientCallback(this);
        fragment.setDialogListener(this);

        // replace() removes any fragment already in the container; commit() is scheduled rather
        // than run immediately, so the fragment's view may not exist right after this.
        getFragmentManager()
                .beginTransaction()
                .replace(ViewIds.fragment_webview, fragment)
                .commit();
    }

    private void updateBackground() {
        // Transparent: root and container both get the transparent color. Otherwise the root gets
        // the list background color and the container's background is cleared, so the root color
        // shows through.
        boolean transparent = onResumeHook();

        View mRoot = findViewById(ViewIds.webview_root);
        if (null != mRoot) {
            if (transparent) {
                mRoot.setBackgroundResource(ColorIds.answer_sdk_transparent);
            } else {
                mRoot.setBackgroundResource(ColorIds.answer_sdk_common_list_bg_color);
            }
        }

        View mContainer = findViewById(ViewIds.webview_container);
        if (null != mContainer) {
            if (transparent) {
                mContainer.setBackgroundResource(ColorIds.answer_sdk_transparent);
            } else {
                AndroidUtilsCompat.setBackgroundDrawable(mContainer, null);
            }
        }
    }

    private void readIntent() {
        Intent intent = this.getIntent();
        // A null intent leaves the fields at their defaults, null and false.
        if (intent != null) {
            title = intent.getStringExtra("title");
            url = intent.getStringExtra("url");
            pageId = intent.getStringExtra("page_id");
            fullScreen = intent.getBooleanExtra("full_screen", false);
        }
    }

    protected void setUserAgent(String ua) {
        // Kept in userAgent so recreateWebView() passes the same value to a new fragment.
        userAgent = ua;
        if (null != fragment) {
            fragment.loadUrl(ua);
        }
    }

    protected boolean onResumeHook() {
        // Base value false; the result picks the backgrounds in updateBackground() and the
        // is_transparent argument of the fragment.
        return false;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Only the retry button is handled; showRetryView() registers this listener on it.
        if (viewId == ViewIds.common_retry_btn) {
            retry();
        }
    }

    @Override
    public void onPositiveClick(DialogInterface dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onNegativeClick(DialogInterface dialog) {
        // Unlike the positive choice, which only closes the dialog, the negative one also finishes
        // the activity.
        if (null != dialog) {
            dialog.dismiss();
        }
        finish();
    }


    /**
     * 点击重试 重新加载视图 和 加载url
     */
    private void retry() {
        // Without a connection the user sees a toast and the retry view stays up. Otherwise the
        // view is hidden, the title reapplied, and a fragment built only if none exists; an
        // existing fragment is not reloaded here.
        if (!NetUtil.isNetworkConnected(this)) {
            ToastUtil.showShort(AppContextHolder.getContext(),
                    ResourceIds.StringIds.answer_sdk_network_failed);
            return;
        }
        if (retryView != null && retryView.getVisibility() == View.VISIBLE) {
            retryView.setVisibility(View.GONE);
        }
        updateTitle(title);
        recreateWebView();
    }

    /**
     * 重新创建webView，没创建过就创建，反之不创建
     */
    private void recreateWebView() {
        // After a first load without network, fragment is null, so this builds it once and replays
        // the stored url, bridge, user agent and download listener.
        if (fragment == null) {
            createWebView();
            loadUrl(url);
            setBridge(bridge);
            setUserAgent(userAgent);
            setDownloadListener(downloadListener);
        }
    }

    /**
     * 更新标题
     */
    private void updateTitle(String title) {
        if (titleBar != null) {
            // The whole bar is hidden in full screen, and its inner layout is hidden separately by
            // shouldHideTitle(), so both checks must pass for the title to show.
            titleBar.setTitle(title);
            titleBar.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
            titleBar.findViewById(ViewIds.common_titlebar_layout).setVisibility(shouldHideTitle(title) ? View.GONE : View.VISIBLE);
        }
    }

    protected JavascriptInterface onPauseHook() {
        jsInterface = new JavascriptInterface(this, null);
        return jsInterface;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 goes only to the fragment and is dropped when there is none; every
        // other code goes to the superclass.
        if (requestCode == 100) {
            if (null != fragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        // A null listener is stored but not pushed to the fragment, so it cannot clear one already
        // set there.
        if (null != fragment && downloadListener != null) {
            fragment.setDownloadListener(downloadListener);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String t) {
        // While loadError is set, the page's title neither replaces the bar title nor hides the
        // retry view; only the retry click in onReceivedError clears it.
        if (!loadError) {
            updateTitle(t);
        }

        if (!loadError && retryView != null && retryView.getVisibility() == View.VISIBLE) {
            retryView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (titleBar != null) {
            titleBar.setProgress(newProgress);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AnswerLogUtils.d("shouldOverrideUrlLoading url:" + url);
        try {
            // Only two paths on one fixed host are intercepted: /login returns whatever tryLogin
            // decides, and /error is always intercepted and finishes the activity. Any other url,
            // or any exception, returns false so the WebView loads it normally.
            Uri uri = Uri.parse(url);
            if (null == uri) {
                return false;
            }
            if ("quiz.example".equals(uri.getHost())
                    && "/login".equals(uri.getPath())) {
                return tryLogin(view, url);
            }
            if ("quiz.example".equals(uri.getHost())
                    && "/error".equals(uri.getPath())) {
                handleErrorUrl(view, uri);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /***************************************
     * 处理http请求错误
     **************************************/
    @Override
    public void onReceivedError(final WebView view, final int errorCode,
                                String description, String failingUrl) {
        AnswerLogUtils.d(failingUrl);
        // Errors reported without a failing url are ignored.
        if (TextUtils.isEmpty(failingUrl)) {
            return;
        }
        // Only these connection-type codes show the retry view; codes not listed are left to the
        // WebView.
        if (errorCode == WebViewClient.ERROR_UNKNOWN
                || errorCode == WebViewClient.ERROR_HOST_LOOKUP
                || errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION
                || errorCode == WebViewClient.ERROR_CONNECT
                || errorCode == WebViewClient.ERROR_IO
                || errorCode == WebViewClient.ERROR_TIMEOUT
                || errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME
                || errorCode == WebViewClient.ERROR_BAD_URL) {
            showRetryView();
            loadError = true;
            // retryView stays null when the ViewStub was not found, so there is no button to wire.
            if (retryView == null) {
                return;
            }
            View mRetryBtn = retryView
                    .findViewById(ViewIds.common_retry_btn);
            // Replaces the activity's own button listener: instead of recreating the fragment it
            // reloads the failed WebView, and clearing loadError lets the next received title
            // update the bar and hide the retry view.
            mRetryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetUtil.isNetworkConnected(WebViewActivity.this)) {
                        ToastUtil.showShort(AppContextHolder.getContext(),
                                ResourceIds.StringIds.answer_sdk_network_failed);
                        return;
                    }
                    if (view != null) {
                        loadError = false;
                        view.reload();
                    }
                }
            });
        }
    }


    /**
     * 处理错误链接
     */
    private void handleErrorUrl(WebView view, Uri uri) {
        String errno = uri.getQueryParameter("errno");
        // Two known errno values each show a toast first; any other or missing errno just
        // finishes.
        if ("10001".equals(errno)) {
            ToastUtil.showShort(this, "用户登录验证错误");
        } else if ("10002".equals(errno)) {
            ToastUtil.showShort(this, "云雀校验错误");
        }
        finish();
    }


    /**
     * 尝试登录
     *
     * @return 是否拦截此次加载请求
     */
    private boolean tryLogin(WebView view, String url) {
        boolean intercept = false;
        // With no login interface registered it returns false and the WebView loads the login url
        // itself. When both are set, the one taking extras wins and gets an empty Bundle.
        if (AnswerSDK.getLoginInterface() == null &&
                AnswerSDK.getLoginWithExtraInterface() == null) {
            return false;
        }
        LoginResultHandler listener = new LoginResultHandler(this, view);
        if (AnswerSDK.getLoginWithExtraInterface() != null) {
            Bundle extra = new Bundle();
            intercept = AnswerSDK.getLoginWithExtraInterface()
                    .doLogin(this, extra, listener);
        } else if (AnswerSDK.getLoginInterface() != null) {
            intercept = AnswerSDK.getLoginInterface().doLogin(this, listener);
        }
        return intercept;
    }


    /**
     * Holds the activity and WebView only through weak references, so a result arriving after
     * either is collected is dropped.
     */
    private static class LoginResultHandler extends ILoginResultInterface {
        private WeakReference<WebViewActivity> activityRef;
        private WeakReference<WebView> webViewRef;

        public LoginResultHandler(WebViewActivity activity, WebView webView) {
            activityRef = new WeakReference<>(activity);
            webViewRef = new WeakReference<>(webView);
        }

        @Override
        public void onResult(boolean success, String uid, String appid, String t, String sign, String yunpay_sign) {
            if (activityRef.get() == null || webViewRef.get() == null) {
                return;
            }
            WebViewActivity act = activityRef.get();
            // Five-string form: the bind url is built from the activity's url field plus the
            // returned credentials.
            String url = act.url;
            String bindUrl = WebUtils.buildBindUrl(url, uid, appid, t, sign, yunpay_sign);
            applyResult(webViewRef.get(), success, url, bindUrl);
        }

        @Override
        public void onResult(boolean success, Map<String, String> params) {
            if (activityRef.get() == null || webViewRef.get() == null) {
                return;
            }
            WebView webView = webViewRef.get();
            String bindUrl = WebUtils.buildBindUrlWithParams(params);
            // Map form: the origin is the WebView's current url, not the activity's url field, and
            // the bind url comes only from params.
            applyResult(webView, success, webView.getUrl(), bindUrl);
        }

        private void applyResult(WebView webView, boolean success, String originUrl, String bindUrl) {
            // On success with a non-empty bind url it loads that url and marks the wrapper's
            // history for clearing; failure, or success with an empty bind url, loads originUrl
            // again.
            if (success && !TextUtils.isEmpty(bindUrl)) {
                //登录成功，拼好url重新加载
                AnswerLogUtils.d("login success");
                if (!TextUtils.isEmpty(bindUrl)) {
                    WebUtils.loadUrl(webView, bindUrl);
                }
                if (webView instanceof WebViewWrapper) {
                    ((WebViewWrapper) webView).setClearHistoryFlag(true);
                }

            } else {
                //登录失败， 加载原先的url
                AnswerLogUtils.d("login fail, load origin url");
                WebUtils.loadUrl(webView, originUrl);
            }
        }
    }

}
