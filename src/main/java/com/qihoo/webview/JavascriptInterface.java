/*
 * Bridges calls from page JavaScript into native Android actions. H5CallNative parses a JSON
 * envelope and dispatches on its "method" field to a private handler. Each handler re-parses the
 * "params" text with getCallNativeJson and acts on it, and many answer by calling mWebView.callJs
 * with the page's callback name followed by "(" and a JSON argument and ")". mDownloadCache links
 * downloadApk to a later installApk, and mCallbackQueue keeps callback names for results that
 * arrive later, through onInstallFinish or through the login chain doLoginHuajiao, LoginResult,
 * TokenHttpClient and AccountCallback. A one-thread executor runs downloads and log forwarding in
 * the order they are submitted.
 */
package com.qihoo.webview;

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

import com.qihoo.answer.sdk.AnswerSDK;
import com.qihoo.answer.sdk.answer.TokenCallback;
import com.qihoo.answer.sdk.answer.TokenHttpClient;
import com.qihoo.answer.sdk.export.IInviteCodeReceiver;
import com.qihoo.answer.sdk.export.ILoginInterface;
import com.qihoo.answer.sdk.export.ILoginResultInterface;
import com.qihoo.answer.sdk.export.ILoginWithExtraInterface;
import com.qihoo.answer.sdk.export.IShareResultInterface;
import com.qihoo.answer.sdk.export.LogInterceptor;
import com.qihoo.answer.sdk.helper.FileDownloader;
import com.qihoo.answer.sdk.helper.IntentLauncher;
import com.qihoo.answer.sdk.helper.WebUtils;
import com.qihoo.answer.sdk.utils.AnswerLogUtils;
import com.qihoo.answer.sdk.utils.ApkUtils;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.answer.sdk.utils.CopyUtils;
import com.qihoo.answer.sdk.utils.ToastUtil;
import com.qihoo.answer.sdk.utils.net.NetUtils;
import com.qihoo.answer.sdk.utils.thread.ThreadUtils;
import com.qihoo.webview.jssharepref.JsSharedPrefs;

import java.io.File;
import java.io.IOException;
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

public class JavascriptInterface {

    /**
     * onRequestPermissionsResult compares against this code, so a permission result that carries
     * any other code is ignored.
     */
    static final int REQUEST_CODE = 1002;

    private static final String TAG = "JavascriptInterface";

    /**
     * H5CallNative's switch compares the envelope's "method" field with these names, and a name
     * missing from this list is dropped with no reply; METHOD_CHANGE_LIVE is also passed on as the
     * event name to mCallback.
     */
    private static final String METHOD_OPEN_PAGE = "openPage";
    private static final String METHOD_TOAST = "toast";
    private static final String METHOD_CLOSE = "close";
    private static final String METHOD_COPY = "copy";
    private static final String METHOD_GET_VALUE = "getValue";
    private static final String METHOD_SET_VALUE = "setValue";
    public static final String METHOD_CHANGE_LIVE = "changeLive";
    private static final String METHOD_SHARE = "share";
    private static final String METHOD_GET_CLIENT_INFO = "getClientInfo";
    private static final String METHOD_CHECK_INSTALL = "checkInstall";
    private static final String METHOD_OPEN_SCHEMA = "openSchema";
    private static final String METHOD_INSTALL_APK = "installApk";
    private static final String METHOD_DOWNLOAD_APK = "downloadApk";
    private static final String METHOD_CHECK_NETWORK = "checkNetworkType";
    private static final String METHOD_SEND_INVITE = "sendInviteCode";
    private static final String METHOD_HUAJIAO_LOGIN = "doLoginHuajiao";
    private static final String METHOD_CHECK_SUPPORT_LOGIN_TYPE = "checkSupportLoginType";
    private static final String METHOD_CHECK_SUPPORT_SHARE_TYPE = "checkSupportShareType";
    private static final String METHOD_SEND_STAY_CONTENT = "sendStayContent";
    private static final String METHOD_INSERT_SCHEDULE = "insertSchedule";
    private static final String METHOD_VIBRATOR = "vibrator";
    private static final String METHOD_LOG = "log";

    /**
     * Used to start activities, show toasts and read the package name; doClose finishes it only
     * when it is an Activity.
     */
    protected Context mContext;
    /**
     * Every reply to the page goes through this wrapper, and each reply checks for null, so with
     * no wrapper set, replies are dropped quietly; setWebView can swap it, and listeners that
     * answer later read whichever wrapper is current at that time.
     */
    private WebViewWrapper mWebView;
    protected WebViewCallback mCallback;
    /**
     * Shared by doDownloadApk and doLog, so downloads and log messages run one at a time in
     * submission order.
     */
    private ExecutorService executorService;
    public boolean interceptKeyDown = false;
    public boolean hasBackKeyDownListenner = false;
    /**
     * onRequestPermissionsResult acts only while this is non-null; insertSchedule sets it back to
     * null once a calendar was found and an insert was tried.
     */
    private JSONObject mCacheInsertScheduleParams;

