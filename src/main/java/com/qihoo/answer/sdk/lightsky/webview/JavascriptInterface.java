/*
 * Bridges an H5 page to the native host: the page calls H5CallNative with a JSON envelope of
 * method, callback, params and extra, and the dispatcher routes it to one private handler per
 * method name. Handlers that answer do so by running the callback name as a JavaScript call
 * through mWebView.callJs, passing one JSON object or a number. Asynchronous answers need shared
 * state: mCallbackQueue keeps the pending callback name per method for login and install, and
 * mDownloadCache maps a download id to its saved file so a later installApk call can find it.
 * Downloads and log forwarding run in submission order on one worker thread. The host must call
 * onInstallFinish and onRequestPermissionsResult to complete the install and calendar flows.
 */
package com.qihoo.answer.sdk.lightsky.webview;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.qihoo.answer.sdk.ActivityLauncherHolder;
import com.qihoo.answer.sdk.AnswerSDK;
import com.qihoo.answer.sdk.answer.TokenCallback;
import com.qihoo.answer.sdk.export.IInviteCodeReceiver;
import com.qihoo.answer.sdk.export.ILoginInterface;
import com.qihoo.answer.sdk.export.ILoginResultInterface;
import com.qihoo.answer.sdk.export.ILoginWithExtraInterface;
import com.qihoo.answer.sdk.export.IShareResultInterface;
import com.qihoo.answer.sdk.export.LogInterceptor;
import com.qihoo.answer.sdk.helper.FileDownloader;
import com.qihoo.answer.sdk.helper.IntentLauncher;
import com.qihoo.answer.sdk.helper.WebUtils;
import com.qihoo.answer.sdk.lightsky.webview.jsstorage.JsSharedPrefs;
import com.qihoo.answer.sdk.utils.AnswerLogUtils;
import com.qihoo.answer.sdk.utils.ApkUtils;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.answer.sdk.utils.CopyUtils;
import com.qihoo.answer.sdk.utils.ToastUtil;
import com.qihoo.answer.sdk.utils.net.NetUtils;
import com.qihoo.answer.sdk.utils.thread.ThreadUtils;
import com.qihoo.usershare.login.UserLoginManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the bridge state for one WebView; the host registers an instance so the page can reach
 * H5CallNative.
 */
public class JavascriptInterface {
    /**
     * 获取和设置key-value
     */
    private static final String METHOD_GET_VALUE = "getValue";
    private static final String METHOD_SET_VALUE = "setValue";

    /**
     * 复制
     */
    private static final String METHOD_COPY = "copy";

    /**
     * 分享
     */
    private static final String METHOD_SHARE = "share";
    /**
     * 改变直播
     */
    public static final String METHOD_CHANGE_LIVE = "changeLive";
    /**
     * 打开页面
     */
    private static final String METHOD_OPEN_PAGE = "openPage";

    private static final String METHOD_CLOSE = "close";
    /**
     * 获取客户端信息
     */
    private static final String METHOD_GET_CLIENT_INFO = "getClientInfo";
    /***
     * 显示toast提示
     */
    private static final String METHOD_TOAST = "toast";
    /**
     * 检测安装应用
     */
    private static final String METHOD_CHECK_INSTALL = "checkInstall";
    /**
     * 跳转到应用
     */
    private static final String METHOD_OPEN_SCHEMA = "openSchema";

    private static final String METHOD_SEND_INVITE = "sendInviteCode";

    private static final String METHOD_INSTALL_APK = "installApk";

    private static final String METHOD_CHECK_NETWORK = "checkNetworkType";

    private static final String METHOD_DOWNLOAD_APK = "downloadApk";

    private static final String METHOD_HUAJIAO_LOGIN = "doLoginHuajiao";

    private static final String METHOD_CHECK_SUPPORT_LOGIN_TYPE = "checkSupportLoginType";
    private static final String METHOD_CHECK_SUPPORT_SHARE_TYPE = "checkSupportShareType";

    private static final String METHOD_SEND_STAY_CONTENT = "sendStayContent";

    private static final String METHOD_INSERT_SCHEDULE = "insertSchedule";

    private static final String METHOD_VIBRATOR = "vibrator";

    private static final String METHOD_LOG = "log";

    private static final String METHOD_OPEN_USER_CENTER = "open_user_center";


    private static final String TAG = "JavascriptInterface";
    protected Context mContext;
    protected WebViewCallback mCallback;
    private WebViewWrapper mWebView;

    /**
     * Public flags with no reader in this class; other code sets and reads them directly.
     */
    public boolean interceptKeyDown;

    public boolean hasBackKeyDownListenner;
    
    /**
     * Request code that onRequestPermissionsResult checks before acting on a calendar permission
     * result.
     */
    final static int REQUEST_CODE = 1002;

