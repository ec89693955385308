/*
 * Connects the host app to the answer SDK: init configures the SDK with a debug flag, a device id
 * and a channel, then registers the host's login, share, launcher and page callbacks as static
 * hooks. When the page asks for login, a user who is already logged in is answered at once.
 * Otherwise LoginProxyActivity is started and the callback is parked in loginResultCallback, which
 * that activity later completes or fails. A share request becomes a ShareProxyActivity launch, and
 * the page learns at once whether it was started.
 */
package com.qihoo.answer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.answer.sdk.ActivityLauncherHolder;
import com.qihoo.answer.sdk.AnswerSDK;
import com.qihoo.answer.sdk.export.IInviteCodeReceiver;
import com.qihoo.answer.sdk.export.ILoginInterface;
import com.qihoo.answer.sdk.export.ILoginResultInterface;
import com.qihoo.answer.sdk.export.ILoginWithExtraInterface;
import com.qihoo.answer.sdk.export.IShareInterface;
import com.qihoo.answer.sdk.export.IShareResultInterface;
import com.qihoo.answer.sdk.export.LogInterceptor;
import com.qihoo.answer.sdk.helper.WebUtils;
import com.qihoo.answer.sdk.utils.CopyUtils;
import com.qihoo.answer.sdk.utils.ToastUtil;
import com.qihoo.userinfo.LogoutDialogHelper;
import com.qihoo.usershare.login.UserLoginInfo;
import com.qihoo.usershare.login.UserLoginManager;
import com.qihoo.usershare.share.ShareProxyActivity;
import com.qihoo.utils.AppContextHolder;
import com.qihoo.utils.DeviceInfo;
import com.qihoo.utils.Logger;

import java.util.HashMap;

public class AnswerSdkSetup {


    /**
     * Login request waiting for LoginProxyActivity to finish. It is set only when the user had to
     * log in, and that activity clears it once it reports a result or is destroyed, so at most one
     * request is pending.
     */
    public static ILoginResultInterface loginResultCallback = null;

    private static boolean debugMode = false;

    public static void init(Context context) {
        // initSdk comes first because it stores the application context in AppContextHolder, which
        // the login handler reads when it writes cookies.
        initSdk(context);
        registerLoginInterface();
        registerShareInterface();
        registerLauncher();
        registerPageReceivers();
    }

    /**
     * The page's other host calls: login with extras takes the same login path, an invite code is
     * put on the clipboard for the user, and page log lines go to the app log.
     */
    private static void registerPageReceivers() {
        AnswerSDK.setLoginWithExtraInterface(new ILoginWithExtraInterface() {
            @Override
            public boolean doLogin(Context context, Bundle extra, ILoginResultInterface callback) {
                // The extra bundle is ignored. The result is whatever the registered login
                // interface returns, and the one set in this class returns true on every path.
                return AnswerSDK.getLoginInterface().doLogin(context, callback);
            }
        });
        AnswerSDK.setInviteCodeReceiver(new IInviteCodeReceiver() {
            @Override
            public void onInviteCodeReceive(Context context, String id, String code) {
                // Null or empty codes are dropped, with no copy and no toast.
                if (!TextUtils.isEmpty(code)) {
                    CopyUtils.doCopy(context, code, id);
                    ToastUtil.showShort(context, "邀请码已复制");
                }
            }
        });
        AnswerSDK.setLogInterceptor(new LogInterceptor() {
            @Override
            public void onLogMessage(String message) {
                Logger.debug("AnswerPage", message);
            }
        });
    }

    /**
     * 设置Launcher对象
     */
    private static void registerLauncher() {
        ActivityLauncherHolder.setLauncher(LogoutDialogHelper.getInstance());
    }

    private static void initSdk(Context context) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(AnswerSDK.KEY_IS_DEBUG, debugMode); // debug模式
        bundle.putString(AnswerSDK.KEY_M2, DeviceInfo.getM2(context)); // 设备标识
        bundle.putString(AnswerSDK.KEY_CH, "YOUR_CHANNEL_ID"); // 渠道号
        AnswerSDK.initSdk(context, bundle);
    }

    private static void registerLoginInterface() {
        AnswerSDK.setLoginInterface(new ILoginInterface() {
            @Override
            public boolean doLogin(Context context, ILoginResultInterface callback) {
                // There are three outcomes. Logged in and bound writes the login cookies and
                // reports success with an empty map. Logged in but unbound hands the account
                // fields back to the page. Anything else, including a null login info, falls
                // through to the login screen.
                boolean isLoggedIn = UserLoginManager.getInstance().isLoggedIn();
                if (isLoggedIn) {
                    UserLoginInfo info = UserLoginManager.getInstance().getLoginInfo();
                    if (info != null) {
                        if (info.bound) {
                            //已绑定，写入登录cookie
                            WebUtils.setLoginCookies(AppContextHolder.getContext(), info.token, info.userId);
                            callback.onResult(true, new HashMap<>());
                            return true;
                        } else {
                            //未绑定，回传账号信息
                            callback.onResult(true, info.uid, info.token, info.userId, info.nickname, info.avatar);
                            return true;
                        }
                    }
                }
                // The callback is parked rather than answered, so the page hears back only when
                // LoginProxyActivity reports success or, on destroy, failure; the method still
                // returns true.
                LoginProxyActivity.start(context);
                AnswerSdkSetup.loginResultCallback = callback;
                return true;
            }
        });
    }


    private static void registerShareInterface() {
        AnswerSDK.setShareInterface(new IShareInterface() {

            @Override
            public void doShare(Context context, Bundle bundle, IShareResultInterface shareResultInterface) {
                // A null bundle is reported as a failed share without starting anything.
                if (bundle != null) {
                    String url = bundle.getString("url");
                    String imageUrl = bundle.getString("imageUrl");
                    String title = bundle.getString("title");
                    String desc = bundle.getString("desc");
                    bundle.getString("sharePage");
                    // The boolean from startShareActivity is passed straight back, so false means
                    // a required field was empty, not that the user cancelled.
                    shareResultInterface.onShareResult(startShareActivity(context, url, imageUrl, title, desc));
                } else {
                    shareResultInterface.onShareResult(false);
                }
            }
        });
    }

    private static boolean startShareActivity(Context context, String url, String bigImageUrl, String title, String desc) {
        // All four fields must be non-empty. Otherwise nothing is shown and the page gets a
        // failed share result.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(bigImageUrl) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(desc)) {
            Bundle args = new Bundle();
            args.putString("KEY_SHARE_URL", url);
            args.putString("KEY_SHARE_TITLE", title);
            args.putString("KEY_SHARE_DESCRIPTION", desc);
            args.putString("KEY_SHARE_BIGIMAGEURL", bigImageUrl);
            Intent intent = new Intent();
            intent.setClass(context, ShareProxyActivity.class);
            // NEW_TASK lets this start from a non-Activity context such as the application
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(args);
            context.startActivity(intent);
            return true;
        }
        return false;
    }
}
