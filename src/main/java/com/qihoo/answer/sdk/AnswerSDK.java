/*
 * Static entry point of the answer SDK. initSdk records host settings, sets the app context, turns
 * on logging, starts the player SDK and reads total memory in the background. The host registers
 * login, share, invite-code and log hooks through setters, and other code reads them back through
 * getters; all are null until set. The open methods start WebViewActivity with a page URL and
 * report whether the start succeeded. The encode and decode helpers return their input when
 * conversion throws.
 */
package com.qihoo.answer.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.answer.sdk.export.IInviteCodeReceiver;
import com.qihoo.answer.sdk.export.ILoginInterface;
import com.qihoo.answer.sdk.export.ILoginWithExtraInterface;
import com.qihoo.answer.sdk.export.IShareInterface;
import com.qihoo.answer.sdk.export.LogInterceptor;
import com.qihoo.answer.sdk.helper.WebUtils;
import com.qihoo.answer.sdk.lightsky.webview.WebViewActivity;
import com.qihoo.answer.sdk.utils.AnswerLogUtils;
import com.qihoo.answer.sdk.utils.ApkUtils;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.answer.sdk.utils.DeviceUtils;
import com.qihoo.answer.sdk.utils.thread.BackgroundPoolExecutors;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

public class AnswerSDK {
    public static final String DEFAULT_DATI_URL = "https://dati.huajiao.com/million";
    /**
     * Evaluates to the string "10007".
     */
    public static final String ANSWER_SDK_VERSION_CODE = String.valueOf(10007);
    public static final String KEY_IS_DEBUG = "debug";
    @Deprecated
    public static final String KEY_M2 = "m2";
    public static final String KEY_CH = "ch";
    public static final String KEY_BIND_URL = "bind_url";
    public static final String HUAJIAO_HOST = "dati.huajiao.com";
    public final static String HUAJIAO_BIND_ACCOUNT = "https://" + HUAJIAO_HOST + "/user/active";
    public final static String HUAJIAO_BIND_ERROR_10001 = "10001";
    public final static String HUAJIAO_BIND_ERROR_10002 = "10002";

    /**
     * Host hooks and settings kept for the life of the process. Each setter replaces the previous
     * value and stores the given reference, lists included.
     */
    private static IShareInterface sShareInterface;
    private static ILoginInterface sLoginInterface;
    private static IInviteCodeReceiver sInviteCodeReceiver;
    private static List<String> sSupportLoginType;
    private static List<String> sSupportShareType;
    private static LogInterceptor sLogIntercptor;
    private static String sM2;
    private static String sCh;
    private static String sBindUrl;
    private static boolean sIsDebug;
    /**
     * Filled by a background task started in initSdk, so it reads null until that task finishes.
     */
    private static String sMemTotal;
    private static ILoginWithExtraInterface sLoginWithExtraInterface;

    /**
     * With a null bundle, the debug flag, channel and bind URL keep their earlier values, which
     * are false or null on the first call. The device id is always read from DeviceUtils. Order
     * matters: initContext must come before initPlayer, which does nothing while AppContextHolder
     * has no context, and initLogUtils sets the log mode before the player logs.
     */
    public static void initSdk(Context context, Bundle bundle) {
        if (bundle != null) {
            sIsDebug = bundle.getBoolean(KEY_IS_DEBUG);
            sCh = bundle.getString(KEY_CH);
            sBindUrl = bundle.getString(KEY_BIND_URL);
        }

        sM2 = DeviceUtils.getIMEI2(context.getApplicationContext());

        initContext(context);
        initLogUtils(sIsDebug);
        initPlayer();

        initMemTotal();
    }

    //异步获取总内存
    private static void initMemTotal() {
        // Posted to the shared background executor so that the memory read does not block initSdk.
        BackgroundPoolExecutors.getGlobalExecutor().post(new Runnable() {
            @Override
            public void run() {
                sMemTotal = DeviceUtils.getMemory();
            }
        });
    }

    private static void initContext(Context context) {
        AppContextHolder.setContext(context.getApplicationContext());
    }

    private static void initPlayer() {
        AnswerLogUtils.d("initPlayer start ");
        if (AppContextHolder.getContext() != null) {
            // The player is keyed to the app's version code and to the device id from getUserId.
            QHVCSdkConfig.Builder configBuilder = new QHVCSdkConfig.Builder(AppContextHolder.getContext()).setBusinessId("YOUR_BUSINESS_ID")
                    .setAppVersion(getVersion())
                    .setUserId(getUserId());
            QHVCSdk.getInstance().init(configBuilder.build());
        }
    }

    private static void initLogUtils(boolean isDebug) {
        AnswerLogUtils.init(isDebug);
        AnswerLogUtils.d("initLogUtils " + isDebug);
    }

    /**
     * Returns the package version code as a decimal string, or null when no context is set; for
     * version code 42 it returns "42".
     */
    private static String getVersion() {
        AnswerLogUtils.d("getVersion " + AppContextHolder.getContext());
        String version = null;
        if (AppContextHolder.getContext() != null) {
            version = String.valueOf(ApkUtils.getPackageVersionCode(AppContextHolder.getContext(), AppContextHolder.getContext().getPackageName()));
            AnswerLogUtils.d("getVersion version is " + version);
        }
        return version;
    }

