/*
 * Hosts a web page inside the app, with a top bar, loading and error views, and a share button.
 * applyIntent reads the launch or saved extras and the URL's query parameters, builds and
 * configures the WebView, and through syncCookies sets session cookies and starts the first load;
 * onCreate then installs the navigation client. Pages send commands through prompt() calls, which
 * ChromeClient.onJsPrompt decodes into share, login, auth, navigation and back-behaviour actions,
 * while link navigations are filtered by isTrustedUrl. Back presses consult backFinishPaths,
 * WebView history, fromType and a double-press timer. A third-party sign-in result is fetched in
 * the background and handed back to the page as a JavaScript callback.
 */
package com.qihoo.usershare.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.rallavel.lib.asocial.auth.AuthListener;
import com.rallavel.lib.asocial.auth.AuthManager;
import com.rallavel.lib.asocial.util.HttpUtil;
import com.rallavel.lib.asocial.util.ShareFileUtil;
import com.qihoo.usershare.AppResourceIds;
import com.qihoo.usershare.base.BaseFragmentActivity;
import com.qihoo.usershare.share.ShareDialog;
import com.qihoo.usershare.util.AppInitializer;
import com.qihoo.usershare.util.BitmapUtil;
import com.qihoo.usershare.util.NetworkTypeUtil;
import com.qihoo.usershare.util.NetworkUtils;
import com.qihoo.usershare.util.ThreadUtils2;
import com.qihoo.usershare.util.ToastUtils;
import com.qihoo.usershare.util.UrlUtils;
import com.qihoo.usershare.util.UserInfoManager;
import com.qihoo.usershare.views.CommonWebView;
import com.qihoo.usershare.views.TopBarView;
import com.qihoo.usershare.views.ViewError;
import com.qihoo.utils.DeviceInfo;
import com.qihoo.utils.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 内嵌H5页面
 * 提供自定义分享
 */
public class ActivityH5Inner extends BaseFragmentActivity {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected TopBarView topBar;
    protected WebView webView;
    private RelativeLayout webContainer;
    protected String url;
    private String rightUrl;
    private String rightText;
    /**
     * Default text colour for the right button. The rightTextColor extra replaces it, and
     * setRightButton parses it whenever it is non-empty.
     */
    private String rightTextColor = "#000000";
    private View loadingView;
    private ViewError errorView;
    private String title = null; // 传进来的标题栏名称
    private String shareTitle;
    private String shareContent;
    private String shareLinkUrl;
    private String shareTo;
    private String sharePage;
    private String shareImageUrl; // http://或文件的绝对路径
    private String userAgent;
    private String imageExtra;
    private String h5Token;
    private String fromWhere;
    private boolean shareEnabled = true;
    /**
     * Decides how the final back press exits. 0 sets RESULT_OK and applies the double-press check,
     * 2 exits at once, and any other value only applies the check. It comes from the from extra or
     * from saved state.
     */
    private int fromType = 0;
    /**
     * Maps the page URL that was showing when the page sent forceFinish to the path fragment it
     * supplied. isBackFinish looks up the current URL here to decide whether back closes the
     * screen.
     */
    private HashMap<String, String> backFinishPaths = new HashMap<String, String>();
    /**
     * Can be turned on by the hideTopbar extra or by notitle=true in the URL. Unlike fullScreen,
     * it only hides the bar once the page sends PageLoaded.
     */
    private boolean hideTopBar;
    private boolean fullScreen;
    /**
     * When true, canExitNow needs two back presses within two seconds before the screen may close.
     */
    private boolean fromBwdt = false;
    private boolean backFinish; // 设置返回时不会返回上一页，而是直接关闭本页。（不包括js里通过history.back跳转的）
    private boolean checkUpdate = false;
    /**
     * Starts as portrait and is overwritten by the screen_orientation_type extra. applyIntent only
     * changes the requested orientation when it differs from the target.
     */
    private int orientationType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Time of the last back press that armed the double-press exit. 0 means no press has been
     * recorded yet.
     */
    private long lastBackPressTime = 0;

    /**
     * Set by the page's zhima command. When request 101 comes back with RESULT_OK, this URL is
     * opened in a new instance that replaces this one.
     */
    private String zhimaUrl;
    // 分享助手
    private ShareDialog shareHelper;

    private final String logTag = ActivityH5Inner.class.getSimpleName();

    protected int getLayoutId() {
        return AppResourceIds.LayoutIds.activity_h5_inner;
    }