    /**
     * Maps url.hashCode() of a finished download to its file path; doDownloadApk writes it on
     * completion and doInstallApk reads it by the id the page sends back.
     */
    private Map<Integer,String> mDownloadCache = new HashMap<Integer, String>();
    /**
     * Keyed by method name, so each method has at most one pending callback and a newer call
     * replaces the older name.
     */
    private Map<String,String> mCallbackQueue = new HashMap<String, String>();
    /**
     * Single-thread pool built in the constructor, shared by downloads and log forwarding.
     */
    private ExecutorService executorService;
    /**
     * Created once and reused for every login call; its back URL is reset before each login.
     */
    private LoginResultCallback mLoginResult;
    private AccountBindCallback mAccountCallback;

    /**
     * Parameters waiting for calendar permission; insertSchedule runs only while this is non-null
     * and clears it after each attempt.
     */
    private JSONObject mCacheInsertScheduleParams;


    /**
     * Receives login results from the host's login provider and turns them into a page load; it
     * holds the bridge weakly, so a provider that keeps this callback does not keep the bridge
     * reachable.
     */
    private static class LoginResultCallback extends ILoginResultInterface {

        private WeakReference<JavascriptInterface> interfaceRef;

        /**
         * Set by doLoginHuajiao before each login; when empty, the WebView's current URL is used
         * instead.
         */
        private String backUrl;

        public LoginResultCallback(JavascriptInterface jsMethods) {
            interfaceRef = new WeakReference<JavascriptInterface>(jsMethods);
        }

        public void setBackUrl(String backUrl) {
            this.backUrl = backUrl;
        }

        /**
         * Builds the bind URL from the back URL and the returned credentials, then loads it;
         * results that arrive after the bridge is collected or has no WebView are dropped.
         */
        @Override
        public void onResult(boolean success, String qid, String userInfo,
                             String timeStamp, String openId, String appToken) {
            JavascriptInterface jsMethods = null;
            if ((jsMethods = interfaceRef.get()) != null) {
                AnswerLogUtils.d("360 onResult call,qid=" + qid);
                WebViewWrapper webView = jsMethods.mWebView;
                if (null != webView) {
                    String backUrl = this.backUrl;
                    if (TextUtils.isEmpty(backUrl)) {
                        backUrl = webView.getUrl();
                    }
                    String url = WebUtils.buildBindUrl(backUrl, qid, userInfo, timeStamp, openId, appToken);
                    handleLoginResult(success, url);
                }
            }
        }

        /**
         * The URL comes from the params map alone; a null map is ignored, like a collected bridge.
         */
        @Override
        public void onResult(boolean success, Map<String, String> params) {
            JavascriptInterface jsMethods = null;
            if ((jsMethods = interfaceRef.get()) != null && params != null) {
                AnswerLogUtils.d("not 360 onResult call:" + params.toString());
                WebViewWrapper webView = jsMethods.mWebView;
                if (null != webView) {
                    String backUrl = this.backUrl;
                    if (TextUtils.isEmpty(backUrl)) {
                        backUrl = webView.getUrl();
                    }
                    String url = WebUtils.buildBindUrlWithParams(params);
                    handleLoginResult(success,url);
                }
            }
        }

        /**
         * On success with a non-empty URL it loads that URL and sets the wrapper's clear-history
         * flag. Any other outcome still passes the URL, which may be empty, to WebUtils.loadUrl.
         */
        private void handleLoginResult(boolean success, String url) {
            JavascriptInterface jsMethods = null;
            if ((jsMethods = interfaceRef.get()) != null) {
                WebViewWrapper webView = jsMethods.mWebView;
                if(null != webView){
                    if (success && !TextUtils.isEmpty(url)) {
                        AnswerLogUtils.d("login success");

                        if (!TextUtils.isEmpty(url)) {
                            WebUtils.loadUrl(webView, url);
                        }

                        if (webView instanceof WebViewWrapper) {
                            ((WebViewWrapper) webView)
                                    .setClearHistoryFlag(true);
                        }
                    } else {
                        AnswerLogUtils.d("login fail, load origin url");
                        WebUtils.loadUrl(webView, url);
                    }
                }
            }
        }

    }

    /**
     * Reports an account bind outcome to the page through the callback stored under
     * METHOD_HUAJIAO_LOGIN, as errno 0 for success and 1 for failure.
     */
    private static class AccountBindCallback implements TokenCallback {

        private WeakReference<JavascriptInterface> interfaceRef;

        private AccountBindCallback(JavascriptInterface jsMethods) {
            interfaceRef = new WeakReference<JavascriptInterface>(jsMethods);
        }

        /**
         * Success needs both a context and a cookie write that does not throw; otherwise errno 1
         * is sent.
         */
        @Override
        public void onSuccess(String qid, String userId) {
            AnswerLogUtils.d("bind onSuccess,userid:" + userId);

            JavascriptInterface jsMethods = null;
            if ((jsMethods = interfaceRef.get()) != null) {
                Context ctx = jsMethods.mContext;
                if (ctx == null) {
                    sendBindResult(1);
                } else {
                    try {
                        WebUtils.setLoginCookies(ctx, qid, userId);
                        AnswerLogUtils.d("save cookie success");
                        sendBindResult(0);
                    } catch (Exception e) {
                        AnswerLogUtils.e(e.getMessage());
                        sendBindResult(1);
                    }
                }
            }
        }