    /** 播放器 userId */
    private static String getUserId() {
        AnswerLogUtils.d("getUserId " + AppContextHolder.getContext());
        String userId = null;
        if (!TextUtils.isEmpty(sM2)) {
            userId = sM2;
        } else if (AppContextHolder.getContext() != null) {
            userId = DeviceUtils.getIMEI2(AppContextHolder.getContext());
            AnswerLogUtils.d("getVersion userId is " + userId);
        }
        return userId;
    }

    public static void setShareInterface(IShareInterface shareInterface) {
        sShareInterface = shareInterface;
    }

    public static IShareInterface getShareInterface() {
        return sShareInterface;
    }

    @Deprecated
    public static void setLoginInterface(ILoginInterface loginInterface) {
        sLoginInterface = loginInterface;
    }

    @Deprecated
    public static ILoginInterface getLoginInterface() {
        return sLoginInterface;
    }

    public static void setLoginWithExtraInterface(ILoginWithExtraInterface loginWithExtraInterface) {
        sLoginWithExtraInterface = loginWithExtraInterface;
    }

    public static ILoginWithExtraInterface getLoginWithExtraInterface() {
        return sLoginWithExtraInterface;
    }

    public static IInviteCodeReceiver getInviteCodeReceiver() {
        return sInviteCodeReceiver;
    }

    public static void setInviteCodeReceiver(IInviteCodeReceiver loginCompletionReceiver) {
        AnswerSDK.sInviteCodeReceiver = loginCompletionReceiver;
    }

    public static List<String> getSupportLoginType() {
        return sSupportLoginType;
    }

    public static void setSupportLoginType(List<String> types) {
        sSupportLoginType = types;
    }

    public static void setSupportShareType(List<String> types) {
        sSupportShareType = types;
    }

    public static List<String> getSupportShareType() {
        return sSupportShareType;
    }

    public static void setLogInterceptor(LogInterceptor logInterceptor) {
        AnswerSDK.sLogIntercptor = logInterceptor;
    }

    public static LogInterceptor getLogInterceptor() {
        return AnswerSDK.sLogIntercptor;
    }

    @Deprecated
    public static String getHostM2() {
        return sM2;
    }

    public static String getHostCh() {
        return sCh;
    }
    
    public static String getMemTotal() {
        return sMemTotal;
    }
    
    public static String getBindUrl() {
        return sBindUrl;
    }
    
    /**
     * Returns false when the context is null, the built bind URL is empty, or startActivity
     * throws; any such exception is swallowed. Extras from extraBundle are added after "url", so a
     * "url" key in that bundle replaces the bind URL.
     */
    public static boolean openAnswerWithLoginInfo(Context context, String avatarUrl, String nickName, String qid,
            String userType, String token, String clientType, Bundle extraBundle) {
        boolean result = false;
        if (context != null) {
            String bindUrl = WebUtils.buildBindUrl(avatarUrl, nickName, qid, userType, token, clientType);
            if (!TextUtils.isEmpty(bindUrl)) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", bindUrl);
                // NEW_TASK allows starting from a non-Activity context. SINGLE_TOP reuses a
                // WebViewActivity already on top, which then receives the intent through
                // onNewIntent instead of as a new instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (extraBundle != null) {
                    intent.putExtras(extraBundle);
                }
                try {
                    context.startActivity(intent);
                    result = true;
                } catch (Exception e) {
                }
            }
        }
        return result;
    }
    
    @Deprecated
    public static void logoutHuajiaoAccount(Context context, String finalUrl) {
        WebUtils.clearCookies(context);
    }
    
    public static void logoutHuajiaoAccount(Context context) {
        WebUtils.clearCookies(context);
    }

    /**
     * Same launch rules as openAnswerWithLoginInfo, but the URL comes from getDatiUrl, so a null
     * or empty URL argument opens the default page with the common parameters appended.
     */
    public static boolean openAnswer(Context context, String huajiao_url, Bundle extraBundle) {
        boolean result = false;
        if (context != null) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", getDatiUrl(huajiao_url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (extraBundle != null) {
                intent.putExtras(extraBundle);
            }
            try {
                context.startActivity(intent);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }
    
    /**
     * Opens the given URL unchanged, with no common parameters and no extra bundle; a null context
     * or a failed start returns false.
     */
    public static boolean openAnswerBind(Context context, String huajiao_url) {
        boolean result = false;
        if (context != null) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", huajiao_url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            try {
                context.startActivity(intent);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Falls back to DEFAULT_DATI_URL when baseUrl is null or empty, then passes the chosen URL
     * through WebUtils.appendCommonParams.
     */
    public static String getDatiUrl(String baseUrl) {
        String url = TextUtils.isEmpty(baseUrl) ? DEFAULT_DATI_URL : baseUrl;
        return WebUtils.appendCommonParams(url);
    }

    /**
     * Uses the single-argument URLEncoder form, which encodes with the platform default charset;
     * "a b&c" becomes "a+b%26c". If encoding throws, for example on null input, the stack trace is
     * printed and src is returned unchanged.
     */
    public static String safeEncode(String src) {
        String result = src;
        try {
            result = URLEncoder.encode(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reverses safeEncode: "a+b%26c" becomes "a b&c". A malformed escape such as "%zz" makes
     * URLDecoder throw, and src is then returned unchanged.
     */
    public static String safeDecode(String src) {
        String result = src;
        try {
            result = URLDecoder.decode(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
