package com.rallavel.lib.asocial.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.rallavel.lib.asocial.R2;
import com.rallavel.lib.asocial.token.SocialToken;
import com.rallavel.lib.asocial.token.TokenStore;
import com.rallavel.lib.asocial.weibo.WeiboTokenStore;
import com.rallavel.lib.asocial.holder.ServiceHolder;
import com.qihoo.login.QihooUser;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weibo, QQ and Qihoo logins cast context to Activity and throw ClassCastException otherwise. Each
 * needs its on*Result method called from that activity's onActivityResult.
 */
public class AuthManager {
    private Context context;

    protected AuthInfo authInfo;
    protected IWXAPI wxApi;
    protected SsoHandler ssoHandler;
    private Tencent tencent;
    private com.qihoo.login.b qihooLogin;

    private QQListener qqListener;
    
    public AuthManager(Context context) {
        this.context = context;
    }

    /**
     * A null or unlisted channel does nothing, and the listener is never called.
     */
    public void login(AuthChannel channel, AuthListener listener) {
        if (channel == AuthChannel.WEIBO) {
            loginWeibo(listener);
        } else if (channel == AuthChannel.WEIXIN) {
            loginWeixin(listener);
        } else if (channel == AuthChannel.QQ) {
            loginQq(listener);
        } else if (channel == AuthChannel.QIHOO) {
            loginQihoo(listener);
        }
    }
    
    private void loginQihoo(AuthListener listener) {
        qihooLogin = new com.qihoo.login.b((Activity)context);
        qihooLogin.a(36000, new QihooListener(listener));
    }

    /**
     * Does nothing until loginQihoo has run.
     */
    public void onQihooResult(int requestCode, int resultCode, Intent data) {
        if(qihooLogin != null){
            qihooLogin.a(requestCode, resultCode, data);
        }
    }
    
    private void loginWeibo(AuthListener listener) {
        authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "http://www.app.example",
                "email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog,"
                + "invitation_write");

        WbSdk.install(context, authInfo);
        ssoHandler = new SsoHandler((Activity) context);
        ssoHandler.authorize(new WeiboListener(listener));
    }

    /**
     * Ignored until loginWeibo has created the handler.
     */
    public void onWeiboResult(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    
    /**
     * The result does not return through this class; the listener is kept in ServiceHolder.auth
     * for the WeChat callback.
     */
    private void loginWeixin(AuthListener listener) {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        if (wxApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            if (wxApi.sendReq(req)) {
                // Stored only when the request was sent; if sendReq returns false, the listener
                // gets no callback.
                ServiceHolder.auth = listener;
            }
        } else {
            if (listener != null) {
                String tip = context.getString(R2.string.share_wx_app_not_installed);
                // Code "503" with a localized tip when WeChat is not installed.
                listener.onError("503", tip);
            }
        }
    }

    private void loginQq(AuthListener listener) {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);

        // Kept in a field so onQqResult passes the same listener to Tencent.onActivityResultData.
        qqListener = new QQListener(listener);

        tencent.login((Activity) context, "all", qqListener);
    }

    public void onQqResult(int requestCode, int resultCode, Intent data) {
        // Does nothing unless loginQq ran first.
        if (tencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    public enum AuthChannel {
        WEIXIN,
        WEIBO,
        QQ,
        QIHOO
    }

    class WeiboListener implements WbAuthListener {

        private final String tag = WeiboListener.class.getSimpleName();

        AuthListener listener;

        WeiboListener(AuthListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            if (token.isSessionValid()) {
                Log.i(tag, "==WBAuthListener#onSuccess==");

                // The token is persisted before onSuccess runs.
                WeiboTokenStore.save(context, token);

                if (listener != null) {
                    listener.onSuccess(token.getUid(),
                            token.getToken(), AuthChannel.WEIBO);
                }
            } else {
                if (listener != null) {
                    // An invalid session is reported as code "-1".
                    String errCode = "-1";
                    String accessToken = context.getString(R2.string.weibo_auth_token_empty);
                    listener.onError(errCode, accessToken);
                }
            }
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            String errCode = errorMessage.getErrorCode();

            String accessToken = context.getString(R2.string.auth_result_failed);
            Log.i(tag, "==WBAuthListener#onFailure==,"
                    + "code:" + errCode + ",message:" + accessToken);
            // The code is appended on a new line only when non-empty; errCode itself is passed on
            // unchanged, possibly empty.
            if (!TextUtils.isEmpty(errCode)) {
                accessToken += "\nObtained the code: " + errCode;
            }

            if (listener != null) {
                listener.onError(errCode, accessToken);
            }

        }

        @Override
        public void cancel() {
            Log.i(tag, "==WBAuthListener#cancel==");
            if (listener != null) {
                listener.onCancel();
            }
        }
    }
    
    class QQListener implements IUiListener {
        AuthListener listener;
        
        QQListener(AuthListener listener) {
            this.listener = listener;
        }
        
        @Override
        public void onComplete(Object o) {
            if (o != null && o instanceof JSONObject) {
                JSONObject object = (JSONObject) o;

                SocialToken token = new SocialToken();
                // One try block: a missing key leaves that field and the later ones unset, yet the
                // token is still saved and onSuccess still called.
                try {
                    token.setOpenId(object.getString("openid"));
                    token.setAccessToken(object.getString("access_token"));
                    token.setExpiresIn(object.getString("expires_in"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                TokenStore.save(context, token);
                if (listener != null) {
                    listener.onSuccess(token.getOpenId(), token.getAccessToken(), AuthChannel.QQ);
                }

            } else {
                if (listener != null) {
                    // Null or non-JSON results report an empty code.
                    listener.onError("", context.getString(R2.string.auth_result_failed));
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (listener != null) {
                // The integer code is turned into a string.
                listener.onError(uiError.errorCode + "", uiError.errorMessage);
            }
        }

        @Override
        public void onCancel() {
            if(listener != null) {
                listener.onCancel();
            }
        }
    }

    /**
     * Every callback is ignored when listener is null.
     */
    private class QihooListener implements com.qihoo.login.a {
        private AuthListener listener;

        public QihooListener(AuthListener listener) {
            this.listener = listener;
        }

        @Override
        public void a(QihooUser user) {
            if (listener != null) {
                if (user != null) {
                    listener.onSuccess(user.a(), user.b(), AuthChannel.QIHOO);
                } else {
                    // A null user reports an empty code with a fixed message instead of a string
                    // resource.
                    listener.onError("", "登录失败");
                }
            }
        }

        @Override
        public void a() {
            if (listener != null) {
                listener.onCancel();
            }
        }

        @Override
        public void a(String s) {
            if (listener != null) {
                listener.onError("", s);
            }
        }

    }
}