        @Override
        public void onError(String error) {
            AnswerLogUtils.d("bind onFail :" + error);
            JavascriptInterface jsMethods = null;
            if ((jsMethods = interfaceRef.get()) != null) {
                sendBindResult(1);
            }
        }

        /**
         * Example: with "onLogin" stored for the login method and errno 0, the page runs
         * onLogin({"errno":0}). Nothing is sent if no callback name is stored or the WebView is
         * gone.
         */
        private void sendBindResult(int errno) {
            JavascriptInterface jsMethods = null;
            if ((jsMethods = interfaceRef.get()) != null) {
                if (jsMethods == null) {
                    return;
                }
                if (jsMethods.mCallbackQueue == null) {
                    return;
                }
                String error = jsMethods.mCallbackQueue.get(METHOD_HUAJIAO_LOGIN);
                WebViewWrapper webView = jsMethods.mWebView;
                if (TextUtils.isEmpty(error)) {
                    return;
                }

                try {
                    JSONObject obj = new JSONObject();
                    obj.put("errno",errno);
                    if (webView != null) {
                        webView.callJs(error + "(" + obj.toString() + ")");
                    }
                } catch (Exception e) {
                    AnswerLogUtils.e(e.getMessage());
                }
            }
        }

    }
    /**
     * The pool has one thread and an unbounded queue, so tasks never get rejected and run one at a
     * time in order; allowing the core thread to time out lets it end after 60 idle seconds.
     */
    public JavascriptInterface(Context ctx, WebViewWrapper webview) {
        mContext = ctx;
        mWebView = webview;
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        executorService = pool;
        mLoginResult = new LoginResultCallback(this);
        mAccountCallback = new AccountBindCallback(this);
    }

    /**
     * Lets the host swap the WebView; callbacks read mWebView when they fire, so later results go
     * to the new view.
     */
    public void setWebView(WebViewWrapper webview) {
        mWebView = webview;
    }

    public void setWebViewCallback(WebViewCallback callback) {
        mCallback = callback;
    }