    /**
     * Keys are url.hashCode() of a finished download and values are absolute file paths;
     * onComplete fills it and doInstallApk reads it, so two urls with the same hash overwrite each
     * other.
     */
    private Map<Integer, String> mDownloadCache = new HashMap<>();   //下载id与文件保存路径的映射关系
    /**
     * Holds the latest callback name per method name, so a second call of the same method replaces
     * the first callback; the "installApk" entry is removed when consumed, but the login entry is
     * only read.
     */
    private Map<String, String> mCallbackQueue = new HashMap<>();    //用来保存回调
    /**
     * One instance serves every login request, so it reports against the backUrl of the most
     * recent request.
     */
    private LoginResult mLoginResult;
    public AccountCallback mAccountCallback;

    public JavascriptInterface(Context context, WebViewWrapper webView) {
        this.mContext = context;
        this.mWebView = webView;
        // Core and maximum size are both 1 and the queue is unbounded, so a long download delays
        // every download and log message queued after it.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Lets the single thread end after 60 idle seconds instead of living as long as this
        // object.
        pool.allowCoreThreadTimeOut(true);
        this.executorService = pool;
        // Both helpers hold only weak references back to this object.
        this.mLoginResult = new LoginResult(this);
        this.mAccountCallback = new AccountCallback(this);
    }

    public void setWebView(WebViewWrapper webView) {
        mWebView = webView;
    }

