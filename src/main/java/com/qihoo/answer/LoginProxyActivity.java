/*
 * Bridges the SDK's login request to the host login flow. It starts the host login on its first
 * resume and listens for login state. Before closing, it completes or fails the request parked in
 * AnswerSdkSetup.loginResultCallback.
 */
package com.qihoo.answer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.answer.sdk.helper.WebUtils;
import com.qihoo.usershare.login.UserLoginInfo;
import com.qihoo.usershare.login.UserLoginManager;
import com.qihoo.utils.AppContextHolder;

import java.util.HashMap;

public class LoginProxyActivity extends Activity implements UserLoginManager.LoginStateListener {

    /**
     * True only until the first onResume; a later resume means the user came back from the login
     * screen.
     */
    boolean firstResume = true;

    /**
     * 拉起登录界面
     */
    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setClassName(context, LoginProxyActivity.class.getName());
            if(!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance closes at once and never registers as a listener.
        if (savedInstanceState != null) {
            finish();
        } else {
            UserLoginManager.getInstance().addListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(firstResume) {
            firstResume = false;
            if(!UserLoginManager.getInstance().isLoggedIn()) {
                UserLoginManager.getInstance().login(AppContextHolder.getContext());
            }
        } else {
            // 再次回到此页时直接关闭
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps handleLogout from firing after the failure report below.
        UserLoginManager.getInstance().removeListener(this);
        // A caller still waiting here never got a login result, so report failure to it.
        if (AnswerSdkSetup.loginResultCallback != null) {
            AnswerSdkSetup.loginResultCallback.onResult(false, null, null, null, null, null);
        }
        AnswerSdkSetup.loginResultCallback = null;
        super.onDestroy();
    }

    @Override
    public boolean handleLogout(boolean loggedIn, Object uData) {
        // Only a logged-in state with a request still pending is answered. The callback is cleared
        // before finish so that onDestroy does not also report failure. A null login info leaves
        // the request for onDestroy to fail.
        if(loggedIn && AnswerSdkSetup.loginResultCallback != null) {
            UserLoginInfo info = UserLoginManager.getInstance().getLoginInfo();
            if(info != null) {
                if(info.bound) { //是否绑定
                    WebUtils.setLoginCookies(AppContextHolder.getContext(), info.token, info.userId);
                    AnswerSdkSetup.loginResultCallback.onResult(true, new HashMap<>());
                } else {
                    AnswerSdkSetup.loginResultCallback.onResult(true, info.uid, info.token, info.userId, info.nickname, info.avatar);
                }
                AnswerSdkSetup.loginResultCallback = null;
                finish();
            }
        }
        return false;
    }
}