    /**
     * 供 H5 调用，以触发相应操作。
     */
    @android.webkit.JavascriptInterface
    public void H5CallNative(String params) {
        // Empty input is ignored. Because params is read with optString, the page may send it
        // either as a JSON string or as a nested object, whose text is then parsed again by each
        // handler.
        AnswerLogUtils.d("param:" + params);
        if (!TextUtils.isEmpty(params)) {
            JSONObject data = null;
            try {
                // Malformed JSON is dropped silently and leaves data null, so nothing is
                // dispatched.
                data = new JSONObject(params);
            } catch (Exception e) {
            }
            if (data != null) {
                // optString gives "" for a missing key, so an envelope without a method does
                // nothing and a missing callback reaches the handlers as "".
                String method = data.optString("method");
                if (!TextUtils.isEmpty(method)) {
                    String cb = data.optString("callback");
                    String params_lightsky = data.optString("params");
                    String extra = data.optString("extra");
                    if (method.equals(METHOD_CLOSE)) {
                        doClose(cb, params_lightsky, extra);
                    }else
                    if (method.equals(METHOD_COPY)) {
                        doCopy(cb, params_lightsky, extra);
                    }else
                    if (method.equals(METHOD_TOAST)) {
                        doToast(cb, params_lightsky, extra);
                    }else
                    if (method.equals(METHOD_SET_VALUE)) {
                        doSetValue(cb, params_lightsky, extra);
                    }else
                    if (method.equals(METHOD_GET_VALUE)) {
                        doGetValue(cb, params_lightsky, extra);
                    }else
                    if (method.equals(METHOD_GET_CLIENT_INFO)) {
                        doGetClientInfo(cb, params_lightsky, extra);
                    }else
                    if (method.equals(METHOD_OPEN_PAGE)) {
                        doOpenPage(cb, params_lightsky, extra);
                    }else
                    if (method.equals(METHOD_SHARE)) {
                        doShare(cb, params_lightsky, extra);
                    }else
                    if (method.equals(METHOD_CHANGE_LIVE)) {
                        // The method name, not the page's callback, is passed on as the first
                        // argument to the host callback.
                        doChangeLive(METHOD_CHANGE_LIVE, params_lightsky);
                    }else
                    if (method.equals(METHOD_CHECK_INSTALL)) {
                        doCheckInstall(cb, params_lightsky, extra);
                    }else
                    if (method.equals(METHOD_OPEN_SCHEMA)) {
                        // The callback and extra are not used; the page gets no answer for this
                        // call.
                        doJumpSchema(params_lightsky);
                    }else
                    if (method.equals(METHOD_INSTALL_APK)) {
                        // The callback is queued here and answered later by onInstallFinish.
                        doInstallApk(method,params_lightsky,cb);
                    } else if (method.equals(METHOD_DOWNLOAD_APK)) {
                        doDownloadApk(params_lightsky,cb);
                    } else if (method.equals(METHOD_CHECK_NETWORK)) {
                        doCheckNetwork(cb);
                    } else if (method.equals(METHOD_SEND_INVITE)) {
                        doSendInviteCode(params_lightsky);
                    } else if (method.equals(METHOD_HUAJIAO_LOGIN)) {
                        // A logged-in host answers at once, and the answer reloads the WebView,
                        // which only the UI thread may touch.
                        final String loginMethod = method;
                        final String loginParams = params_lightsky;
                        final String loginCb = cb;
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doLoginHuajiao(loginMethod, loginParams, loginCb);
                            }
                        });
                    } else if (method.equals(METHOD_CHECK_SUPPORT_LOGIN_TYPE)) {
                        doCheckSupportLoginType(cb);
                    } else if (method.equals(METHOD_CHECK_SUPPORT_SHARE_TYPE)) {
                        doCheckSupportShareType(cb);
                    } else if (method.equals(METHOD_SEND_STAY_CONTENT)) {
                        doSendStayContent(params_lightsky);
                    } else if (method.equals(METHOD_INSERT_SCHEDULE)) {
                        doInsertSchedule(params_lightsky);
                    } else if (method.equals(METHOD_VIBRATOR)) {
                        doVibrator(params_lightsky);
                    } else if (method.equals(METHOD_LOG)) {
                        doLog(params_lightsky);
                    } else if (method.equals(METHOD_OPEN_USER_CENTER)) {
                        doOpenUserCenter();
                    }
                }
            }
        }

    }

    /**
     * Returns unless the context is an Activity, a launcher is registered and the login manager
     * reports a logged-in user twice over.
     */
    private void doOpenUserCenter() {
        if (!(mContext instanceof Activity)
                || ActivityLauncherHolder.getLauncher() == null
                || !UserLoginManager.getInstance().isLoggedIn()
                || !UserLoginManager.getInstance().getLoginInfo().isLogin) {
            return;
        }
        // Bridge calls arrive on the JavaBridge thread; the sheet is a dialog, shown on the UI thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityLauncherHolder.getLauncher().launch((Activity) mContext, new ActivityLauncherHolder.Completion() {
                    @Override
                    public void onComplete() {
                        if (mWebView != null){
                            // After the launched screen completes, the account is logged out and
                            // the page reloaded so it reflects the logged-out state.
                            AnswerSDK.logoutHuajiaoAccount(mContext);
                            mWebView.reload();
                        }
                    }
                });
            }
        });
    }

    private void doOpenPage(String cb,String params_lightsky,String extra)
    {
        // isLive defaults to whether liveUrl is non-empty. Example: {"url":"u","liveUrl":"v"}
        // opens the live answer screen with both values, and {"url":"u"} opens a plain WebView; an
        // empty url does nothing.
        JSONObject params = getCallNativeJson(params_lightsky);
        if (params != null) {
            String url = params.optString("url");
            String liveUrl = params.optString("liveUrl");
            boolean isLive = params.optBoolean("isLive",(!TextUtils.isEmpty(liveUrl)));
            if(!TextUtils.isEmpty(url)){
                if (isLive) {
                    IntentLauncher.openLiveAnswer(mContext,url,liveUrl);
                }else{
                    IntentLauncher.openWebView(mContext,url,"");
                }
            }
        }
    }

    /**
     * 显示 toast
     */
    private void doToast(String cb,String params_lightsky,String extra) {
        // Only a non-empty "text" is shown; the callback is never called.
        JSONObject params = getCallNativeJson(params_lightsky);
        if (params != null) {
            String text = params.optString("text");
            if (!TextUtils.isEmpty(text)) {
                ToastUtil.showShort(mContext, text);
            }
        }
    }

    /**
     * 关闭当前容器
     */
    private void doClose(String cb,String params,String extra)
    {
        // A non-empty stay content set by the page turns close into a stay dialog; otherwise an
        // Activity context is finished, and any other context leaves close without effect.
        try {
            if (mWebView != null && !TextUtils.isEmpty(mWebView.getCurrentStayContent())) { //显示 stay 弹框
                // Bridge calls arrive on the JavaBridge thread; the dialog must be shown on the UI thread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.showStayDialog();
                    }
                });
            } else if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
        } catch (Exception e) {
            AnswerLogUtils.e(e.getMessage());
        }
    }

    /**
     * 获取客户端相关信息，以回调方式获取。
     */
    private void doGetClientInfo(String cb,String params,String extra)
    {
        // Without a callback nothing is built. A value that fails to insert stops the remaining
        // puts, and the partial object is still sent.
        if (!TextUtils.isEmpty(cb)) {
            JSONObject result = new JSONObject();
            try {
                result.put("m2",AnswerSDK.getHostM2());
                result.put("version_sdk",AnswerSDK.ANSWER_SDK_VERSION_CODE);
                result.put("ch_host",AnswerSDK.getHostCh());
                result.put("apkid", mContext.getPackageName());
                result.put("version_host", String.valueOf(ApkUtils.getPackageVersionCode(mContext, mContext.getPackageName())));
            } catch (Exception e) {

            }
            if (mWebView != null) {
                mWebView.callJs(cb + "(" + result.toString() + ")");
            }
        }
    }

    /**
     * 获取 JS SharedPrefs 方法
     */
    private void doGetValue(String cb,String params,String extra)
    {
        // Replies with a one-key object; an unset key is sent as "". Example: key "score" never
        // set gives cb({"score":""}).
        if (!TextUtils.isEmpty(cb)) {
            JSONObject json = getCallNativeJson(params);
            if (json != null) {
                String key = json.optString("key");
                if (!TextUtils.isEmpty(key)) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put(key,JsSharedPrefs.getString(key, ""));
                    } catch (Exception e) {
                    }
                    if (mWebView != null) {
                        mWebView.callJs(cb + "(" + result.toString() + ")");
                    }
                }
            }
        }
    }

    /**
     * 设置JS SharedPrefs
     */
    private void doSetValue(String cb,String params,String extra)
    {
        // Stores each non-empty top-level key as a string; a nested object or array is stored as
        // its JSON text. No callback is called, so the page cannot tell when the write finished.
        JSONObject json = getCallNativeJson(params);
        if (json != null) {
            Iterator<String> keys = json.keys();
            if (keys != null) {
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!TextUtils.isEmpty(key))
                        JsSharedPrefs.putString(key, json.optString(key));
                }
            }
        }
    }

    /**
     * 复制字符串到剪贴板
     */
    private void doCopy(String cb,String params,String extra)
    {
        // Copies only a non-empty "text"; the callback is not called.
        JSONObject json = getCallNativeJson(params);
        if (json != null) {
            String copyStr = json.optString("text");
            if (!TextUtils.isEmpty(copyStr)) {
                CopyUtils.doCopy(mContext, copyStr, null);
            }
        }
    }

    /**
     * 分享
     */
    private void doShare(final String cb,String params,String extra)
    {
        // Flattens every top-level value to a string in a Bundle for the host's share handler. The
        // page gets cb(0) on success and cb(-1) on failure or when no share handler is registered;
        // invalid params get no reply.
        JSONObject bundleJson = getCallNativeJson(params);
        if (bundleJson != null) {
            if (AnswerSDK.getShareInterface() != null) {
                final Bundle shareData = new Bundle();
                Iterator<String> keys = bundleJson.keys();
                if (keys != null) {
                    try {
                        while (keys.hasNext()) {
                            String key = keys.next();
                            shareData.putString(key, bundleJson.optString(key));
                        }
                    } catch (Exception e) {
                        AnswerLogUtils.d(e.getMessage());
                    }
                }
                AnswerSDK.getShareInterface().doShare(mContext, shareData, new IShareResultInterface() {
                    @Override
                    public void onShareResult(boolean result) {
                        if (mWebView != null) {
                            if (result) {
                                mWebView.callJs(cb + "(0)");
                            } else {
                                mWebView.callJs(cb + "(-1)");
                            }
                        }
                    }
                });
            } else {
                if(mWebView!=null){
                    mWebView.callJs(cb+"(-1)");
                }
            }
        }
    }

    /**
     * Reads the lowercase key "liveurl" and forwards it to the host callback; an empty value or a
     * missing callback does nothing.
     */
    private void doChangeLive(String cb,String params)
    {
        JSONObject bundleJson = getCallNativeJson(params);
        if (bundleJson != null) {
            String liveUrl = bundleJson.optString("liveurl");
            if (mCallback != null && !TextUtils.isEmpty(liveUrl)) {
                mCallback.handleJsCall(cb, liveUrl, null, null);
            }
        }
    }

    /**
     * Returns null for empty or malformed input, which every handler treats as a call to ignore.
     */
    private JSONObject getCallNativeJson(String params){
        if (!TextUtils.isEmpty(params)) {
            try {
                return new JSONObject(params);
            } catch (Exception e) {
                AnswerLogUtils.e(e.getMessage());
            }
        }
        return null;
    }

    /**
     * 检测安装APK
     */
    private void doCheckInstall(String cb,String params,String extra)
    {
        // Replies {"status":"1"} when the package is installed and "0" otherwise; a missing
        // callback or package name gives no reply.
        if (!TextUtils.isEmpty(cb)) {
            JSONObject json = getCallNativeJson(params);
            if (json != null) {
                String packagename = json.optString("packageName");
                if (!TextUtils.isEmpty(packagename)) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("status", ApkUtils.isApkInstalled(mContext,packagename)?"1":"0");
                    } catch (Exception e) {
                    }
                    if (mWebView != null) {
                        mWebView.callJs(cb + "(" + result.toString() + ")");
                    }
                }
            }
        }
    }

    /**
     * 跳转应用（schema）
     */
    private void doJumpSchema(String params)
    {
        JSONObject json = getCallNativeJson(params);
        if (json != null) {
            String uriStr = json.optString("uri");
            if (!TextUtils.isEmpty(uriStr)) {
                try {
                    Uri uri = Uri.parse(uriStr);
                    if (uri != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    AnswerLogUtils.e(e.getMessage());
                }
            }
        }
    }

    /**
     * 安装已下载的APK
     */
    private void doInstallApk(String name,String params, String cb )
    {
        // The id is the number returned by doDownloadApk. A non-numeric id becomes 0 and is looked
        // up as such, so no install starts unless a cached entry has that key.
        JSONObject json = getCallNativeJson(params);
        if (json != null) {
            String sidStr = json.optString("id");
            int sid = 0;
            try{
                sid = Integer.parseInt(sidStr);
            }catch (Exception e){
                e.printStackTrace();
            }
            String path = mDownloadCache.get(sid);
            if (!TextUtils.isEmpty(path)) {
                if (!TextUtils.isEmpty(path)) {
                    // From API 24, file URIs may not be passed to other apps, so the file is
                    // shared as a FileProvider content URI with a read grant; the authority must
                    // match a provider declared for this package.
                    if (Build.VERSION.SDK_INT > 23) {
                        try {
                            File file = new File(path);
                            String authority = AppContextHolder.getContext().getPackageName() + ".answer.sdk.fileprovider";
                            Uri contentUri = FileProvider.getUriForFile(mContext,authority,file);
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            i.setDataAndType(contentUri, "application/vnd.android.package-archive");
                            mContext.startActivity(i);
                        } catch (Exception e) {
                            AnswerLogUtils.d(e.getMessage());
                        }
                    } else {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                            mContext.startActivity(i);
                        } catch (Exception e) {
                            AnswerLogUtils.d(e.getMessage());
                        }
                    }
                }
            }
            // The callback is queued even when no file was found or the install intent failed, so
            // a later onInstallFinish can still answer it.
            mCallbackQueue.put(name,cb);
        }
    }

    /**
     * 检测网络类型
     */
    private void doCheckNetwork(String cb)
    {
        // Replies with type "1" for Wi-Fi, "2" for any other connection and "-1" when offline; an
        // exception leaves the object empty.
        if (!TextUtils.isEmpty(cb)) {
            JSONObject result = new JSONObject();
            try {
                if (NetUtils.isNetworkConnected(true)) {
                    if(NetUtils.isWiFI(true))
                        result.put("type", "1");
                    else
                        result.put("type", "2");
                } else {
                    result.put("type", "-1");
                }
            } catch (Exception e) {

            }
            if (mWebView != null) {
                mWebView.callJs(cb + "(" + result.toString() + ")");
            }
        }
    }

    /**
     * 下载APK(or文件)
     */
    private void doDownloadApk(String params, final String cb)
    {
        // Saves into the public Downloads folder. The file name is the URL's last path segment,
        // falling back to the URL's hash code when parsing fails or the name would leave the
        // folder.
        JSONObject json = getCallNativeJson(params);
        if (json != null) {
            final String url = json.optString("url");
            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            // Fallback used if Uri.parse throws; a null last segment is handled later in
            // resolveDownloadPath.
            String name = "" + url.hashCode();
            try {
                name = Uri.parse(url).getLastPathSegment();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String filePath = resolveDownloadPath(downloadDir, name, "" + url.hashCode());
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    // Removes a previous copy so the new download does not build on an old file of
                    // the same name.
                    file.delete();
                }
            } catch (Exception e) {
                AnswerLogUtils.d(e.getMessage());
            }

            // One result object serves both outcomes, and only one of the two listener methods is
            // expected to run.
            final JSONObject result = new JSONObject();
            FileDownloader downloader = new FileDownloader(url, filePath, new FileDownloader.DownloadListener2() {
                @Override
                public void onProgress() {

                }
    
                @Override
                public void onComplete() {
                    // Uses the same hash as the cache key, so the id sent to the page here is the
                    // one doInstallApk expects back. Example reply: cb({"status":"1","id":12345}),
                    // where the id is the URL's hash code.
                    int id = url.hashCode();
                    mDownloadCache.put(id,filePath);
                    try {
                        result.put("status", "1");
                        result.put("id", id);
                    } catch (Exception e) {

                    }
                    if (mWebView != null) {
                        mWebView.callJs(cb + "(" + result.toString() + ")");
                    }
                }
    
                @Override
                public void onError() {
                    try {
                        result.put("status", "0");
                        // On failure the id is "", which doInstallApk parses to 0.
                        result.put("id","");
                    } catch (Exception e) {

                    }
                    if (mWebView != null) {
                        mWebView.callJs(cb + "(" + result.toString() + ")");
                    }
                }
            });

            // Runs on the single worker, so downloads run one after another and queue behind
            // earlier log tasks.
            executorService.submit(downloader);
        }
    }

    /**
     * Accepts the name only if its canonical parent is exactly the canonical folder. Example:
     * "app.apk" is kept, while "a/b.apk" or ".." resolve elsewhere and fall back to the hash name.
     * A null name throws inside the try and also falls back. The path returned is built from the
     * folder as given, not its canonical form.
     */
    private static String resolveDownloadPath(File dir, String name, String fallbackName) {
        try {
            File base = dir.getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            if (base.equals(target.getParentFile())) {
                return dir.getAbsolutePath().concat("/").concat(name);
            }
        } catch (Exception e) {
            AnswerLogUtils.d(e.getMessage());
        }
        return dir.getAbsolutePath().concat("/").concat(fallbackName);
    }

    /**
     * 发送邀请码
     */
    private void doSendInviteCode(String params){
        // The "id" field is passed as the receiver's type argument beside the code; a missing
        // receiver means the call does nothing.
        JSONObject json = getCallNativeJson(params);
        if (json != null) {
            String code = json.optString("code");
            String type = json.optString("id");
            try{
                IInviteCodeReceiver receiver = AnswerSDK.getInviteCodeReceiver();
                if (receiver != null) {
                    receiver.onInviteCodeReceive(mContext,type,code);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues the callback first so AccountBindCallback can answer it. The provider with extras
     * gets all params as string Bundle entries; the older provider gets only the context and
     * result callback. Both share mLoginResult with the new back URL, and if neither provider
     * exists the callback stays queued without an answer.
     */
    private void doLoginHuajiao(String name,String params, String cb) {
        JSONObject bundleJson = getCallNativeJson(params);
        if (bundleJson != null) {
            try {
                mCallbackQueue.put(name,cb);
                String backUrl = bundleJson.optString("backurl");
                ILoginWithExtraInterface loginInterface = AnswerSDK.getLoginWithExtraInterface();
                if (loginInterface != null) {
                    //填充bundle 传递
                    Bundle lightSkyData = new Bundle();
                    Iterator<String> keys = bundleJson.keys();
                    if (keys != null) {
                        while (keys.hasNext()) {
                            String key = keys.next();
                            lightSkyData.putString(key, bundleJson.optString(key));
                        }
                    }
                    if (mLoginResult != null) {
                        mLoginResult.setBackUrl(backUrl);
                    }
                    loginInterface.doLogin(mContext, lightSkyData, mLoginResult);
                } else { //使用旧版本
                    ILoginInterface oldLoginInterface = AnswerSDK.getLoginInterface();
                    if (oldLoginInterface != null) {
                        if (mLoginResult != null) {
                            mLoginResult.setBackUrl(backUrl);
                        }
                        oldLoginInterface.doLogin(mContext, mLoginResult);
                    }
                }

            } catch (Exception e) {
                AnswerLogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * Always replies errno 0; a missing list becomes an empty array, giving
     * cb({"errno":0,"list":[]}).
     */
    private void doCheckSupportLoginType(String cb) {
        if (!TextUtils.isEmpty(cb)) {
            List<String> list = null;
            if (AnswerSDK.getSupportLoginType() != null) {
                list = AnswerSDK.getSupportLoginType();
            }
            try {
                JSONObject result = new JSONObject();
                JSONArray array = new JSONArray();
                if (list != null) {
                    for (String str: list) {
                        array.put(str);
                    }
                }
                result.put("errno",0);
                result.put("list",array);
                if (mWebView != null) {
                    mWebView.callJs(cb + "(" + result.toString() + ")");
                }
            } catch (Exception e) {
                AnswerLogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * Mirrors doCheckSupportLoginType with the share types the host reports.
     */
    private void doCheckSupportShareType(String cb) {
        if (!TextUtils.isEmpty(cb)) {
            List<String> list = null;
            if (AnswerSDK.getSupportShareType() != null) {
                list = AnswerSDK.getSupportShareType();
            }
            try {
                JSONObject result = new JSONObject();
                JSONArray array = new JSONArray();
                if (list != null) {
                    for (String str: list) {
                        array.put(str);
                    }
                }
                result.put("errno",0);
                result.put("list",array);
                if (mWebView != null) {
                    mWebView.callJs(cb + "(" + result.toString() + ")");
                }
            } catch (Exception e) {
                AnswerLogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * Stores the text that makes doClose show a stay dialog; sending an empty content makes later
     * close calls finish the Activity.
     */
    private void doSendStayContent(String params) {
        JSONObject params1 = getCallNativeJson(params);
        if (params1 != null) {
            try {
                String content = params1.optString("content");
                if (mWebView != null) {
                    mWebView.setCurrentStayContent(content);
                }
            } catch (Exception e) {
                AnswerLogUtils.e(e.getMessage());
            }
        }

    }



    /**
     * Ignores its params and only shows a fixed failure toast; no calendar entry is written on
     * this path.
     */
    private void doInsertSchedule(String params) {
        ToastUtil.showShort(mContext, "保存日历失败");
    }

    /**
     * Writes the event into the first calendar found, then adds an alarm reminder "minutes" before
     * it, 5 by default. Missing start or end times default to 0, and an empty title falls back to
     * the description.
     */
    private void insertSchedule(JSONObject params) {
        int checkNum = checkCalendarAccount(mContext);
        if (checkNum < 0) {
            ToastUtil.showShort(mContext, "设置提醒失败");
            return;
        }

        TimeZone curTimezone = TimeZone.getDefault();

        String title = params.optString("title");
        String desc = params.optString("description");
        long endTime = params.optLong("endTime");
        long startTime = params.optLong("startTime");
        int minutes = params.optInt("minutes",5);
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, startTime);
        values.put(CalendarContract.Events.DTEND, endTime);
        values.put(CalendarContract.Events.TITLE, TextUtils.isEmpty(title) ? desc : title);
        values.put(CalendarContract.Events.DESCRIPTION, desc);
        values.put(CalendarContract.Events.CALENDAR_ID, checkNum);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, curTimezone.getID());
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);

        if (eventUri != null) {
            //事件插入成功，设置提醒
            long eventId = Long.parseLong(eventUri.getLastPathSegment());
            if (eventId > 0) {

                ContentValues reminderV = new ContentValues();
                reminderV.put(CalendarContract.Reminders.MINUTES, minutes);
                reminderV.put(CalendarContract.Reminders.EVENT_ID, eventId);
                reminderV.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALARM);
                Uri result = resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminderV);
                if (result != null) {
                    ToastUtil.showShort(mContext, "设置提醒成功");
                } else {
                    ToastUtil.showShort(mContext, "设置提醒失败");
                }
            } else {
                ToastUtil.showShort(mContext, "设置提醒失败");
            }
        } else {
            ToastUtil.showShort(mContext, "设置提醒失败");
        }
        // Cleared after each attempt so another permission result cannot insert the same event
        // again; the early return above leaves the params cached.
        mCacheInsertScheduleParams = null;
    }

    /**
     * Returns the _ID of the first calendar row, or -1 when the query yields no cursor or no rows.
     * The cursor is closed in the finally block on every path.
     */
    private static int checkCalendarAccount(Context context) {
        Cursor userCursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null,
                null, null, null);
        try {
            if (userCursor == null)
                return -1;
            int count = userCursor.getCount();

            if (count > 0) {
                userCursor.moveToFirst();
                return userCursor.getInt(userCursor.getColumnIndex(CalendarContract.Calendars._ID));
            } else {
                return -1;
            }
        } finally {
            if (userCursor != null) {
                userCursor.close();
            }
        }
    }

    /**
     * Stops any ongoing vibration, then vibrates for "time" milliseconds, 500 by default.
     */
    private void doVibrator(String params) {
        JSONObject params1 = getCallNativeJson(params);
        if (params1 != null) {
            try {
                long time = params1.optLong("time",500);
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    if (vibrator.hasVibrator()) {
                        vibrator.cancel();
                    }
                    vibrator.vibrate(time);
                }
            } catch (Exception e) {
                AnswerLogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * The interceptor is read at call time, so one registered later will not receive this message.
     * The work runs on the shared worker, which keeps messages in order.
     */
    private void doLog(String params) {
        final JSONObject params1 = getCallNativeJson(params);
        if (params1 != null) {
            try{
                final String text = params1.optString("text");
                final LogInterceptor logInterceptor =  AnswerSDK.getLogInterceptor();
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        // The name stays on the pooled thread, so download tasks that later run on
                        // that thread carry it too.
                        Thread.currentThread().setName("answerSDK-LOG-Thread");
                        try {
                            if (logInterceptor != null) {
                                logInterceptor.onLogMessage(text);
                            }
                        } catch (Exception e) {
                            AnswerLogUtils.e(e.getMessage());
                        }
                    }
                });

            }catch (Exception e){
                AnswerLogUtils.e(e.getMessage());
            }
        }
    }


    /**
     * Answers only once: the queued callback is removed before the reply, so a second call finds
     * nothing. The uri argument is not read, and the reply is always {"status":"1"}.
     */
    void onInstallFinish(Uri uri) {
        String cb = mCallbackQueue.get(METHOD_INSTALL_APK);
        if (TextUtils.isEmpty(cb)) {
            return;
        } else {
            mCallbackQueue.remove(METHOD_INSTALL_APK);
        }

        if (mWebView != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("status","1");
                mWebView.callJs(cb + "(" + obj.toString() + ")");
            } catch (Exception e) {
                AnswerLogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * Acts only for REQUEST_CODE while calendar params are cached, and inserts only when both
     * READ_CALENDAR and WRITE_CALENDAR are granted. The index check guards against a results array
     * shorter than the permissions array; a denied or missing entry leaves its flag false.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions,
                                            int[] grantResults) {
        if (mCacheInsertScheduleParams != null) {
            if (requestCode == REQUEST_CODE) {
                boolean isRead = false;
                boolean isWrite = false;
                for (int i = 0;i<permissions.length;i++) {
                    String perm = permissions[i];
                    if (TextUtils.equals(Manifest.permission.READ_CALENDAR, perm)) {
                        if (i < grantResults.length) {
                            isRead = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                        }
                    } else if (TextUtils.equals(Manifest.permission.WRITE_CALENDAR, perm)) {
                        if (i < grantResults.length) {
                            isWrite = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                        }
                    }
                }

                if (isRead) {
                    if (isWrite) {
                        insertSchedule(mCacheInsertScheduleParams);
                    }
                }
            }
        }
    }
}
