/*
 * Hosts a WebViewFragment showing a page whose url, title, page id and full-screen flag come from
 * the launch intent, or again from onNewIntent. initContent sets up the title bar and, when the
 * network is connected, creates the fragment once and loads the url; without a connection it shows
 * a retry layout whose button creates the fragment later. The fragment reports titles, progress,
 * url overrides and load errors back through the callback interfaces this class implements. Two
 * paths on one host are intercepted to start an SDK login or show an error message. Overridable
 * hooks choose transparency and the JavaScript interface, and a one-shot launch notification is
 * posted on resume.
 */
package com.qihoo.answer.sdk.lightsky.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.answer.sdk.AnswerSDK;
import com.qihoo.answer.sdk.ResourceIds.ColorIds;
import com.qihoo.answer.sdk.ResourceIds.LayoutIds;
import com.qihoo.answer.sdk.ResourceIds.StringIds;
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
import com.qihoo.utils.ForegroundGuard;
import com.qihoo360.appstore.aidl.WrapperDispatcher;

import java.lang.ref.WeakReference;
import java.util.Map;

public class WebViewActivity extends BaseFragmentActivity implements View.OnClickListener, WebChromeClientCallback, WebViewClientCallback, CommonDialog.ButtonListener {

    protected CommonTitleBar titleBar;
    private WebViewFragment webViewFragment;
    private View retryView;
    private String url;
    private String title;
    private String pageId;
    /**
     * When true, updateTitle hides the whole title bar and onCreate sets FLAG_FULLSCREEN on the
     * window.
     */
    private boolean fullScreen;
    /**
     * This field and the next three are kept so recreateWebView can reapply them to a fragment
     * created after a retry.
     */
    private WebViewCallback callback;
    private String bridgeName;
    private DownloadListener downloadListener;
    private JavascriptInterface jsInterface;
    /**
     * Armed by readIntent and cleared only once the notification is dispatched, so repeated
     * resumes send it at most once.
     */
    private boolean launchNotifyPending; // 是否还需发送启动通知
    /**
     * Set when a connection-level load error shows the retry layout; while true, received titles
     * neither overwrite the title bar nor hide the retry view.
     */
    private boolean loadError = false;