    public void setWebViewCallback(WebViewCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Called from page JavaScript through the annotation. Expects an envelope such as
     * {"method":"toast","callback":"cb","params":"{\"text\":\"hi\"}"}; because optString returns a
     * nested object's JSON text, "params" may be given either as a string or as an object. An
     * empty argument, invalid JSON, an empty method or an unknown method ends the call with no
     * reply.
     */
    @android.webkit.JavascriptInterface
    public void H5CallNative(String param) {
        AnswerLogUtils.d("param:" + param);
        JSONObject jsonObj = null;

        if (!TextUtils.isEmpty(param)) {
            try {
                // A parse error is swallowed and leaves jsonObj null, which skips all dispatch.
                jsonObj = new JSONObject(param);
            } catch (Exception e) {
            }
            if (jsonObj != null) {
                //method字段用来确定js函数是哪个
                String method = jsonObj.optString("method");
                if (!TextUtils.isEmpty(method)) {
                    // optString returns "" for a missing key, so handlers receive empty strings,
                    // never null.
                    String callback = jsonObj.optString("callback");
                    //params字段是一个平的json串
                    String string = jsonObj.optString("params");
                    String extra = jsonObj.optString("extra");
                    switch (method) {
                        case METHOD_OPEN_PAGE:
                            doOpenPage(callback, string, extra);
                            break;
                        case METHOD_TOAST:
                            doToast(callback, string, extra);
                            break;
                        case METHOD_CLOSE:
                            doClose(callback, string, extra);
                            break;
                        case METHOD_COPY:
                            doCopy(callback, string, extra);
                            break;
                        case METHOD_GET_VALUE:
                            doGetValue(callback, string, extra);
                            break;
                        case METHOD_SET_VALUE:
                            doSetValue(callback, string, extra);
                            break;
                        case METHOD_GET_CLIENT_INFO:
                            doGetClientInfo(callback, string, extra);
                            break;
                        case METHOD_SHARE:
                            doShare(callback, string, extra);
                            break;
                        case METHOD_CHANGE_LIVE:
                            // Passes the method name rather than the page callback, because
                            // doChangeLive forwards it to mCallback as the event name.
                            doChangeLive(METHOD_CHANGE_LIVE, string);
                            break;
                        case METHOD_CHECK_INSTALL:
                            doCheckInstall(callback, string, extra);
                            break;
                        case METHOD_OPEN_SCHEMA:
                            doJumpSchema(string);
                            break;
                        case METHOD_INSTALL_APK:
                            // The method name is passed so the handler can store the callback in
                            // mCallbackQueue under that name for a later reply.
                            doInstallApk(method, string, callback);
                            break;
                        case METHOD_DOWNLOAD_APK:
                            doDownloadApk(string, callback);
                            break;
                        case METHOD_CHECK_NETWORK:
                            doCheckNetwork(callback);
                            break;
                        case METHOD_SEND_INVITE:
                            doSendInviteCode(string);
                            break;
                        case METHOD_HUAJIAO_LOGIN:
                            doLoginHuajiao(method, string, callback);
                            break;
                        case METHOD_CHECK_SUPPORT_LOGIN_TYPE:
                            doCheckSupportLoginType(callback);
                            break;
                        case METHOD_CHECK_SUPPORT_SHARE_TYPE:
                            doCheckSupportShareType(callback);
                            break;
                        case METHOD_SEND_STAY_CONTENT:
                            doSendStayContent(string);
                            break;
                        case METHOD_INSERT_SCHEDULE:
                            doInsertSchedule(string);
                            break;
                        case METHOD_VIBRATOR:
                            doVibrator(string);
                            break;
                        case METHOD_LOG:
                            doLog(string);
                            break;
                    }
                }
            }
        }
    }

    /**
     * No reply is sent. isLive defaults to whether liveUrl is non-empty, and an explicit "isLive"
     * overrides that default: {"url":"u","liveUrl":"l"} opens the live screen, adding
     * "isLive":false opens a plain web view instead, and {"url":"u","isLive":true} opens the live
     * screen with an empty liveUrl. An empty url does nothing.
     */
    private void doOpenPage(String callback, String param1, String param2) {
        JSONObject jsonObj = getCallNativeJson(param1);
        if (jsonObj != null) {
            String url = jsonObj.optString("url");
            String liveUrl = jsonObj.optString("liveUrl");
            boolean defaultIsLive = TextUtils.isEmpty(liveUrl) ? false : true; //如果liveUrl参数为空，isLive为false
            boolean isLive = jsonObj.optBoolean("isLive", defaultIsLive);
            if (!TextUtils.isEmpty(url)) {
                if (isLive) {
                    //打开直播
                    IntentLauncher.openLiveAnswer(mContext, url, liveUrl);
                } else {
                    //打开网页
                    IntentLauncher.openWebView(mContext, url, "");
                }
            }
        }
    }

    /**
     * No reply is sent, and empty or missing text shows nothing.
     */
    private void doToast(String callback, String param1, String param2) {
        JSONObject jsonObj = getCallNativeJson(param1);
        if (jsonObj != null) {
            String text = jsonObj.optString("text");
            if (!TextUtils.isEmpty(text)) {
                ToastUtil.showShort(mContext, text);
            }
        }
    }

    /**
     * Stay content set earlier through doSendStayContent takes priority: while it is non-empty,
     * the page gets the stay dialog instead of closing. A context that is not an Activity is left
     * open, and any exception is logged.
     */
    private void doClose(String callback, String param1, String param2) {
        try {
            //还有滞留内容，显示滞留对话框
            if (mWebView != null && !TextUtils.isEmpty(mWebView.getCurrentStayContent())) {
                // Bridge calls arrive on the JavaBridge thread; the dialog must be shown on the UI thread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.showStayDialog();
                    }
                });
            } else {
                if (this.mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }
        } catch (Exception e) {
            AnswerLogUtils.e(e.getMessage());
        }
    }

    /**
     * Replies with host details such as
     * cb({"m2":...,"version_sdk":...,"ch_host":...,"apkid":"<package>","version_host":"<code>"});
     * version_host is converted to a string first. If a put throws, the partly filled object is
     * still sent, and an empty callback sends nothing.
     */
    private void doGetClientInfo(String callback, String param1, String param2) {
        if (TextUtils.isEmpty(callback)) return;
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("m2", AnswerSDK.getHostM2());
            jsonObj.put("version_sdk", AnswerSDK.ANSWER_SDK_VERSION_CODE);
            jsonObj.put("ch_host", AnswerSDK.getHostCh());
            jsonObj.put("apkid", mContext.getPackageName());
            jsonObj.put("version_host",
                    String.valueOf(ApkUtils.getPackageVersionCode(mContext, mContext.getPackageName())));
        } catch (Exception e) {
        }
        if (mWebView != null) {
            mWebView.callJs(callback + "(" + jsonObj.toString() + ")");
        }
    }

    /**
     * Reads one stored value and replies with it under its own key: params {"key":"a"} with "1"
     * stored gives cb({"a":"1"}), and with nothing stored gives cb({"a":""}). An empty callback or
     * key sends nothing.
     */
    private void doGetValue(String callback, String param1, String param2) {
        if (TextUtils.isEmpty(callback)) return;
        JSONObject jsonObj = getCallNativeJson(param1);
        if (jsonObj != null) {
            String key = jsonObj.optString("key");
            if (TextUtils.isEmpty(key)) return;
            JSONObject resultObj = new JSONObject();
            try {
                resultObj.put(key, JsSharedPrefs.loadValue(key, ""));
            } catch (Exception e) {
            }
            if (mWebView != null) {
                mWebView.callJs(callback + "(" + resultObj.toString() + ")");
            }
        }
    }

    /**
     * Stores every top-level key as a string through optString, so numbers are stored in their
     * text form and nested objects as their JSON text; no reply is sent.
     */
    private void doSetValue(String callback, String param1, String param2) {
        JSONObject jsonObj = getCallNativeJson(param1);
        if (jsonObj != null) {
            Iterator<String> iterator = jsonObj.keys();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (!TextUtils.isEmpty(key)) {
                        String value = jsonObj.optString(key);
                        JsSharedPrefs.saveValue(key, value);
                    }
                }
            }
        }
    }

    /**
     * Copies non-empty text to the clipboard through CopyUtils; no reply is sent.
     */
    private void doCopy(String callback, String param1, String param2) {
        JSONObject jsonObj = getCallNativeJson(param1);
        if (jsonObj != null) {
            String text = jsonObj.optString("text");
            if (!TextUtils.isEmpty(text)) {
                CopyUtils.doCopy(mContext, text, null);
            }
        }
    }

    /**
     * Replies 0 on success and -1 on failure; it also replies -1 at once when the host has
     * registered no share interface. The callback is not checked for being empty here.
     */
    private void doShare(final String callback, String param1, String param2) {
        JSONObject jsonObj = getCallNativeJson(param1);
        if (jsonObj != null) {
            if (AnswerSDK.getShareInterface() != null) {
                Bundle bundle = new Bundle();
                // Every param value is copied into the Bundle as a string, so the share handler
                // receives all page-supplied keys unchanged.
                Iterator<String> iterator = jsonObj.keys();
                if (iterator != null) {
                    try {
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = jsonObj.optString(key);
                            bundle.putString(key, value);
                        }
                    } catch (Exception e) {
                        AnswerLogUtils.d(e.getMessage());
                    }
                }
                // The host may report later; the reply then goes to whatever mWebView holds at
                // that moment.
                AnswerSDK.getShareInterface().doShare(mContext, bundle, new IShareResultInterface() {
                    @Override
                    public void onShareResult(boolean success) {
                        if (mWebView != null) {
                            if (success) {
                                mWebView.callJs(callback + "(0)");
                            } else {
                                mWebView.callJs(callback + "(-1)");
                            }
                        }
                    }
                });
            } else {
                if (mWebView != null) {
                    mWebView.callJs(callback + "(-1)");
                }
            }
        }
    }

    /**
     * Reads the lowercase key "liveurl", unlike doOpenPage's "liveUrl". It sends no reply and only
     * forwards when mCallback is set and the url is non-empty.
     */
    private void doChangeLive(String event, String param) {
        JSONObject jsonObj = getCallNativeJson(param);
        if (jsonObj != null) {
            String liveUrl = jsonObj.optString("liveurl");
            if (mCallback != null && !TextUtils.isEmpty(liveUrl)) {
                mCallback.invoke(event, liveUrl, null, null);
            }
        }
    }

    /**
     * 解析js调native的json中params字段的json内容，失败返回null
     *
     * @param param 调用native的json串中params字段json内容
     */
    private JSONObject getCallNativeJson(String param) {
        JSONObject result = null;
        if (!TextUtils.isEmpty(param)) {
            try {
                // Parses one level only; handlers read plain fields from the result, and an empty
                // param returns null without logging.
                result = new JSONObject(param);
            } catch (Exception e) {
                AnswerLogUtils.e(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Replies cb({"status":"1"}) when the package is installed and cb({"status":"0"}) otherwise.
     * An empty callback, unparsable params or an empty packageName sends no reply at all.
     */
    private void doCheckInstall(String callback, String param1, String param2) {
        if (TextUtils.isEmpty(callback)) return;
        JSONObject jsonObj = getCallNativeJson(param1);
        if (TextUtils.isEmpty(callback) || jsonObj == null) return;
        //调用native的json中params字段的json内容
        String packageName = jsonObj.optString("packageName");
        if (TextUtils.isEmpty(packageName)) return;
        JSONObject obj = new JSONObject();
        try {
            boolean isInstalled = ApkUtils.isApkInstalled(mContext, packageName);
            String status = isInstalled ? "1" : "0";
            obj.put("status", status);
        } catch (Exception e) {
        }
        if (mWebView != null) {
            mWebView.callJs(callback + "(" + obj.toString() + ")");
        }
    }

    /**
     * Starts an ACTION_VIEW intent for any non-empty "uri"; a failure such as no activity handling
     * it is caught and logged, and no reply is sent.
     */
    private void doJumpSchema(String param) {
        JSONObject jsonObj = getCallNativeJson(param);
        if (jsonObj != null) {
            String uriString = jsonObj.optString("uri");
            if (!TextUtils.isEmpty(uriString)) {
                try {
                    Uri uri = Uri.parse(uriString);
                    if (uri != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    AnswerLogUtils.e(e.getMessage());
                }
            }
        }
    }

    /**
     * Pairs with doDownloadApk: after a reply like cb({"status":"1","id":12345}), the page calls
     * installApk with {"id":12345} or {"id":"12345"}, since optString turns either into the text
     * "12345". If the text is not a number, the lookup uses 0. The reply comes only later, through
     * onInstallFinish.
     */
    private void doInstallApk(String methodName, String param, String callback) {
        JSONObject jsonObj = getCallNativeJson(param);
        if (jsonObj != null) {
            String idStr = jsonObj.optString("id");
            int id = 0;
            try {
                id = Integer.parseInt(idStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String filepath = mDownloadCache.get(id);
            if (!TextUtils.isEmpty(filepath) && !TextUtils.isEmpty(filepath)) {
                if (Build.VERSION.SDK_INT > 23) {
                    try {
                        File file = new File(filepath);

                        // The authority must match a FileProvider declared for the package,
                        // otherwise getUriForFile throws and the error is only logged.
                        String authority = AppContextHolder.getContext().getPackageName() + ".answer.sdk.fileprovider";
                        Uri content_uri = FileProvider.getUriForFile(mContext, authority, file);

                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  // 给目标应用一个临时授权
                        installIntent.setDataAndType(content_uri, "application/vnd.android.package-archive");

                        mContext.startActivity(installIntent);
                    } catch (Exception e) {
                        AnswerLogUtils.d(e.getMessage());
                    }

                } else {
                    // Below API 24 the plain file uri is handed to the installer.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile(new File(filepath)), "application/vnd.android.package-archive");
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        AnswerLogUtils.d(e.getMessage());
                    }
                }
            }
            // The callback is stored even when no path was found and nothing was launched.
            mCallbackQueue.put(methodName, callback);
        }
    }

    /**
     * Replies cb({"type":"1"}) on WiFi, cb({"type":"2"}) on another connected network and
     * cb({"type":"-1"}) with no connection; an empty callback sends nothing.
     */
    private void doCheckNetwork(String callback) {
        if (TextUtils.isEmpty(callback)) return;
        JSONObject jsonObj = new JSONObject();
        try {
            if (NetUtils.isNetworkConnected(true)) {
                if (NetUtils.isWiFI(true)) {
                    jsonObj.put("type", "1");
                } else {
                    jsonObj.put("type", "2");
                }
            } else {
                jsonObj.put("type", "-1");
            }
        } catch (Exception e) {
        }
        if (mWebView != null) {
            mWebView.callJs(callback + "(" + jsonObj.toString() + ")");
        }
    }

    private void doDownloadApk(String param, final String callback) {
        JSONObject jsonObj = getCallNativeJson(param);
        if (jsonObj != null) {
            final String url = jsonObj.optString("url");
            File parentFilePath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
            if (!parentFilePath.exists()) {
                parentFilePath.mkdirs();
            }
            // Default name, kept if Uri parsing throws.
            String filename = url.hashCode() + "";
            try {
                Uri uri = Uri.parse(url);
                filename = uri.getLastPathSegment();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Canonical paths are compared, so a last segment that would land outside the
            // directory, or on the directory itself, is replaced by the hash name.
            if (!isInsideDirectory(parentFilePath, new File(parentFilePath, String.valueOf(filename)))) {
                filename = url.hashCode() + "";
            }
            final String filepath = parentFilePath.getAbsolutePath().concat("/").concat(filename);
            try {
                File file = new File(filepath);
                // An older file with the same name is removed so the new download does not mix
                // with it.
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                AnswerLogUtils.d(e.getMessage());
            }

            // A single result object is shared by the listener callbacks.
            final JSONObject result = new JSONObject();
            FileDownloader fileDownloader = new FileDownloader(
                    url,
                    filepath,
                    new FileDownloader.DownloadListener2() {
                        @Override
                        public void onProgress() {
                        }

                        @Override
                        public void onComplete() {
                            // Downloading the same url again gives the same id and replaces the
                            // stored path.
                            int id = url.hashCode();
                            mDownloadCache.put(id, filepath);
                            try {
                                result.put("status", "1");
                                result.put("id", id);
                            } catch (Exception e1) {
                            }
                            if (mWebView != null) {
                                mWebView.callJs(callback + "(" + result.toString() + ")");
                            }
                        }

                        @Override
                        public void onError() {
                            try {
                                result.put("status", "0");
                                // On error the id is an empty string, and nothing is added to
                                // mDownloadCache.
                                result.put("id", "");
                            } catch (Exception e1) {
                            }
                            if (mWebView != null) {
                                mWebView.callJs(callback + "(" + result.toString() + ")");
                            }
                        }
                    });

            // Runs on the single-thread executor, so it waits behind any earlier download or log
            // task.
            executorService.submit(fileDownloader);
        }
    }

    /**
     * Returns true only for a path strictly below dir: /s/Download/a.apk passes, while /s/Download
     * itself and /s/DownloadX/a.apk fail because a separator must follow the directory path. An
     * IOException also returns false.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Forwards id and code, each "" when missing, to the host's receiver if one is registered; no
     * reply is sent and errors are only printed.
     */
    private void doSendInviteCode(String param) {
        JSONObject jsonObj = getCallNativeJson(param);
        if (jsonObj != null) {
            final String code = jsonObj.optString("code");
            final String id = jsonObj.optString("id");
            try {
                IInviteCodeReceiver inviteCodeReceiver = AnswerSDK.getInviteCodeReceiver();
                if (inviteCodeReceiver != null) {
                    inviteCodeReceiver.onInviteCodeReceive(mContext, id, code);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The callback is stored first so AccountCallback can answer it after the token request. When
     * the host offers the extra interface, all params go along as a Bundle; otherwise the plain
     * interface gets no params. With neither, nothing happens and the callback stays queued.
     */
    private void doLoginHuajiao(String methodName, String param, String callback) {
        JSONObject jsonObj = getCallNativeJson(param);
        if (jsonObj != null) {
            try {
                mCallbackQueue.put(methodName, callback);
                String backUrl = jsonObj.optString("backurl");
                ILoginWithExtraInterface loginWithExtraInterface = AnswerSDK.getLoginWithExtraInterface();
                if (loginWithExtraInterface != null) {
                    Bundle bundle = new Bundle();
                    Iterator<String> iterator = jsonObj.keys();
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            bundle.putString(key, jsonObj.optString(key));
                        }
                    }
                    if (mLoginResult != null) {
                        // backUrl goes on the shared LoginResult before login starts, because the
                        // result handler reads it only when the host answers.
                        mLoginResult.setBackUrl(backUrl);
                    }
                    loginWithExtraInterface.doLogin(mContext, bundle, mLoginResult);
                } else {
                    ILoginInterface loginInterface = AnswerSDK.getLoginInterface();
                    if (loginInterface != null) {
                        if (mLoginResult != null) {
                            mLoginResult.setBackUrl(backUrl);
                        }
                        loginInterface.doLogin(mContext, mLoginResult);
                    }
                }

            } catch (Exception e) {
                AnswerLogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * Replies cb({"errno":0,"list":[...]}) with the host's login types, or an empty list when it
     * gives none; an empty callback sends nothing.
     */
    private void doCheckSupportLoginType(String callback) {
        if (TextUtils.isEmpty(callback)) return;
        List<String> loginTypeList = null;
        if (AnswerSDK.getSupportLoginType() != null) {
            loginTypeList = AnswerSDK.getSupportLoginType();
        }

        try {
            JSONObject result = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            if (loginTypeList != null) {
                for (String loginType : loginTypeList) {
                    jsonArray.put(loginType);
                }
            }
            result.put("errno", 0);
            result.put("list", jsonArray);
            if (mWebView != null) {
                mWebView.callJs(callback + "(" + result.toString() + ")");
            }
        } catch (Exception e) {
            AnswerLogUtils.e(e.getMessage());
        }
    }

    /**
     * Same shape as doCheckSupportLoginType, filled from the host's share types.
     */
    private void doCheckSupportShareType(String callback) {
        if (TextUtils.isEmpty(callback)) return;
        List<String> shareTypeList = null;
        if (AnswerSDK.getSupportShareType() != null) {
            shareTypeList = AnswerSDK.getSupportShareType();
        }

        try {
            JSONObject result = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            if (shareTypeList != null) {
                for (String shareType : shareTypeList) {
                    jsonArray.put(shareType);
                }
            }
            result.put("errno", 0);
            result.put("list", jsonArray);
            if (mWebView != null) {
                mWebView.callJs(callback + "(" + result.toString() + ")");
            }
        } catch (Exception e) {
            AnswerLogUtils.e(e.getMessage());
        }
    }

    /**
     * Sets the content that doClose checks; a missing "content" reads as "", which clears it, so
     * the next close finishes the page directly.
     */
    private void doSendStayContent(String param) {
        JSONObject jsonObj = getCallNativeJson(param);
        if (jsonObj != null) {
            try {
                String content = jsonObj.optString("content");
                if (mWebView != null) {
                    mWebView.setCurrentStayContent(content);
                }
            } catch (Exception e) {
                AnswerLogUtils.e(e.getMessage());
            }
        }
    }

    private void doInsertSchedule(String param) {
        ToastUtil.showShort(mContext, "保存日历失败");
    }

    /**
     * Writes an event into the first calendar and then a reminder for it, showing a toast for each
     * outcome. Missing times read as 0, the title falls back to the description, and minutes
     * defaults to 5. When no calendar exists, the cached params stay set.
     */
    private void insertSchedule(JSONObject jsonObj) {
        int calId = checkCalendarAccount(mContext);
        if (calId < 0) {
            ToastUtil.showShort(mContext, "设置提醒失败");
        } else {
            TimeZone timeZone = TimeZone.getDefault();
            String title = jsonObj.optString("title");
            String description = jsonObj.optString("description");
            long endTime = jsonObj.optLong("endTime");
            long startTime = jsonObj.optLong("startTime");
            int minutes = jsonObj.optInt("minutes", 5);

            ContentResolver cr = mContext.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, startTime);
            values.put(CalendarContract.Events.DTEND, endTime);
            values.put(CalendarContract.Events.TITLE, TextUtils.isEmpty(title) ? description : title);
            values.put(CalendarContract.Events.DESCRIPTION, description);
            values.put(CalendarContract.Events.CALENDAR_ID, calId);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());

            // The returned uri ends with the new event's id, which links the reminder row to the
            // event.
            Uri resultUri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            if (resultUri != null) {
                long eventId = Long.parseLong(resultUri.getLastPathSegment());
                // Only a positive event id goes on to the reminder insert; otherwise the failure
                // toast is shown.
                if (eventId > 0) {
                    ContentValues intentValues = new ContentValues();
                    intentValues.put(CalendarContract.Reminders.MINUTES, minutes);
                    intentValues.put(CalendarContract.Reminders.EVENT_ID, eventId);
                    intentValues.put(CalendarContract.Reminders.METHOD, 4);
                    resultUri = cr.insert(CalendarContract.Reminders.CONTENT_URI, intentValues);
                    if (resultUri != null) {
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
            mCacheInsertScheduleParams = null;
        }
    }

    /**
     * Returns the _ID of the first row of the calendars query, or -1 when the query returns null
     * or no rows; the cursor is closed on every path that opened one.
     */
    private static int checkCalendarAccount(Context context) {
        Cursor c = null;
        c = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);
        if (c == null) {
            if (c != null) {
                c.close();
            }
            return -1;
        }
        try {
            int cnt = c.getCount();
            if (cnt > 0) {
                c.moveToFirst();
                int cal_id = c.getInt(c.getColumnIndex(CalendarContract.Calendars._ID));
                return cal_id;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }

    /**
     * "time" is in milliseconds and defaults to 500; a running vibration is cancelled before the
     * new one starts, and no reply is sent.
     */
    private void doVibrator(String param) {
        JSONObject jsonObj = getCallNativeJson(param);
        if (jsonObj != null) {
            try {
                long time = jsonObj.optLong("time", 500);
                Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                if (vib != null) {
                    if (vib.hasVibrator()) {
                        vib.cancel();
                    }
                    vib.vibrate(time);
                }
            } catch (Exception e) {
                AnswerLogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * The interceptor is read when the task is submitted, so one registered later misses messages
     * already queued. The message is then delivered on the executor thread after any queued
     * download.
     */
    private void doLog(String param) {
        JSONObject jsonObj = getCallNativeJson(param);
        if (jsonObj != null) {
            try {
                final String text = jsonObj.optString("text");
                final LogInterceptor logInterceptor = AnswerSDK.getLogInterceptor();
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        // The pool reuses one thread, so this name stays on it for later download
                        // tasks too.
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
            } catch (Exception e) {
                AnswerLogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * Consumes the stored installApk callback once and replies cb({"status":"1"}); the uri
     * argument is not read. Without an earlier installApk call, or after one reply, it does
     * nothing.
     */
    void onInstallFinish(Uri uri) {
        String callback = mCallbackQueue.get("installApk");
        if (!TextUtils.isEmpty(callback)) {
            mCallbackQueue.remove("installApk");
            if (mWebView != null) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("status", "1");
                    mWebView.callJs(callback + "(" + obj.toString() + ")");
                } catch (Exception e) {
                    AnswerLogUtils.e(e.getMessage());
                }
            }
        }
    }

    /**
     * Inserts the cached schedule only when both READ_CALENDAR and WRITE_CALENDAR are granted in
     * this same result. Permissions are matched by name, and the index is checked against result's
     * length. With [READ, WRITE] and results [GRANTED, DENIED], permission2 stays 0, so nothing is
     * inserted and the params stay cached.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] result) {
        if (mCacheInsertScheduleParams != null && requestCode == REQUEST_CODE) {
            int permission1 = 0;
            int permission2 = 0;

            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (TextUtils.equals(Manifest.permission.READ_CALENDAR, permission)) {
                    if (i < result.length) {
                        permission1 = result[i] == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                    }
                } else if (TextUtils.equals(Manifest.permission.WRITE_CALENDAR, permission) && i < result.length) {
                    permission2 = result[i] == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                }
            }
            if (permission1 != 0 && permission2 != 0) {
                insertSchedule(mCacheInsertScheduleParams);
            }
        }
    }

    /**
     * Receives the token request's outcome and answers the page's login callback with errno 0 once
     * cookies are saved, or 1 on any failure. The weak reference lets this interface be released
     * while a request is running, and then no answer is sent. Only the outer class can construct
     * it.
     */
    public static class AccountCallback implements TokenCallback {

        private WeakReference<JavascriptInterface> jsInterfaceRef;

        private AccountCallback(JavascriptInterface jsInterface) {
            this.jsInterfaceRef = new WeakReference<>(jsInterface);
        }

        @Override
        public void onSuccess(String cookie, String qihooUserId) {
            AnswerLogUtils.d("bind onSuccess,userid:" + qihooUserId);
            if (jsInterfaceRef.get() != null) {
                Context context = jsInterfaceRef.get().mContext;
                // Without a context the cookies cannot be stored, so the page is told the login
                // failed.
                if (context == null) {
                    notifyErrno(1);
                } else {
                    try {
                        WebUtils.setLoginCookies(context, cookie, qihooUserId);
                        AnswerLogUtils.d("save cookie success");
                        notifyErrno(0);
                    } catch (Exception e) {
                        AnswerLogUtils.e(e.getMessage());
                        notifyErrno(1);
                    }
                }
            }
        }

        @Override
        public void onError(String errMsg) {
            AnswerLogUtils.d("bind onFail :" + errMsg);
            if (jsInterfaceRef.get() != null) {
                notifyErrno(1);
            }
        }

        /**
         * Reads the login callback without removing it, so each later result answers the same
         * callback, for example cb({"errno":0}).
         */
        private void notifyErrno(int errno) {
            if (jsInterfaceRef.get() != null) {
                JavascriptInterface jsInterface = jsInterfaceRef.get();
                if (jsInterface != null) {
                    if (jsInterface.mCallbackQueue != null) {
                        String callbackFun =
                                jsInterface.mCallbackQueue.get(METHOD_HUAJIAO_LOGIN);
                        WebViewWrapper webViewWrapper = jsInterface.mWebView;
                        if (!TextUtils.isEmpty(callbackFun)) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("errno", errno);
                                if (webViewWrapper != null) {
                                    webViewWrapper.callJs(callbackFun + "(" + json.toString() + ")");
                                }
                            } catch (Exception e) {
                                AnswerLogUtils.e(e.getMessage());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives the host's login outcome in one of two forms. Each form builds a bind url that
     * points back at backUrl, or at the page's current url when backUrl is empty, and passes it to
     * handleLoginResult.
     */
    private static class LoginResult extends ILoginResultInterface {

        private WeakReference<JavascriptInterface> owner;
        private String backUrl;

        public LoginResult(JavascriptInterface javascriptInterface) {
            owner = new WeakReference<JavascriptInterface>(javascriptInterface);
        }

        public void setBackUrl(String backUrl) {
            this.backUrl = backUrl;
        }

        /**
         * Builds the bind url from the separate account fields returned by the host.
         */
        @Override
        public void onResult(boolean isSuccess, String qid, String useName, String avatar, String extra1, String extra2) {
            if (owner.get() != null) {
                AnswerLogUtils.d("360 onResult call,qid=" + qid);
                WebViewWrapper webViewWrapper = owner.get().mWebView;
                if (webViewWrapper != null) {
                    String currentBackUrl = backUrl;
                    String jumpUrl = TextUtils.isEmpty(currentBackUrl) ? webViewWrapper.getUrl() : currentBackUrl;
                    String bindUrl = WebUtils.buildBindUrl(jumpUrl, qid, useName, avatar, extra1, extra2);
                    handleLoginResult(isSuccess, bindUrl);
                }
            }
        }

        /**
         * Adds the encoded "jumpurl" entry to the host's own map before building the url from it.
         */
        @Override
        public void onResult(boolean isSuccess, Map<String, String> params) {
            if (owner.get() != null) {
                AnswerLogUtils.d("not 360 onResult call:" + params.toString());
                WebViewWrapper webViewWrapper = owner.get().mWebView;
                if (webViewWrapper != null) {
                    String currentBackUrl = backUrl;
                    String jumpUrl = TextUtils.isEmpty(currentBackUrl) ? webViewWrapper.getUrl() : currentBackUrl;
                    params.put("jumpurl", AnswerSDK.safeEncode(jumpUrl));
                    String bindUrl = WebUtils.buildBindUrlWithParams(params);
                    handleLoginResult(isSuccess, bindUrl);
                }
            }
        }

        /**
         * Copies the web view's user agent into TokenHttpClient before the request so the token
         * call sends the same agent. On success with a non-empty bind url, it requests a token
         * with the "fmt" query param set to "json" and sets the history-clear flag. On failure it
         * only logs, so no page callback is answered on that path.
         */
        private void handleLoginResult(boolean isSuccess, String bindUrl) {
            if (owner.get() != null) {
                WebViewWrapper webViewWrapper = owner.get().mWebView;
                if (webViewWrapper != null) {
                    TokenHttpClient.userAgent = webViewWrapper.getUserAgent();
                    if (isSuccess && !TextUtils.isEmpty(bindUrl)) {
                        AnswerLogUtils.d("login success");
                        if (!TextUtils.isEmpty(bindUrl)) {
                            TokenHttpClient.requestToken(WebUtils.replaceQueryParam(bindUrl, "fmt", "json"),
                                    owner.get().mAccountCallback);
                        }
                        webViewWrapper.setClearHistoryFlag(true);
                    } else {
                        AnswerLogUtils.d("login fail, load origin url");
                    }
                }
            }
        }
    }

}
