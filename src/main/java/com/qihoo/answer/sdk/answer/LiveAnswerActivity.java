/*
 * Shows a live video stream behind a transparent web page. onCreate reads the stream and page URLs
 * from intent extras, then builds the cover, WebView and player in that order before starting
 * video and loading the page. A cover image hides the player until the first frame arrives. The
 * page can switch streams through the changeLive JS call, phone calls stop and restart playback
 * through PhoneReceiver, and network changes show toasts. onDestroy undoes the listener and
 * receiver registrations made in onCreate.
 */
package com.qihoo.answer.sdk.answer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvavex.video.cloudplayer.PlayerViewProxy;
import com.dalvavex.video.cloudplayer.SimplePlayerCallback;
import com.qihoo.answer.sdk.ResourceIds;
import com.qihoo.answer.sdk.lightsky.base.BaseFragmentActivity;
import com.qihoo.answer.sdk.lightsky.webview.JavascriptInterface;
import com.qihoo.answer.sdk.lightsky.webview.WebChromeClientCallback;
import com.qihoo.answer.sdk.lightsky.webview.WebViewCallback;
import com.qihoo.answer.sdk.lightsky.webview.WebViewClientCallback;
import com.qihoo.answer.sdk.lightsky.webview.WebViewWrapper;
import com.qihoo.answer.sdk.lightsky.widget.CommonDialog;
import com.qihoo.answer.sdk.utils.AnswerLogUtils;
import com.qihoo.answer.sdk.utils.LeakUtils;
import com.qihoo.answer.sdk.utils.StringUtils;
import com.qihoo.answer.sdk.utils.ToastUtil;
import com.qihoo.answer.sdk.utils.net.NetUtils;
import com.qihoo.videocloud.view.QHVCTextureView;

public class LiveAnswerActivity extends BaseFragmentActivity implements CallStateCallback, WebChromeClientCallback, WebViewCallback, WebViewClientCallback, CommonDialog.ButtonListener {
    private ImageView coverView;
    private QHVCTextureView textureView;
    private PlayerViewProxy playerProxy;
    public WebViewWrapper webView;
    /**
     * Set by onError and read then cleared by titleReceived to choose whether the WebView is
     * shown.
     */
    private boolean loadFailed = false;
    /**
     * Runs the delayed page reload scheduled by onError.
     */
    private Handler handler = new Handler();
    /**
     * Registered in onCreate and unregistered in onDestroy; it shows a toast when there is no
     * connection, or when the connection is mobile data.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = NetUtils.isNetworkConnected(true);

            if (!connected) {
                ToastUtil.showShort(LiveAnswerActivity.this, "当前网络连接异常");
            } else if (NetUtils.isDataNetwork(true)) {
                ToastUtil.showShort(LiveAnswerActivity.this, "已切换到4G流量播放");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.answer_sdk_live_answer_layout);
        // Paired with removeListener in onDestroy; without it, call callbacks would keep reaching
        // a destroyed activity.
        PhoneReceiver.addListener(this);
        initData();
        initViews();
        registerNetworkReceiver();
        configureWindow(false);
    }

    /**
     * The stream URL last started; onCallStateChanged replays it when a call ends.
     */
    private String playUrl;
    private String pageUrl;