    /**
     * Main-looper handler for the launch notification; its pending posts are removed in onDestroy.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Must run before initContent, because the title bar and the load use the fields it fills,
        // and before the fullScreen check below.
        readIntent();

        if (fullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(LayoutIds.answer_sdk_activity_webview);

        initContent();
        setScrollbackEnabled(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the page extras are refreshed; launchNotifyPending is not re-armed here, so a new
        // intent triggers no second launch notification.
        if (intent != null) {
            title = intent.getStringExtra("title");
            url = intent.getStringExtra("url");
            pageId = intent.getStringExtra("page_id");
            fullScreen = intent.getBooleanExtra("full_screen", false);
            initContent();
        }
    }


    /**
     * Decides whether the inner title layout is hidden: true when the notitle query parameter
     * equals "true" or the given title is empty. If the stored url has a jumpurl parameter, the
     * decoded jumpurl is inspected instead; for example a url whose jumpurl decodes to a page with
     * notitle=true yields true even with a title. An empty stored url gives false, and a parse
     * exception leaves false.
     */
    protected boolean isNoTitle(String title) {
        boolean isNoTitle = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                String jumpUrl = uri.getQueryParameter("jumpurl");
                if (!TextUtils.isEmpty(jumpUrl)) {
                    uri = Uri.parse(AnswerSDK.safeDecode(jumpUrl));
                    isNoTitle = TextUtils.equals("true", uri.getQueryParameter("notitle")) ||
                            TextUtils.isEmpty(title);
                } else {
                    isNoTitle = TextUtils.equals("true", uri.getQueryParameter("notitle")) ||
                            TextUtils.isEmpty(title);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isNoTitle;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (webViewFragment != null) {
            WebViewWrapper webViewWrapper = webViewFragment.getWebView();
            if (webViewWrapper != null) {
                // Tells the page the client has resumed by calling its onClientResumeHandler
                // function, when a web view exists.
                webViewWrapper.callJs("onClientResumeHandler()");
            }
        }

        // Posted rather than run inline, so the notification runs after onResume has returned.
        notifyLaunch();
    }

    @Override
    protected void onDestroy() {
        if (webViewFragment != null) {
            // Clears the chrome callback that createWebViewFragment registered before the activity
            // goes away.
            webViewFragment.setChromeCallback(null);
        }
        if (handler != null) {
            // Drops a launch-notification runnable that has not run yet.
            handler.removeCallbacksAndMessages(null);
        }

        LeakUtils.fixMTKWebview(this);
        super.onDestroy();
    }


    /**
     * Urls rejected by StringUtils.isFileOrInvalidUrl are ignored and do not replace the stored
     * url. An accepted url is stored even when no fragment exists yet, so recreateWebView can load
     * it later.
     */
    public void loadUrl(String url) {
        if (StringUtils.isFileOrInvalidUrl(url)) {
            return;
        }
        this.url = url;
        if (webViewFragment != null && !TextUtils.isEmpty(url)) {
            webViewFragment.setUrl(url);
        }
    }

    /**
     * Stored for recreateWebView and forwarded at once if a fragment already exists.
     */
    public void setCallback(WebViewCallback callback) {
        this.callback = callback;
        if (webViewFragment != null) {
            webViewFragment.setWebViewCallback(callback);
        }
    }

    private void initContent() {
        initTitleBar();
        checkNetworkAndLoad();
    }

    private void notifyLaunch() {
        // 首次可见时，若启动参数要求，则通知一次启动事件
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Fires only if readIntent armed the flag and the intent carries KEY_LAUNCH_NOTIFY
                // as true; the flag is cleared before dispatching an onLaunch method call through
                // WrapperDispatcher. If the extra is false, the flag stays set but nothing is ever
                // sent.
                if (launchNotifyPending) {
                    Intent intent = getIntent();
                    if (intent != null && intent.getBooleanExtra("KEY_LAUNCH_NOTIFY", false)) {
                        launchNotifyPending = false;
                        Bundle data = new Bundle();
                        data.putString("KEY_METHOD_NAME", "onLaunch");
                        WrapperDispatcher.getInstance().handle(13, "main", data);
                    }
                }
            }
        });
    }

    private void checkNetworkAndLoad() {
        if (NetUtil.isNetworkConnected(WebViewActivity.this)) {
            // A fragment already exists when onNewIntent runs initContent again, so reuse skips
            // creating a second one.
            boolean reuse = webViewFragment != null;
            if (!reuse) {
                setupWebView();
            }
            if (!TextUtils.isEmpty(url)) {
                // For a new fragment this only hands the url over through setUrl; a reused
                // fragment is also told to load it directly in its web view below.
                loadUrl(url);
                // A reused fragment has loaded its page already, so the new url is loaded here.
                if (reuse && webViewFragment.getWebView() != null && !StringUtils.isFileOrInvalidUrl(url)) {
                    webViewFragment.getWebView().loadUrl(url);
                }
            }
        } else {
            // No fragment is created without a connection; retryLoad creates it once the network
            // returns.
            showRetryLayout();
        }
    }

    /**
     * Forces the title bar and its inner layout visible so the user can still go back, then
     * inflates the retry ViewStub the first time or reshows the existing view. The retry button is
     * rebound to this activity each time, replacing any listener onError installed.
     */
    private void showRetryLayout() {
        if (titleBar != null) {
            titleBar.findViewById(ViewIds.common_titlebar_layout).setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
        }

        if (retryView == null) {
            ViewStub viewStub = (ViewStub) findViewById(ViewIds.common_retry_layout);
            if (viewStub != null) {
                retryView = viewStub.inflate();
                retryView.findViewById(ViewIds.common_retry_btn).setOnClickListener(this);
            }
        } else {
            retryView.setVisibility(View.VISIBLE);
            retryView.findViewById(ViewIds.common_retry_btn).setOnClickListener(this);
        }
    }

    private void initTitleBar() {
        titleBar = (CommonTitleBar) findViewById(ViewIds.web_view_title);
        // The custom back click walks back through the web view history and finishes the activity
        // only when there is no fragment, no web view or no history left.
        titleBar.setCustomLeftBackClick(true);
        titleBar.setTitleBarListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webViewFragment == null) {
                    finish();
                } else {
                    WebViewWrapper wrapper = webViewFragment.getWebView();
                    if (wrapper == null) {
                        finish();
                    } else {
                        if (wrapper.canGoBack()) {
                            wrapper.goBack();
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
     * Called only while no fragment exists: from checkNetworkAndLoad when reuse is false and from
     * recreateWebView.
     */
    private void setupWebView() {
        updateBackground();
        createWebViewFragment();
    }

    private void createWebViewFragment() {
        Bundle args = new Bundle();
        args.putBoolean("enable_scroll_bar", false);
        // The transparency flag comes from onResumeHook, the same value updateBackground uses, so
        // the page and its containers agree.
        args.putBoolean("is_transparent", onResumeHook());
        webViewFragment = WebViewFragment.newInstance(args);
        // onPauseHook supplies the JavaScript interface, and this activity registers itself as
        // chrome, client and dialog listener.
        webViewFragment.setJavascriptInterface(onPauseHook());
        webViewFragment.setChromeCallback(this);
        webViewFragment.setClientCallback(this);
        webViewFragment.setDialogListener(this);
        // commit schedules the add asynchronously into the fragment_webview container.
        getFragmentManager().beginTransaction().add(ViewIds.fragment_webview, webViewFragment).commit();
    }

    private void updateBackground() {
        // Transparent mode makes both the root and the container transparent; otherwise the root
        // gets the list background color and the container's background is cleared.
        boolean isTransparent = onResumeHook();
        View root = findViewById(ViewIds.webview_root);
        if (root != null) {
            if (isTransparent) {
                root.setBackgroundResource(ColorIds.answer_sdk_transparent);
            } else {
                root.setBackgroundResource(ColorIds.answer_sdk_common_list_bg_color);
            }
        }

        View container = findViewById(ViewIds.webview_container);
        if (container != null) {
            if (isTransparent) {
                container.setBackgroundResource(ColorIds.answer_sdk_transparent);
            } else {
                AndroidUtilsCompat.setBackgroundDrawable(container, null);
            }
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            url = intent.getStringExtra("url");
            pageId = intent.getStringExtra("page_id");
            fullScreen = intent.getBooleanExtra("full_screen", false);
            // Armed whenever an intent exists; whether anything is sent still depends on
            // KEY_LAUNCH_NOTIFY in notifyLaunch.
            launchNotifyPending = true;
        }
    }

    /**
     * Stored for recreateWebView and passed to the fragment's callJs when a fragment exists.
     */
    protected void setBridgeName(String bridgeName) {
        this.bridgeName = bridgeName;
        if (webViewFragment != null) {
            webViewFragment.callJs(bridgeName);
        }
    }

    /**
     * Subclasses return true for a transparent page and containers; the default is opaque.
     */
    protected boolean onResumeHook() {
        return false;
    }


    @Override
    public void onClick(View view) {
        // Only the retry button comes here; the title bar has its own listener.
        if (view.getId() == ViewIds.common_retry_btn) {
            retryLoad();
        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when ForegroundGuard.interceptBack returns true.
        if (ForegroundGuard.interceptBack(this)) {
            super.onBackPressed();
        }
    }

    /**
     * The positive button only closes the dialog, while the negative one also finishes the
     * activity.
     */
    @Override
    public void onPositiveClick(DialogInterface dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onNegativeClick(DialogInterface dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        finish();
    }

    private void retryLoad() {
        // Without a connection only a toast is shown and the retry layout stays up.
        if (!NetUtil.isNetworkConnected(this)) {
            ToastUtil.showShort(AppContextHolder.getContext(), StringIds.answer_sdk_network_failed);
        } else {
            if (retryView != null && retryView.getVisibility() == View.VISIBLE) {
                retryView.setVisibility(View.GONE);
            }
            updateTitle(title);
            // Acts only when no fragment exists, which is the case where the first load had no
            // network; load errors in an existing fragment rebind the button in onError to reload
            // instead.
            recreateWebView();
        }
    }

    /**
     * Replays every stored setting onto the new fragment through the same public setters callers
     * use.
     */
    private void recreateWebView() {
        if (webViewFragment == null) {
            setupWebView();
            loadUrl(url);
            setCallback(callback);
            setBridgeName(bridgeName);
            setDownloadListener(downloadListener);
        }
    }

    private void updateTitle(String title) {
        if (titleBar != null) {
            titleBar.setTitle(title);
            // fullScreen hides the whole bar; otherwise isNoTitle may still hide the inner title
            // layout while the bar itself stays visible.
            titleBar.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
            titleBar.findViewById(ViewIds.common_titlebar_layout).setVisibility(isNoTitle(title) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Creates a new JavascriptInterface bound to this activity on each call and keeps it;
     * subclasses may return a different one.
     */
    protected JavascriptInterface onPauseHook() {
        jsInterface = new JavascriptInterface(this, null);
        return jsInterface;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 100 go to the fragment; every other code goes to the default
        // handling.
        if (requestCode == 100) {
            if (webViewFragment != null) {
                webViewFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        // A null listener is stored but not forwarded to the fragment.
        if (webViewFragment != null && downloadListener != null) {
            webViewFragment.setDownloadListener(downloadListener);
        }
    }

    @Override
    public void titleReceived(WebView view, String title) {
        // After a load error, page titles are not shown until the retry button clears loadError
        // and reloads.
        if (!loadError) {
            updateTitle(title);
        }

        if (!loadError && retryView != null && retryView.getVisibility() == View.VISIBLE) {
            retryView.setVisibility(View.GONE);
        }
    }


    @Override
    public void progressChanged(WebView view, int newProgress) {
        if (titleBar != null) {
            titleBar.setProgress(newProgress);
        }
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        // Intercepts two paths on the quiz.example host: /login starts an SDK login and returns
        // its result, and /error shows a message and closes the activity. Any other url, or a
        // parse exception, returns false so the web view loads it normally.
        AnswerLogUtils.d("shouldOverrideUrlLoading url:" + url);
        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                if ("quiz.example".equals(uri.getHost()) && "/login".equals(uri.getPath())) {
                    return tryLogin(view, url);
                } else if ("quiz.example".equals(uri.getHost()) && "/error".equals(uri.getPath())) {
                    handleErrorPage(view, uri);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public void onError(final WebView view, int errorCode, String description, String failingUrl) {
        AnswerLogUtils.d(failingUrl);
        if (!TextUtils.isEmpty(failingUrl)) {
            // Only these connection-level codes show the retry layout; other codes, and errors
            // with an empty failing url, are ignored.
            switch (errorCode) {
                // webkit errorcode
                case WebViewClient.ERROR_CONNECT:
                case WebViewClient.ERROR_HOST_LOOKUP:
                case WebViewClient.ERROR_BAD_URL:
                case WebViewClient.ERROR_UNKNOWN:
                case WebViewClient.ERROR_TIMEOUT:
                case WebViewClient.ERROR_IO:
                case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                    showRetryLayout();
                    loadError = true;
                    if (retryView != null) {
                        // Replaces the listener showRetryLayout just set: for a failed load the
                        // button reloads the same web view instead of recreating the fragment,
                        // clearing loadError first so the reloaded page's title is shown.
                        retryView.findViewById(ViewIds.common_retry_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!NetUtil.isNetworkConnected(WebViewActivity.this)) {
                                    ToastUtil.showShort(AppContextHolder.getContext(), StringIds.answer_sdk_network_failed);
                                } else {
                                    if (view != null) {
                                        loadError = false;
                                        view.reload();
                                    }
                                }
                            }
                        });
                    }
                    break;
            }
        }
    }

    private void handleErrorPage(WebView view, Uri uri) {
        // errno 10001 and 10002 each show a fixed toast; any errno, including a missing one, then
        // finishes the activity.
        String errorNo = uri.getQueryParameter("errno");
        if ("10001".equals(errorNo)) {
            ToastUtil.showShort(this, "用户登录验证错误");
        } else if ("10002".equals(errorNo)) {
            ToastUtil.showShort(this, "示例校验错误");
        }
        finish();
    }


    private boolean tryLogin(WebView view, String url) {
        // The login interface with extras takes priority and is called with an empty Bundle, while
        // the plain interface is the fallback. With neither registered, false is returned and the
        // web view loads the login url itself.
        LoginResultHandler handler = null;
        boolean hasLogin = false;
        if (AnswerSDK.getLoginInterface() != null || AnswerSDK.getLoginWithExtraInterface() != null) {
            handler = new LoginResultHandler(this, view);
            if (AnswerSDK.getLoginWithExtraInterface() != null) {
                Bundle bundle = new Bundle();
                hasLogin = AnswerSDK.getLoginWithExtraInterface().doLogin(this,bundle,handler);
            } else if (AnswerSDK.getLoginInterface() != null) {
                hasLogin = AnswerSDK.getLoginInterface().doLogin(WebViewActivity.this, handler);
            }
        }
        return hasLogin;
    }

    /**
     * Holds the activity and the web view weakly, so a pending login callback does not keep them
     * alive; a result arriving after either is collected is dropped.
     */
    private static class LoginResultHandler extends ILoginResultInterface {

        private WeakReference<WebViewActivity> viewRef;
        private WeakReference<WebView> webViewRef;

        public LoginResultHandler(WebViewActivity activity, WebView view) {
            viewRef = new WeakReference<WebViewActivity>(activity);
            webViewRef = new WeakReference<WebView>(view);
        }

        @Override
        public void onResult(boolean result, String token, String openid, String access_token, String refresh_token, String telephone) {
            if (viewRef.get() == null || webViewRef.get() == null) {
                return;
            }
            WebViewActivity activity = viewRef.get();
            // The bind url adds the returned credentials to the activity's stored url, and that
            // stored url is also what reloads if the login fails.
            String oldUrl = activity.url;
            String url = WebUtils.buildBindUrl(oldUrl, token, openid, access_token, refresh_token, telephone);
            onLoginResult(webViewRef.get(), result, oldUrl, url);
        }

        @Override
        public void onResult(boolean result, Map<String, String> params) {
            if (viewRef.get() == null || webViewRef.get() == null) {
                return;
            }
            WebView view = webViewRef.get();
            // In the map variant the bind url is built from the params alone, and the fallback is
            // the web view's current url.
            String url = WebUtils.buildBindUrlWithParams(params);
            onLoginResult(view, result, view.getUrl(), url);
        }

        private void onLoginResult(WebView view, boolean result, String oldUrl, String url) {
            // A successful login that yields an empty bind url is treated like a failure and
            // reloads the old url.
            if (result && !TextUtils.isEmpty(url)) {
                AnswerLogUtils.d("login success");

                if (!TextUtils.isEmpty(url)) {
                    WebUtils.loadUrl(view, url);
                }

                // Only a WebViewWrapper gets its clear-history flag set; a plain WebView just
                // loads the bind url.
                if (view instanceof WebViewWrapper) {
                    ((WebViewWrapper) view).setClearHistoryFlag(true);
                }

            } else {
                AnswerLogUtils.d("login fail, load origin url");
                WebUtils.loadUrl(view, oldUrl);
            }
        }
    }
}