    /**
     * Runs from onCreate with the saved state and from onNewIntent with null, so a new intent
     * always re-reads the extras. It stores the intent, configures the top bar and share button,
     * and creates the WebView only if none exists yet. It ends with syncCookies, which issues the
     * actual page load.
     */
    private void applyIntent(Intent intent, Bundle savedInstanceState) {
        launchIntent = intent;
        try {
            if (intent != null) {
                // The orientation step has its own try, so a failure here does not skip the rest
                // of the setup.
                if (intent.hasExtra("screen_orientation_type")) {
                    orientationType = intent.getIntExtra("screen_orientation_type", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    if (orientationType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    } else if (orientationType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    } else if (orientationType == 2) {
                        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        }

                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            if (intent != null) {
                // Read outside the saved-state branch, so the double-press rule follows the
                // current intent even after a restore.
                fromBwdt = intent.getBooleanExtra("from_bwdt_key", false);
            }
            // A fresh launch takes every extra from the intent. Each extra is only assigned when
            // present, so absent ones keep the field defaults.
            if (savedInstanceState == null) {
                url = launchIntent.getStringExtra("URL");
                if (launchIntent.hasExtra("image")) {
                    imageExtra = launchIntent.getStringExtra("image");
                }
                if (launchIntent.hasExtra("rightUrl")) {
                    rightUrl = launchIntent.getStringExtra("rightUrl");
                }
                if (launchIntent.hasExtra("rightText")) {
                    rightText = launchIntent.getStringExtra("rightText");
                }
                if (launchIntent.hasExtra("share")) {
                    shareEnabled = launchIntent.getBooleanExtra("share", true);
                }
                if (launchIntent.hasExtra("title")) {
                    title = launchIntent.getStringExtra("title");
                }
                if (launchIntent.hasExtra("backFinish")) {
                    backFinish = launchIntent.getBooleanExtra("backFinish", true); // 默认是true
                }
                if (launchIntent.hasExtra("from")) {
                    fromType = launchIntent.getIntExtra("from", 0);
                }
                if (launchIntent.hasExtra("hideTopbar")) {
                    hideTopBar = launchIntent.getBooleanExtra("hideTopbar", false);
                }
                if (launchIntent.hasExtra("h5token")) {
                    h5Token = launchIntent.getStringExtra("h5token");
                }
                if (launchIntent.hasExtra("INTENT_CHECKUPDATE")) {
                    checkUpdate = launchIntent.getBooleanExtra("INTENT_CHECKUPDATE", false);
                }
                if (launchIntent.hasExtra("fullScreen")) {
                    fullScreen = launchIntent.getBooleanExtra("fullScreen", false);
                }
            } else {
                // Only URL, right button text and URL, share, backFinish and from are restored.
                // Title, image, h5token, fullScreen, hideTopbar and checkUpdate keep their field
                // defaults after recreation.
                url = savedInstanceState.getString("URL");
                rightUrl = savedInstanceState.getString("rightUrl");
                rightText = savedInstanceState.getString("rightText");
                shareEnabled = savedInstanceState.getBoolean("share");
                backFinish = savedInstanceState.getBoolean("backFinish");
                fromType = savedInstanceState.getInt("from");
            }
            // The share fields come from the trimmed URL's query parameters. Each pass overwrites
            // them, with null when a parameter is absent.
            if (!TextUtils.isEmpty(url)) {
                url = url.trim();
                Uri uri = Uri.parse(url);
                shareTitle = uri.getQueryParameter("shareTitle");
                shareContent = uri.getQueryParameter("shareContent");
                shareImageUrl = uri.getQueryParameter("shareImage");
                shareLinkUrl = uri.getQueryParameter("shareLinkurl");
                shareTo = uri.getQueryParameter("shareTo");
                sharePage = uri.getQueryParameter("sharePage");
                fromWhere = uri.getQueryParameter("fromWhere");
                // notitle can only switch hiding on, never off. A true hideTopbar extra is never
                // undone by the query.
                if (!hideTopBar) {
                    hideTopBar = "true".equalsIgnoreCase(uri.getQueryParameter("notitle"));
                }
            }

            // finish() only schedules the close, so the setup below still runs. syncCookies then
            // skips the load because the URL is empty.
            if (TextUtils.isEmpty(url)) {
                ToastUtils.showToast(this, "网页错误");
                finish();
            }
            topBar = (TopBarView) findViewById(AppResourceIds.ViewIds.actionbar_view_layout);

            topBar.setBackgroundResource(AppResourceIds.ColorIds.white);

            topBar.findViewById(AppResourceIds.ViewIds.top_bar_left_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            topBar.titleView.setText(title);

            // The share button stays visible only when hidden_share is not set and the URL
            // supplied all four share parameters.
            boolean hidden_share = isShareHidden(intent);

            topBar.rightButton.setVisibility(hidden_share ? View.GONE : View.VISIBLE);
            // If the colour string cannot be parsed, the catch falls back to the resource colour,
            // so a bad extra does not abort this block.
            if (intent.hasExtra("rightTextColor")) {
                try {
                    rightTextColor = intent.getStringExtra("rightTextColor");
                    topBar.rightButton.setTextColor(Color.parseColor(rightTextColor));
                } catch (Exception e) {
                    topBar.rightButton.setTextColor(getResources().getColor(AppResourceIds.ColorIds.text_pink_bingbing));
                }
            } else {
                topBar.rightButton.setTextColor(getResources().getColor(AppResourceIds.ColorIds.text_pink_bingbing));
            }

        } catch (Exception e) {
        }

        // Installs the share icon and its click handler. The handler fills any missing share
        // values just before sharing.
        if(shareEnabled) {

            topBar.rightButton.setCompoundDrawablesWithIntrinsicBounds(AppResourceIds.DrawableIds.me_top_share_selector_bingbing, 0, 0, 0);
            topBar.rightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The defaults are written back into the fields, so later clicks reuse them.
                    // For example, with no shareTitle and a bar showing a page title, that title
                    // becomes both shareTitle and shareContent.
                    if (TextUtils.isEmpty(shareTitle)) {
                        if (topBar.titleView != null) {
                            shareTitle = topBar.titleView.getText().toString();
                        } else {
                            shareTitle = "百万赢家";
                        }
                    }
                    if (TextUtils.isEmpty(shareContent)) {
                        shareContent = shareTitle;
                    }
                    // Without an image URL or image extra, the bundled logo is compressed into the
                    // share image file and its absolute path is used. If the file does not exist
                    // afterwards, shareImageUrl stays empty.
                    if (TextUtils.isEmpty(shareImageUrl)) {
                        if (TextUtils.isEmpty(imageExtra)) {
                            File tmpImgFile = ShareFileUtil.getShareImageFile(getApplicationContext());
                            BitmapUtil.compressToFile(BitmapFactory.decodeResource(getResources(), AppResourceIds.DrawableIds.logo180), tmpImgFile);
                            if (tmpImgFile != null && tmpImgFile.exists()) {
                                shareImageUrl = tmpImgFile.getAbsolutePath();
                            }
                        } else {
                            shareImageUrl = imageExtra;
                        }
                    }
                    // Falls back to the page URL the screen was opened with, not the page
                    // currently shown.
                    if (TextUtils.isEmpty(shareLinkUrl)) {
                        shareLinkUrl = url;
                    }
                    if (!TextUtils.isEmpty(shareLinkUrl)) {
                        shareLinkUrl = shareLinkUrl.trim();
                    }
                    if (TextUtils.isEmpty(shareTo)) {
                        shareTo = "all";
                    }
                    // The empty first argument is the title slot of share, which only ShareDialog
                    // receives.
                    share("", shareLinkUrl, shareTitle, shareContent, shareImageUrl, shareTo, sharePage);
                }
            });

        }

        /**
         * H5页面全屏时隐藏标题栏
         */
        if (fullScreen) {
            topBar.setVisibility(View.GONE);
        }
        loadingView = findViewById(AppResourceIds.ViewIds.activity_webview_loading);
        errorView = (ViewError) findViewById(AppResourceIds.ViewIds.activity_webview_error);
        // The refresh button reloads whatever the WebView last tried to load, including a page
        // that failed.
        errorView.refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.reload();
                }
            }
        });
        webContainer = (RelativeLayout) findViewById(AppResourceIds.ViewIds.user_agreen_webview_container);
        // On onNewIntent the existing WebView is kept, so only the settings, bridge and load below
        // are applied again.
        if (webView == null) {
            webView = new CommonWebView(getApplicationContext());
            webView.setBackgroundColor(Color.parseColor("#00000000"));
            webView.setBackgroundResource(AppResourceIds.ColorIds.white);
            webContainer.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // JavaScript must be enabled for the page's prompt-based commands and its bridge calls to
        // run.
        webView.getSettings().setJavaScriptEnabled(true);
        // 修改webView 的chromeClient, 处理非网页调用
        chromeClient = new ChromeClient();
        // The custom user agent string is built once and cached by buildUserAgent.
        webView.getSettings().setUserAgentString(buildUserAgent());
        webView.setWebChromeClient(new ChromeClient());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21, hence the version guard. Compatibility mode
        // lets a secure page load some insecure sub-resources.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        // A text zoom of 100 keeps page text at its designed size regardless of the system font
        // scale.
        webView.getSettings().setTextZoom(100);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // When both rightText and rightUrl are set, this replaces the share click handler with one
        // that opens rightUrl.
        setRightButton(rightText, rightUrl, shareEnabled);
        // Exposes JsBridge to page scripts as the global CallShare.
        webView.addJavascriptInterface(new JsBridge(), "CallShare");

        // Cookies are written before the load so the first request already carries the token. For
        // an untrusted URL this hands the URL off and closes the screen instead of loading it.
        syncCookies(url);
        // With no network, the error view is shown in place of the page. The load issued above
        // still proceeds.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            webView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
        if (checkUpdate) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyIntent(intent, null);
    }

    /**
     * Returns true at once when the hidden_share extra is true. Otherwise it hides the button when
     * any of the title, content, image or link share values taken from the URL is empty.
     */
    private boolean isShareHidden(Intent intent) {
        boolean hidden_share = false;
        try {
            if (intent != null) {
                if (intent.hasExtra("hidden_share")) {
                    hidden_share = intent.getBooleanExtra("hidden_share", false);
                    if (hidden_share) {
                        return hidden_share;
                    }
                }
            }
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(shareTitle) || TextUtils.isEmpty(shareContent) || TextUtils.isEmpty(shareImageUrl) || TextUtils.isEmpty(shareLinkUrl)) {
            hidden_share = true;
        }
        return hidden_share;
    }

    /**
     * The navigation client and download listener are installed after applyIntent, so they handle
     * everything after the initial setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        applyIntent(getIntent(), savedInstanceState);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Logger.debug(logTag, "shouldOverrideUrlLoading url = " + url);
                if (!TextUtils.isEmpty(url)) {
                    // The logout check runs, but its result does not affect how the URL is routed.
                    isLogoutUrl(url);
                    // URLs with these two app schemes are consumed without any action.
                    if (url.startsWith("huajiao://") || url.startsWith("hjmillion://")) {
                        return true;
                    }
                    if (shouldInterceptUrl(url)) {
                        return true;
                    }
                }
                String newUrl;
                {
                    // H5连接都要带环境参数
                    StringBuilder sb = new StringBuilder(url);
                    // Adds the network type as a query parameter. For example, a URL ending in
                    // ?a=1 gets &network=<type> appended, and one without a query gets
                    // ?network=<type>.
                    if (url.indexOf("?") == -1) {
                        sb.append("?");
                    } else {
                        sb.append("&");
                    }
                    sb.append("network=").append(NetworkTypeUtil.getNetworkType(ActivityH5Inner.this));
                    newUrl = sb.toString();
                }

                if (newUrl.startsWith("https://") || newUrl.startsWith("http://") || newUrl.startsWith("huajiao://") || newUrl.startsWith("hjmillion://")) {
                    // A trusted host is loaded in this same WebView. Its URL, including the added
                    // parameter, becomes the screen's url, so later shares and cookie syncs use
                    // it.
                    if (isTrustedUrl(newUrl)) {
                        ActivityH5Inner.this.url = newUrl;
                        view.loadUrl(newUrl);
                        return true;
                    }

                    // 非信任的外部URL
                    AppInitializer.openUrl(newUrl);
                    finish();
                    return true;
                } else if (newUrl.startsWith("mailto:")) {
                    return true;
                } else {
                    ToastUtils.showToast(ActivityH5Inner.this, "链接不合法");
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadFailed = false;
                webView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                String pageTitle = pageTitles.get(url);
                if (!TextUtils.isEmpty(pageTitle)) {
                    topBar.titleView.setText(pageTitle);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.debug(logTag, "onPageFinished ");
                loadingView.setVisibility(View.GONE);
                // The error view is left showing when onReceivedError fired during this load.
                if (!loadFailed) {
                    errorView.setVisibility(View.GONE);
                }
                // The bridge is registered again after every page finishes, in addition to the
                // registrations during setup.
                view.addJavascriptInterface(new JsBridge(), "CallShare");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailed = true;
                Logger.debug(logTag, "onReceivedError code=" + errorCode + ",desc=" + description);
                if (errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT || errorCode == ERROR_HOST_LOOKUP) {
                    ToastUtils.showToast(ActivityH5Inner.this, "页面加载失败，请检查网络重试");
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    ToastUtils.showToast(ActivityH5Inner.this, "打开失败，请使用浏览器打开");
                }
                loadingView.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

        });
        // Downloads are passed to whichever app handles ACTION_VIEW for the URL. Nothing is
        // downloaded in this screen.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        webView.addJavascriptInterface(new JsBridge(), "CallShare");
    }

    /**
     * 检查是否是Logout URL
     * 
     * @param url
     * @return
     */
    private boolean isLogoutUrl(String url) {
        if (url != null) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String path = uri.getPath();
                if (!TextUtils.isEmpty(path)) {
                    // A path such as /goto/logout splits into "", "goto" and "logout", so it
                    // matches. /goto alone gives only two parts and returns false.
                    String[] each = path.split("/");
                    if (each.length > 2) {
                        String type = each[1];
                        String operation = each[2];
                        if (!TextUtils.isEmpty(type) && TextUtils.equals("goto", type)) {
                            if (!TextUtils.isEmpty(operation) && TextUtils.equals("logout", operation)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 是否是要拦截的网址，默认为false
     * 
     * @param url
     * @return
     */
    protected boolean shouldInterceptUrl(String url) {
        // Subclasses may override this. A true result makes shouldOverrideUrlLoading consume the
        // URL before the network parameter is added or the host is checked.
        return false;
    }

    /**
     * Set by onReceivedError and cleared in onPageStarted. It keeps onPageFinished from hiding the
     * error view after a failed load.
     */
    private boolean loadFailed = false;
    private boolean pendingFlag = false;
    /**
     * Maps a page URL to the title received for it. Entries are used when that URL starts loading
     * again or after going back.
     */
    private Map<String, String> pageTitles = new HashMap<String, String>();
    private ChromeClient chromeClient;
    private Intent launchIntent;

    @Override
    protected void onPause() {
        super.onPause();
        if (CookieManager.getInstance().getCookie(".livehost.example/") != null) {
        }
    }

    /**
     * Does nothing unless both the text and the URL are non-empty. Otherwise it sets the text and
     * colour and makes a click open the URL in a new instance, which is not finished here. It does
     * not change the button's visibility.
     */
    private void setRightButton(String rightText, final String url, final boolean share) {
        if (!TextUtils.isEmpty(rightText) && !TextUtils.isEmpty(url)) {
            topBar.rightButton.setText(rightText);
            if (TextUtils.isEmpty(rightTextColor)) {
                topBar.rightButton.setTextColor(getResources().getColor(AppResourceIds.ColorIds.text_pink_bingbing));
            } else {
                topBar.rightButton.setTextColor(Color.parseColor(rightTextColor));
            }
            topBar.rightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openPage(url, share, false);
                }
            });
        }
    }

    /**
     * Applies the same cookie setup as onResume and then starts the page load. A URL without an
     * http, https or huajiao scheme only shows a toast and loads nothing.
     */
    private void syncCookies(String url) {
        if (!TextUtils.isEmpty(url)) {
            CookieSyncManager.createInstance(ActivityH5Inner.this).sync();
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // All existing cookies are cleared first, so only the token cookies set next remain.
            cookieManager.removeAllCookie();
            // For this host, the cookies go on the dot-prefixed domain so its subdomains receive
            // them too. Any other URL gets cookies scoped to that URL only.
            if (url.contains("livehost.example")) {
                cookieManager.setCookie(".livehost.example/", "token=" + UserInfoManager.getToken());
                if (!TextUtils.isEmpty(h5Token)) {
                    cookieManager.setCookie(".livehost.example/", "h5_token=" + h5Token);
                }
            } else {
                cookieManager.setCookie(url, "token=" + UserInfoManager.getToken());
                if (!TextUtils.isEmpty(h5Token)) {
                    cookieManager.setCookie(url, "h5_token=" + h5Token);
                }
            }
            CookieSyncManager.getInstance().sync();
            // huajiao URLs pass this check, but they still need a host that isTrustedUrl accepts
            // in order to load.
            if (!url.startsWith("https://") && !url.startsWith("http://") && !url.startsWith("huajiao://")) {
                ToastUtils.showToast(this, "链接不合法");
            } else {
                if (isTrustedUrl(url)) {
                    webView.loadUrl(appendNetworkParam(url));
                } else {
                    // 非信任的外部URL
                    AppInitializer.openUrl(url);
                    finish();
                }
            }
        }
    }

    /**
     * 添加和网络相关的信息
     * 
     * @param url
     * @return
     */
    private String appendNetworkParam(String url) {
        // H5连接都要带环境参数
        StringBuilder sb = new StringBuilder(url);
        // For example, a URL ending in /page becomes /page?network=<type>, and /page?x=1 becomes
        // /page?x=1&network=<type>.
        if (url.indexOf("?") == -1) {
            sb.append("?");
        } else {
            sb.append("&");
        }
        sb.append("network=").append(NetworkTypeUtil.getNetworkType(ActivityH5Inner.this));
        String newUrl = sb.toString();
        return newUrl;
    }

    /**
     * Accepts a URL only when its host is well formed and matches the allow-list. Any parsing
     * exception returns false.
     */
    private boolean isTrustedUrl(String url) {
        boolean result = false;
        try {
            if (url != null) {
                Uri uri = Uri.parse(url);
                String authority = uri.getEncodedAuthority();
                String host = uri.getHost();
                // A URL with no host, or with a backslash in the raw authority, is refused before
                // the host is examined.
                if (authority == null || host == null || authority.indexOf('\\') >= 0) {
                    return false;
                }
                host = host.toLowerCase(Locale.US);
                // A hyphen next to a dot marks a label that starts or ends with a hyphen, so a
                // host like foo-.bar is refused.
                if (host.contains("-.") || host.contains(".-")) {
                    return false;
                }
                // Requires two or more dot-separated labels made only of lowercase letters, digits
                // and hyphens. A single-label host, or one with an underscore, fails.
                String regexS = "[a-z0-9-]+(\\.[a-z0-9-]+)+";
                Pattern p = Pattern.compile(regexS);
                Matcher m = p.matcher(host);
                // 检查URL中实际的主机名
                if (m.matches()) {
                    // Most entries need a leading dot, so those entries match only subdomains.
                    // Only the last host is also accepted bare, through the equals check.
                    if (host.endsWith(".portala.example") || host.endsWith(".portalb.example") || host.endsWith(".payportal.example") || host.endsWith(".alipay.com") || host.equals("livehost.example") || host.endsWith(".livehost.example")) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Holds the activity weakly, so a completed sign-in is ignored once the activity has been
     * collected. Errors and cancellation send nothing back to the page.
     */
    class WeixinAuthListener implements AuthListener {

        WeakReference<Activity> activityRef;

        WeixinAuthListener(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onSuccess(String openId, String token, AuthManager.AuthChannel channel) {
            if (activityRef.get() != null) {
                try {
                    // Every channel takes the default branch and fetches the user profile with the
                    // returned token.
                    switch (channel) {
                    default:
                        fetchWeixinUserInfo(token, openId);
                        break;
                    }
                } catch (Exception e) {
                }
            }

        }

        @Override
        public void onError(String query, String errorMessage) {

        }

        @Override
        public void onCancel() {

        }

    }

    /**
     * Saves the values that applyIntent reads back in its restore branch. Right button fields are
     * written only when non-empty, so they restore as null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("URL", url);
        if (!TextUtils.isEmpty(rightUrl)) {
            outState.putString("rightUrl", rightUrl);
        }
        if (!TextUtils.isEmpty(rightText)) {
            outState.putString("rightText", rightText);
        }
        outState.putInt("from", fromType);
        outState.putBoolean("share", shareEnabled);
        outState.putBoolean("backFinish", backFinish);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request 101 opens the stored zhima URL in a new instance and closes this one. A
            // different result code, or an empty URL, does nothing.
            if (requestCode == 101 && resultCode == RESULT_OK) {
                if (!TextUtils.isEmpty(zhimaUrl)) {
                    openPage(zhimaUrl, false, true);
                }
            } else if (requestCode == 1) {
                // Request 1 carries picked image paths in the pics bundle. Only the first path is
                // converted to a content Uri and delivered.
                if (data != null) {
                    Bundle mBundle = data.getBundleExtra("pics");
                    if (mBundle != null) {
                        Object obj = mBundle.getSerializable("pics_array");
                        if (obj != null) {
                            ArrayList<String> capturePhotosList = (ArrayList<String>) obj;
                            if (capturePhotosList != null && capturePhotosList.size() > 0) {
                                String path = capturePhotosList.get(0);
                                if (!TextUtils.isEmpty(path)) {
                                    Uri result = ShareFileUtil.getFileUri(this, new File(path));
                                    if (fileCallback != null) {
                                        // A callback is cleared after it is answered, so each
                                        // WebView file request receives exactly one reply from
                                        // this handler.
                                        fileCallback.onReceiveValue(result);
                                        fileCallback = null;
                                    } else if (fileCallbackArray != null) {
                                        Uri[] results = new Uri[] { result };
                                        fileCallbackArray.onReceiveValue(results);
                                        fileCallbackArray = null;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // No result data is delivered as null, which tells the page that no file was
                    // chosen.
                    if (fileCallback != null) {
                        fileCallback.onReceiveValue(null);
                        fileCallback = null;
                    } else if (fileCallbackArray != null) {
                        fileCallbackArray.onReceiveValue(null);
                        fileCallbackArray = null;
                    }
                }
            } else if (requestCode == 2) {
                // Request 2 reloads the current page.
                if (webView != null) {
                    webView.reload();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back first honours a path the page registered through forceFinish, then WebView history when
     * backFinish is off, and finally the fromType exit rules.
     */
    @Override
    public void onBackPressed() {
        Logger.debug(logTag, "onBackPressed");
        // When the registered path matches but canExitNow refuses, the method returns without
        // navigating back.
        if (isBackFinish()) { // close页面，返回不跳转
            if (canExitNow()) {
                super.onBackPressed();
                return;
            }
        } else if (webView.canGoBack() && !backFinish) { // 设置返回不会触发返回上一页
            Logger.debug(logTag, "onBackPressed  ===> mWebView.goBack()");

            webView.goBack();
            try {
                // The title cached for the URL reported now is restored and then removed from
                // pageTitles.
                String url = webView.getUrl();
                String pageTitle = pageTitles.get(url);
                if (!TextUtils.isEmpty(pageTitle)) {
                    topBar.titleView.setText(pageTitle);
                    pageTitles.remove(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            // 0 marks the result as OK before applying the double-press check.
            if (fromType == 0) {
                setResult(RESULT_OK);
                if (canExitNow()) {
                    super.onBackPressed();
                }
            } else if (fromType == 2) {
                // 2 closes at once, without the double-press check.
                super.onBackPressed();
            } else if (canExitNow()) {
                super.onBackPressed();
            }
        }
    }

    /**
     * 返回时是否可以退出
     * 
     * @return
     */
    private boolean canExitNow() {
        // 百万赢家首页双击退出
        boolean can = true;
        // Without fromBwdt, back may always exit.
        if (fromBwdt) {
            // For example, a first press at time t records t, shows a toast and returns false. A
            // press at t+1500 ms returns true, while one at t+2500 ms records a new time and
            // returns false again.
            if (lastBackPressTime != 0 && System.currentTimeMillis() - lastBackPressTime < 2000) {
                can = true;
            } else {
                lastBackPressTime = System.currentTimeMillis();
                can = false;
                ToastUtils.showToastWithDuration(this, "再按一次退出", true);
            }
        }
        return can;
    }

    /**
     * 检查是否设置了返回退出
     * 
     * @return
     */
    private boolean isBackFinish() {
        // For example, if forceFinish stored the path result for the current URL and that URL
        // contains result, back closes the screen. A URL with no stored path, or an empty current
        // URL, returns false.
        boolean isBackFinish = false;
        if (webView != null) {
            String currentUrl = webView.getUrl();
            String backFinishPath = backFinishPaths.get(currentUrl);
            Logger.e("h5trace", "currentUrl=" + currentUrl + ",path=" + backFinishPath);
            if (!TextUtils.isEmpty(currentUrl) && !TextUtils.isEmpty(backFinishPath)) {
                if (currentUrl.contains(backFinishPath)) {
                    isBackFinish = true;
                }
            }
        }
        Logger.e("h5trace", "isBackFinish=" + isBackFinish);
        return isBackFinish;
    }

    /**
     * The WebView is detached from its container and stopped before being destroyed, and the field
     * is nulled so later callbacks see no view.
     */
    @Override
    protected void onDestroy() {
        try {
            if (webView != null) {
                webContainer.removeAllViews();
                webView.stopLoading();
                // Turning JavaScript off first stops page scripts from running during teardown.
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearView();
                webView.removeAllViews();
                webView.setVisibility(View.GONE);
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Runs when the page sends the login command.
     */
    private void login2() {
        AppInitializer.login(this);
    }

    /**
     * Rewrites the session cookies on every resume without reloading, so the next request uses the
     * current token.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(url)) {
            CookieSyncManager.createInstance(ActivityH5Inner.this).sync();
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
            if (url.contains("livehost.example")) {
                cookieManager.setCookie(".livehost.example/", "token=" + UserInfoManager.getToken());
                if (!TextUtils.isEmpty(h5Token)) {
                    cookieManager.setCookie(".livehost.example/", "h5_token=" + h5Token);
                }
            } else {
                cookieManager.setCookie(url, "token=" + UserInfoManager.getToken());
                if (!TextUtils.isEmpty(h5Token)) {
                    cookieManager.setCookie(url, "h5_token=" + h5Token);
                }
            }
        }
    }

    /**
     * sharePage defaults to h5.
     */
    private void share(final String title, final String url, final String shareTitle, final String shareContent, final String shareImageUrl, final String shareTo, String sharePage) {
        String realSharePage;
        if (TextUtils.isEmpty(sharePage)) {
            realSharePage = "h5";
        } else {
            realSharePage = sharePage;
        }
        // A specific channel in shareTo shares directly. An empty value or all, in any letter
        // case, opens the share dialog instead, which is kept in shareHelper.
        if (!TextUtils.isEmpty(shareTo) && !"all".equalsIgnoreCase(shareTo)) {
            ShareDialog.shareDirect(this, title, url, shareTitle, shareContent, shareImageUrl, shareTo, realSharePage);
        } else {
            shareHelper = new ShareDialog(this);
            shareHelper.setShareContent(title, url, shareTitle, shareContent, shareImageUrl, realSharePage);
            shareHelper.show(true);
        }
    }

    /**
     * Only the empty-id case gives feedback: isFollow 0 shows the follow-failure toast and any
     * other value shows the unfollow-failure toast.
     */
    private void followUser(final String userId, final int isFollow) {
        if (TextUtils.isEmpty(userId)) {
            if (isFollow == 0) {
                ToastUtils.showToast(ActivityH5Inner.this, "关注失败");
            } else {
                ToastUtils.showToast(ActivityH5Inner.this, "取消关注失败");
            }
            return;
        }
    }

    /**
     * Synchronized and cached, so the string is built only once per instance.
     */
    private synchronized String buildUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            Locale locale = Locale.getDefault();
            StringBuffer buffer = new StringBuffer();
            // Add version
            final String version = Build.VERSION.RELEASE;
            // An empty release string is written as 1.0.
            if (version.length() > 0) {
                buffer.append(version);
            } else {
                // default to "1.0"
                buffer.append("1.0");
            }
            buffer.append("; ");
            // Appends language and country in lowercase. For example, a Chinese locale in China
            // gives zh-cn, so a release of 9 starts the buffer as 9; zh-cn.
            final String language = locale.getLanguage();
            if (language != null) {
                buffer.append(language.toLowerCase());
                final String country = locale.getCountry();
                if (country != null) {
                    buffer.append("-");
                    buffer.append(country.toLowerCase());
                }
            } else {
                // default to "en"
                buffer.append("en");
            }
            // add the ROM version for the release build
            if ("REL".equals(Build.VERSION.CODENAME)) {
                // The ROM version is added only on release builds, and only when it is non-empty.
                final String romVersion = DeviceInfo.getRomVersion();
                if (romVersion.length() > 0) {
                    buffer.append("; ");
                    buffer.append(romVersion);
                }
            }
            final String id = Build.ID;
            if (id.length() > 0) {
                buffer.append(" Build/");
                buffer.append(id);
            }
            // The buffer fills the Android part of a fixed browser-style template, and the app
            // version is added after hjmillion/.
            userAgent = String.format("Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 hjmillion/%s Mobile Safari/533.1", buffer, DeviceInfo.getAppVersion());
        }
        return userAgent;
    }

    /**
     * 芝麻
     */
    private void onZhimaAuth() {
    }

    /**
     * Handles page commands sent by prompt, alerts, titles, window close and file choosing for the
     * WebView.
     */
    class ChromeClient extends WebChromeClient {

        private String pageTitle;

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        /**
         * The first six characters of the prompt message are dropped, and the rest is parsed as
         * JSON with a func name and an args array. Short or malformed messages are ignored, and
         * any exception is only printed.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            if (!TextUtils.isEmpty(message)) {
                String funcName = "";
                String jsonStr = "";
                if (message.length() > 6) {
                    jsonStr = message.substring(6, message.length());
                }
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        if (json != null) {
                            if (!json.isNull("func")) {
                                funcName = json.getString("func");

                                // callShare needs at least five args: source, link, title, content
                                // and image. It always goes to the dialog, with the channel set to
                                // all.
                                if (!TextUtils.isEmpty(funcName) && funcName.equals("callShare")) {
                                    if (!json.isNull("args")) {
                                        JSONArray jsonArr = json.getJSONArray("args");
                                        if (jsonArr != null && jsonArr.length() >= 5) {
                                            String shareFrom = jsonArr.getString(0);
                                            String linkUrl = jsonArr.getString(1);
                                            String title = jsonArr.getString(2);
                                            String content = jsonArr.getString(3);
                                            String imgUrl = jsonArr.getString(4);
                                            share(shareFrom, linkUrl, title, content, imgUrl, "all", sharePage);
                                        }
                                    }

                                } else if (!TextUtils.isEmpty(funcName) && funcName.equals("callShareTo")) {
                                    if (!json.isNull("args")) {
                                        JSONArray jsonArr = json.getJSONArray("args");
                                        // callShareTo adds a sixth arg, the channel, which is
                                        // passed to share to choose a direct share.
                                        if (jsonArr != null && jsonArr.length() >= 6) {
                                            String shareFrom = jsonArr.getString(0);
                                            String linkUrl = jsonArr.getString(1);
                                            String title = jsonArr.getString(2);
                                            String content = jsonArr.getString(3);
                                            String imgUrl = jsonArr.getString(4);
                                            String shareTo = jsonArr.getString(5);
                                            share(shareFrom, linkUrl, title, content, imgUrl, shareTo, sharePage);
                                        }
                                    }

                                } else if (!TextUtils.isEmpty(funcName) && funcName.equals("follow")) {
                                    if (!json.isNull("args")) {
                                        JSONArray jsonArr = json.getJSONArray("args");
                                        // follow needs a user id and an integer flag, and an
                                        // unparsable flag throws into the catch.
                                        if (jsonArr != null && jsonArr.length() >= 2) {
                                            String userId = jsonArr.getString(0);
                                            int isFollow = jsonArr.getInt(1);
                                            followUser(userId, isFollow);
                                        }
                                    }
                                } else if (!TextUtils.isEmpty(funcName) && funcName.equals("login")) {
                                    login2();

                                } else if (!TextUtils.isEmpty(funcName) && funcName.equals("zhima")) {
                                    if (!json.isNull("args")) {
                                        JSONArray jsonArr = json.getJSONArray("args");
                                        // zhima only stores the URL for use after request 101
                                        // returns.
                                        if (jsonArr != null && jsonArr.length() >= 1) {
                                            zhimaUrl = jsonArr.getString(0);
                                            onZhimaAuth();
                                        }
                                    }
                                } else if (!TextUtils.isEmpty(funcName) && funcName.equals("forceFinish")) {
                                    if (!json.isNull("args")) {
                                        JSONArray jsonArr = json.getJSONArray("args");
                                        if (jsonArr != null && jsonArr.length() >= 1) {
                                            // forceFinish needs a current page URL. The path is
                                            // stored under that URL and later checked by
                                            // isBackFinish.
                                            String path = jsonArr.getString(0);
                                            if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                                                String currentUrl = webView.getUrl();
                                                if (!TextUtils.isEmpty(currentUrl)) {
                                                    backFinishPaths.put(currentUrl, path);
                                                }
                                            }
                                        }
                                    }
                                } else if (!TextUtils.isEmpty(funcName) && funcName.equals("reloadUrl")) {
                                    if (!json.isNull("args")) {
                                        JSONArray jsonArr = json.getJSONArray("args");
                                        // reloadUrl opens the target in a new instance and closes
                                        // this one.
                                        if (jsonArr != null && jsonArr.length() >= 1) {
                                            String targetUrl = jsonArr.getString(0);
                                            Logger.e("h5trace", "reloadUrl=" + targetUrl);
                                            openPage(targetUrl, false, true);
                                        }
                                    }
                                } else if (!TextUtils.isEmpty(funcName) && funcName.equals("showMyIncome")) { // 右上角显示《我的收益》入口
                                    // The right button becomes a link to the user's record page,
                                    // with share off.
                                    setRightButton("我的收益", UrlUtils.getRecordUrl(UserInfoManager.getUid()), false);
                                    topBar.rightButton.setVisibility(View.VISIBLE);
                                } else if (!TextUtils.isEmpty(funcName) && funcName.equals("PageLoaded")) {
                                    Logger.e("GNM673", "ActivityH5Inner PageLoaded");
                                    // PageLoaded is where a hideTopBar request actually takes
                                    // effect.
                                    if (topBar != null && hideTopBar) {
                                        topBar.setVisibility(View.GONE);
                                    }
                                } else if (!TextUtils.isEmpty(funcName) && funcName.equals("activeFollow")) {
                                    // 不处理
                                } else if (!TextUtils.isEmpty(funcName) && funcName.equals("activeFollowCancel")) {
                                    // 不处理
                                } else if (!TextUtils.isEmpty(funcName) && funcName.equals("modifyUser")) {
                                    // 不处理
                                } else if (!TextUtils.isEmpty(funcName) && funcName.equals("auth")) {
                                    if (!json.isNull("args")) {
                                        JSONArray jsonArr = json.getJSONArray("args");
                                        if (jsonArr != null && jsonArr.length() >= 1) {
                                            // auth starts sign-in only when the first arg is wx.
                                            if (TextUtils.equals("wx", jsonArr.getString(0))) {
                                                startWeixinLogin();
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The prompt is always cancelled and true is returned, so no prompt dialog appears and
            // the page's prompt() returns null.
            result.cancel();
            return true;
        }

        /**
         * Shows a dialog that cannot be cancelled. The result is confirmed at once, so the script
         * continues without waiting for the button.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("温馨提示").setMessage(message).setPositiveButton("确定", null);

            builder.setCancelable(false);
            builder.setIcon(AppResourceIds.DrawableIds.logo180);
            builder.create().show();
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Logger.debug(logTag, "onReceivedTitle: title=" + title);
            pageTitle = title;
            // Titles are cached under the view's current URL for use in onPageStarted and
            // onBackPressed.
            pageTitles.put(view.getUrl(), title);
            // When fromWhere is noble, the page title wins and the passed title is the fallback.
            // Otherwise a non-empty passed title always wins.
            if (TextUtils.equals(fromWhere, "noble")) {
                if (!TextUtils.isEmpty(title)) {
                    topBar.titleView.setText(title);
                } else {
                    topBar.titleView.setText(ActivityH5Inner.this.title);
                }
            } else if (!TextUtils.isEmpty(ActivityH5Inner.this.title)) {
                topBar.titleView.setText(ActivityH5Inner.this.title);
            } else {
                topBar.titleView.setText(title);
            }
            super.onReceivedTitle(view, title);

        }

        /**
         * A page calling window.close is treated as a back press.
         */
        @Override
        public void onCloseWindow(WebView view) {
            Logger.debug(logTag, "onCloseWindow");
            onBackPressed();
            super.onCloseWindow(view);
        }

        /**
         * @param uploadMsg
         * @param acceptType
         */
        @JavascriptInterface
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // Older WebView versions call these openFileChooser overloads. Each one stores the
            // single-Uri callback that onActivityResult answers.
            fileCallback = uploadMsg;
        }

        /**
         * @param uploadMsg
         */
        @JavascriptInterface
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            fileCallback = uploadMsg;
        }

        /**
         * @param uploadMsg
         * @param acceptType
         * @param capture
         */
        @JavascriptInterface
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            fileCallback = uploadMsg;
        }

        /**
         * @param webView
         * @param filePathCallback
         * @param fileChooserParams
         * @return
         */
        @JavascriptInterface
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A still-pending array callback is answered with null before the new one replaces it,
            // so it is not left waiting. Returning true tells the WebView that the app handles the
            // request.
            if (fileCallbackArray != null) {
                fileCallbackArray.onReceiveValue(null);
            }
            fileCallbackArray = filePathCallback;
            return true;
        }
    }

    /**
     * Single-Uri callback from the older file-chooser path. onActivityResult answers it and clears
     * it.
     */
    public ValueCallback<Uri> fileCallback;

    /**
     * Array callback from onShowFileChooser. It is cleared after being answered.
     */
    public ValueCallback<Uri[]> fileCallbackArray;

    // 方法均为空实现，页面调用由 ChromeClient.onJsPrompt 处理
    public class JsBridge {

        // 分享
        @JavascriptInterface
        public void callShare(String title, String content, String imageUrl, String linkUrl, String toWay) {
        }

        // 指定分享至的渠道
        @JavascriptInterface
        public void callShareTo(String title, String content, String imageUrl, String linkUrl, String toWay, String sharePage) {
        }

        // 关注
        @JavascriptInterface
        public void follow(String uid, int isFollow) {
        }

        @JavascriptInterface
        public void login() {
        }

        @JavascriptInterface
        public void zhima(String zhimaUrl) {
        }

        @JavascriptInterface
        public void forceFinish(String path) {
        }

        @JavascriptInterface
        public void PageLoaded() {
        }

        @JavascriptInterface
        public void showMyIncome() {
        }

        @JavascriptInterface
        public void reloadUrl(final String targetUrl) {
        }

        @JavascriptInterface
        public void activeFollow(String userId) {
        }

        @JavascriptInterface
        public void activeFollowCancel(String userId) {

        }

        @JavascriptInterface
        public void modifyUser() {
        }

        @JavascriptInterface
        public void auth(String params) {
        }
    }

    /**
     * Opens the target in a new instance of this screen, passing only the URL and share flag.
     * finishIt also closes the current one, and an empty target does nothing.
     */
    private void openPage(final String target_url, final boolean share, boolean finishIt) {
        if (!TextUtils.isEmpty(target_url)) {
            Intent intent = new Intent(ActivityH5Inner.this, ActivityH5Inner.class);
            intent.putExtra("URL", target_url);
            intent.putExtra("share", share);
            startActivity(intent);
            if (finishIt) {
                finish();
            }
        }
    }
    @Override
    public void finish() {
        super.finish();
        try {
            Intent ittt = this.launchIntent;
        } catch (Exception e) {
        }
    }
    /**
     * Guards the lazy creation of authManager.
     */
    private final Object lock = new Object();
    private AuthManager authManager;
    /**
     * A single listener instance is reused for every sign-in started from this screen.
     */
    WeixinAuthListener authListener = new WeixinAuthListener(this);

    /**
     * Double-checked lazy creation, so the auth manager exists only once the page first asks to
     * sign in.
     */
    private AuthManager getAuthManager() {
        if (authManager == null) {
            synchronized (lock) {
                if (authManager == null) {
                    authManager = new AuthManager(this);
                }
            }
        }
        return authManager;
    }

    private void startWeixinLogin() {
        getAuthManager().login(AuthManager.AuthChannel.WEIXIN, authListener);
    }

    private void fetchWeixinUserInfo(final String access_token, final String openId) {
        // The token and openid are inserted into the query without encoding.
        final String userInfoURL = "https://api.weixin.qq.com/sns/userinfo" + "?" + "access_token=" + access_token + "&" + "openid=" + openId;
        ThreadUtils2.execute(new ThreadUtils2.BackgroundTask() {
            @Override
            public void onPostExecute(Object o) {
                parseUserInfo((String) o);
            }

            @Override
            public Object doInBackground() {
                // Runs off the main thread. onPostExecute then parses the response and reports it
                // to the page.
                return requestUserInfo();
            }

            public String requestUserInfo() {
                return HttpUtil.get(userInfoURL);
            }

            public void parseUserInfo(String json) {
                try {
                    JSONObject jObject = new JSONObject(json);
                    if (jObject != null) {
                        String nickname = jObject.optString("nickname");
                        // headimgurl must be present, because getString throws and the catch drops
                        // the report. A missing nickname becomes an empty string.
                        String headimgurl = jObject.getString("headimgurl");
                        reportWeixinAuth(openId, access_token, nickname, headimgurl);
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Sends the sign-in data to the page as a JSON string passed to appAuthCallback. errno is
     * always the string 0 here.
     */
    private void reportWeixinAuth(String openId, String token, String nickname, String headimgurl) {
        String data = "";
        try {
            JSONStringer stringer = new JSONStringer();
            // If building the JSON fails, data stays empty and the page still receives a callback
            // with an empty string.
            stringer.object();
            stringer.key("errno");
            stringer.value("0");
            stringer.key("errorMsg");
            stringer.value("");
            stringer.key("openid");
            stringer.value(openId);
            stringer.key("token");
            stringer.value(token);
            stringer.key("nickname");
            stringer.value(nickname);
            stringer.key("headimgurl");
            stringer.value(headimgurl);
            stringer.endObject();
            data = stringer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 转义后放入单引号包裹的JS字符串
        String escapedData = data.replace("\\", "\\\\").replace("'", "\\'");
        // With the escaping above, a nickname such as O'Neil arrives as O\'Neil inside the quoted
        // argument.
        String callbackCode = "javascript:appAuthCallback('" + escapedData + "')";
        // Loading a javascript: URL runs the call in the current page without navigating away from
        // it.
        webView.loadUrl(callbackCode);
    }

}