    @SuppressWarnings("deprecation")
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AnswerLogUtils.d("onNewIntent");
        // Only intents that carry a page URL are handled; any other new intent is ignored.
        if (intent != null && intent.hasExtra("key_load_url")) {
            setIntent(intent);
            if (coverView != null) {
                coverView.setVisibility(View.VISIBLE);
            }
            // initData overwrites playUrl; restoring the old value means an intent without a play
            // URL keeps the current stream, because startPlayLive ignores an empty URL and leaves
            // playUrl as it was.
            String previousPlayUrl = playUrl;
            initData();
            String newPlayUrl = playUrl;
            playUrl = previousPlayUrl;
            startPlayLive(newPlayUrl);
            loadPage();
        }
    }

    private void registerNetworkReceiver() {
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            playUrl = intent.getStringExtra("key_play_url");
            pageUrl = intent.getStringExtra("key_load_url");
            AnswerLogUtils.d("liveansweractivity initData mPlayUrl is " + playUrl + " mLoadUrl is " + pageUrl);
        }
    }

    /**
     * If initWebView calls finish it returns with webView null, but the later steps still run;
     * that is why loadPage checks webView for null.
     */
    private void initViews() {
        initCover();
        initWebView();
        initPlayer();
        startVideo();
        loadPage();
    }

    private void initCover() {
        coverView = (ImageView) findViewById(ResourceIds.ViewIds.answer_player_cover);
        // Stays visible until the player reports its first frame.
        coverView.setVisibility(View.VISIBLE);
    }

    private void initPlayer() {
        textureView = (QHVCTextureView) findViewById(ResourceIds.ViewIds.answer_player_texture);
        playerProxy = new PlayerViewProxy(this, textureView);
        playerProxy.setLiveCloudCallback(new SimplePlayerCallback() {
            @Override
            public void onFirstFrame() {
                // Routes the visibility change onto the UI thread, whatever thread delivers the
                // player callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        coverView.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void startPlayLive(String url) {
        AnswerLogUtils.d("liveansweractivity startPlayLive url is " + url);
        // An empty URL leaves the current stream playing and playUrl unchanged.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        playUrl = url;
        if (playerProxy != null) {
            // Stops the current stream first, so switching streams never runs two at once.
            playerProxy.stopPlay();
            playerProxy.startPlayForLive(url, 0);
        }
    }

    private FrameLayout webViewRoot;

    private void initWebView() {
        webViewRoot = (FrameLayout) findViewById(ResourceIds.ViewIds.answer_webview_root);
        // Only a RuntimeException whose stack trace contains "Cannot load WebView" is handled: it
        // shows a toast, finishes the activity and returns before addView. Any other exception is
        // rethrown.
        try {
            JavascriptInterface javascriptInterface = new JavascriptInterface(this, null);
            javascriptInterface.interceptKeyDown = true;
            webView = new WebViewWrapper(this, null, javascriptInterface);
            javascriptInterface.setWebView(webView);
            webView.setWebViewCallback(this);
            webView.setWebviewClientCallback(this);
            webView.setWebChromeClientCallback(this);
            // webview背景透明
            webView.setBackgroundColor(0);
            Drawable background = webView.getBackground();
            if (background != null) {
                background.setAlpha(0);
            }
            webView.setDialogListener(this);
        } catch (RuntimeException e) {
            final String stackTrace = Log.getStackTraceString(e);
            if (stackTrace.contains("Cannot load WebView")) {
                Toast.makeText(this, "WebView package does not exist, " + e.getMessage(), Toast.LENGTH_SHORT).show();
                this.finish();
                return;
            } else {
                throw e;
            }
        }
        webViewRoot.addView(webView);
    }

    @SuppressWarnings("deprecation")
    private void startVideo() {
        AnswerLogUtils.d("liveansweractivity startVideo mPlayUrl is " + playUrl);
        if (TextUtils.isEmpty(playUrl)) {
            return;
        }
        // Relies on initPlayer having run first, since playerProxy is not checked for null here.
        playerProxy.startPlayForLive(playUrl, 0);
    }

    @SuppressWarnings("deprecation")
    private void loadPage() {
        AnswerLogUtils.d("liveansweractivity loadUrl mLoadUrl is " + pageUrl);
        // Nothing loads when webView is null or when StringUtils.isFileOrInvalidUrl flags pageUrl.
        if (webView != null && !StringUtils.isFileOrInvalidUrl(pageUrl)) {
            webView.loadUrl(pageUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PhoneReceiver.removeListener(this);
        LeakUtils.fixMTKWebview(this);
        unregisterNetworkReceiver();

        if (playerProxy != null) {
            playerProxy.stopPlay();
        }
        if (webView != null) {
            // Setting the field to null makes the delayed reload runnable from onError skip a
            // destroyed WebView.
            webView.destroy();
            webView = null;
        }
    }

    @SuppressWarnings("deprecation")
    private void unregisterNetworkReceiver() {
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playerProxy != null) {
            playerProxy.resumeSurface();
            playerProxy.setInBackground(false);
        }
        if (webView != null) {
            // Notifies the page that the screen is visible again before resuming the WebView.
            webView.callJs("onClientResumeHandler()");
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerProxy != null) {
            playerProxy.pauseSurface();
            playerProxy.setInBackground(true);
        }
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (webView != null) {
            if (webView.webChromeClient != null) {
                // Forwards only file-chooser results to the chrome client; nothing else is done
                // with activity results.
                webView.webChromeClient.handleFileResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    public Object handleJsCall(String method, String arg, String extra, Object callback) {
        // The page passes the new stream URL as arg; the return value is always null.
        if (TextUtils.equals(method, "changeLive")) {
            if (!TextUtils.isEmpty(arg)) {
                startPlayLive(arg);
            }
        }
        return null;
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        AnswerLogUtils.d("shouldOverrideUrlLoading url:" + url);
        // Returning false lets the WebView load every URL itself.
        return false;
    }

    /**
     * 加载出错时先清空页面，1秒后重新加载pageUrl
     */
    @Override
    public void onError(WebView view, final int errorCode, String description, final String failUrl) {
        AnswerLogUtils.d("errorCode:" + errorCode + "failUrl:" + failUrl + "desc:" + description);
        // Trace: the flag is set and about:blank loads. When its title arrives, titleReceived
        // hides the WebView and clears the flag. If the reload one second later succeeds, its
        // title arrives with the flag false and the WebView is shown again.
        loadFailed = true;
        try {
            if (webView != null)
                webView.loadUrl("about:blank");
        } catch (Exception e) {
        }
        // A null failUrl means no retry is scheduled.
        if (failUrl != null) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!TextUtils.isEmpty(pageUrl)) {
                        try {
                            if (LiveAnswerActivity.this.webView != null)
                                LiveAnswerActivity.this.webView.loadUrl(pageUrl);
                        } catch (Exception e) {
                        }
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void titleReceived(WebView view, String title) {
        AnswerLogUtils.d("receivedTitle:" + title + ",isError:" + loadFailed + ",vis" + (webView.getVisibility() == View.VISIBLE ? "visiblie" : "gone"));
        if (this.loadFailed) {
            if (webView != null)
                webView.setVisibility(View.GONE);
        } else {
            if (webView != null)
                webView.setVisibility(View.VISIBLE);
        }
        this.loadFailed = false;
    }

    @Override
    public void progressChanged(WebView view, int newProgress) {

    }

    @Override
    public void onCallStateChanged(boolean inCall) {
        // A call stops playback; when the call ends, startPlayLive stops and restarts the stream
        // saved in playUrl.
        if (inCall) {
            if (playerProxy != null) {
                playerProxy.stopPlay();
            }
        } else {
            startPlayLive(playUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Back closes the activity directly instead of navigating back in the page.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.finish();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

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
}
