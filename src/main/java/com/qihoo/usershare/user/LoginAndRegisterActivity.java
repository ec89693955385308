/*
 * Runs the login screen: the user signs in through one of four third-party channels or a phone
 * flow, and the activity closes once a login completes. A channel tap hands off to AuthManager,
 * and AuthCallback stores uid, source and token on the activity. It then sends them to
 * UserInfoManager.requestRegister, whose reply returns through onSuccess or onError. The reply's
 * errno picks the next step: a delayed finish, or a bind, SMS or unsuspend screen whose RESULT_OK
 * comes back through onActivityResult into onLoginSuccess. The stopped flag, set in onStop and
 * cleared in onResume, holds type-1 replies in pendingLoginBean until the screen is visible again.
 */
package com.qihoo.usershare.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rallavel.lib.asocial.auth.AuthListener;
import com.rallavel.lib.asocial.auth.AuthManager;
import com.android.volley.VolleyError;
import com.qihoo.appstore.stat.StatHelper;
import com.qihoo.usershare.AppResourceIds;
import com.qihoo.usershare.base.BaseFragmentActivity;
import com.qihoo.usershare.cookie.CookieUtil;
import com.qihoo.usershare.login.UserLoginManager;
import com.qihoo.usershare.user.bean.ChangeUserBean;
import com.qihoo.usershare.user.bean.UserBean;
import com.qihoo.usershare.user.manager.PreferenceManager;
import com.qihoo.usershare.user.manager.RequestCallback;
import com.qihoo.usershare.util.ToastUtils;
import com.qihoo.usershare.util.UrlUtils;
import com.qihoo.usershare.util.UserInfoManager;
import com.qihoo.usershare.views.BlackBGViewLoading;
import com.qihoo.utils.Logger;
import com.qihoo.utils.thread.ThreadUtils;

import java.lang.ref.WeakReference;

public class LoginAndRegisterActivity extends BaseFragmentActivity implements View.OnClickListener, RequestCallback<UserBean> {

	private Context mContext = this;
	private View qihooLayout, weiboLayout, weixinLayout, qqLayout, phoneLayout;
	private View userAgreementLayout;
	private UserInfoManager accountManager;
	
	/**
	 * True between onStop and onResume; while set, onSuccess parks type-1 replies instead of
	 * starting screens.
	 */
	private boolean stopped;

	/**
	 * Holds at most one parked reply; a second reply that arrives while stopped overwrites the
	 * first.
	 */
	private UserBean pendingLoginBean;
	AuthCallback authListener = new AuthCallback(this);
	/**
	 * Filled by AuthCallback.onSuccess from the last channel login and passed to the SMS verify
	 * screen; authSource also picks the stats label in onLoginSuccess. All three stay null after a
	 * phone-only login, which onLoginSuccess then counts as a phone login.
	 */
	private String authUid, authSource, authCode;
	private BlackBGViewLoading loadingView;
	private AuthManager authManager;
	private Object lock = new Object();
	
	/**
	 * Creates the AuthManager on first use, whether from a click or a forwarded activity result,
	 * with double-checked locking on lock so later calls reuse one instance.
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

	/**
	 * Only types 1 and 45 are acted on; any other type is ignored. The isFinishing check keeps a
	 * late reply from starting screens for an activity that is closing.
	 */
	@Override
	public void onSuccess(UserBean data) {
		if (isFinishing()) {
			return;
		}
		switch (data.type) {
		case 1:
			// While stopped (from onStop until onResume), a reply launches nothing, so no screen
			// is opened from the background; it is kept and handled again in onResume.
			if (stopped) {
				pendingLoginBean = data;
				break;
			}
			
			if (data.errno == 0) {
				// A non-"qihu" source whose anchorBean asks for binding opens RegisterActivity
				// under request 102; its RESULT_OK later finishes the login through
				// onActivityResult.
				if (!TextUtils.equals("qihu", UserInfoManager.getSource()) && data.anchorBean != null && data.anchorBean.needbind) {
					Intent in = new Intent(this, RegisterActivity.class);
					in.putExtra("type", 1);
					in.putExtra("skip", true);
					startActivityForResult(in, 102);
					break;
				}
				
				if (UserInfoManager.isNew()) {
					PreferenceManager.setNewComer(true);
				}
				if (loadingView != null) {
					loadingView.setLoadingText("登录成功");
					loadingView.show();
				}
				
				// The finish waits one second, so the success text shown just above stays visible
				// before the activity closes.
				scheduleLoginSuccess();
			} else if (data.errno == 1144) {
				hideLoading();
				launchSmsVerify(false);
			} else if (data.errno == 1143) {
				if (stopped) {
					break;
				}
				hideLoading();
				launchSmsLogin(true);
			} else if (data.errno == 1147) {
				hideLoading();
				Intent intent = new Intent(this, DoUnsuspendActivity.class);
				intent.putExtra("mobile", "login");
				startActivityForResult(intent, 1147);
			} else {
				hideLoading();
				// The server's errmsg is preferred, and the default login failure text is used
				// only when errmsg is empty.
				ToastUtils.showToast(this, TextUtils.isEmpty(data.errmsg) ? getString(AppResourceIds.StringIds.login_fail_text) : data.errmsg);
			}
			break;
		case 45:
			onLoginSuccess();
			break;
		}
	}

	/**
	 * Error replies go through the same errno routing, so data must be non-null, since onSuccess
	 * reads data.type at once.
	 */
	@Override
	public void onError(VolleyError error, int errorNo, final String errorMsg, UserBean data) {
		onSuccess(data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate, so it is in place before the window and layout
		// are built.
		super.setTheme(android.R.style.Theme_NoTitleBar);
		super.onCreate(savedInstanceState);
		setContentView(AppResourceIds.LayoutIds.activity_login_register_view_new);

		accountManager = UserInfoManager.getInstance();

		initViews();
	}

	private void initViews() {
		qihooLayout = findViewById(AppResourceIds.ViewIds.goto_qihoo_layout);
		weiboLayout = findViewById(AppResourceIds.ViewIds.goto_weibo_layout);
		weixinLayout = findViewById(AppResourceIds.ViewIds.goto_weixin_layout);
		qqLayout = findViewById(AppResourceIds.ViewIds.goto_qq_layout);
		phoneLayout = findViewById(AppResourceIds.ViewIds.goto_phone_layout);

		userAgreementLayout = findViewById(AppResourceIds.ViewIds.login_user_agreement);
		
		qihooLayout.setOnClickListener(this);
		weiboLayout.setOnClickListener(this);
		weixinLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		userAgreementLayout.setOnClickListener(this);

		loadingView = (BlackBGViewLoading) findViewById(AppResourceIds.ViewIds.loading_view);
	}

	/**
	 * isSkip only adds type 1; without it, SmsLoginActivity gets no type extra at all.
	 */
	private void launchSmsLogin(boolean isSkip) {
		Intent in = new Intent(mContext, SmsLoginActivity.class);
		if (isSkip) {
			in.putExtra("type", 1);
		}
		startActivityForResult(in, 103);
	}

	/**
	 * Passes the stored uid, source and token so the SMS screen can complete the same third-party
	 * login; skip is always false from onSuccess.
	 */
	private void launchSmsVerify(boolean isSkip) {
		Intent intent = new Intent(mContext, SmsLoginActivity.class);
		intent.putExtra("type", 3);
		intent.putExtra("skip", isSkip);
		intent.putExtra("rid", authUid);
		intent.putExtra("source", authSource);
		intent.putExtra("code", authCode);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onResume() {
		super.onResume();
		stopped = false;
		if (pendingLoginBean != null) {
			// The field is cleared before the replay, so the parked reply is handled exactly once;
			// stopped is already false, so the replay is not parked again.
			UserBean pending = pendingLoginBean;
			pendingLoginBean = null;
			onSuccess(pending);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopped = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void showLoading() {
		if (loadingView != null) {
			loadingView.setLoadingText("登录中");
			loadingView.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == AppResourceIds.ViewIds.goto_qihoo_layout) {
			StatHelper.onEvent("loginentrance_click", "360");
			CookieUtil.setUserId(this, "login_click_qihoo");
			CookieUtil.setSession(this, "360");
			getAuthManager().login(AuthManager.AuthChannel.QIHOO, authListener);
		} else if (id == AppResourceIds.ViewIds.goto_weibo_layout) {
			StatHelper.onEvent("loginentrance_click", "weibo");
			CookieUtil.setUserId(this, "login_click_weibo");
			CookieUtil.setSession(this, "微博");
			getAuthManager().login(AuthManager.AuthChannel.WEIBO, authListener);
		} else if (id == AppResourceIds.ViewIds.goto_weixin_layout) {
			StatHelper.onEvent("loginentrance_click", "wechat");
			CookieUtil.setUserId(this, "login_click_weixin");
			CookieUtil.setSession(this, "微信");
			getAuthManager().login(AuthManager.AuthChannel.WEIXIN, authListener);
		} else if (id == AppResourceIds.ViewIds.goto_qq_layout) {
			StatHelper.onEvent("loginentrance_click", "qq");
			CookieUtil.setUserId(this, "login_click_qq");
			CookieUtil.setSession(this, "QQ");
			getAuthManager().login(AuthManager.AuthChannel.QQ, authListener);
		} else if (id == AppResourceIds.ViewIds.goto_phone_layout) {
			StatHelper.onEvent("loginentrance_click", "huajiao");
			CookieUtil.setUserId(this, "login_click_phone");
			CookieUtil.setSession(this, "手机");
			startActivityForResult(new Intent(this, LoginActivity.class), 101);

		} else if (id == AppResourceIds.ViewIds.login_user_agreement) {
			Intent intent = new Intent(this, ActivityH5Inner.class);
			intent.putExtra("URL", UrlUtils.getPrivacyUrl());
			intent.putExtra("share", false);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 32973) {
			getAuthManager().onWeiboResult(requestCode, resultCode, data);
		} else if (requestCode == 11101) {
			getAuthManager().onQqResult(requestCode, resultCode, data);
			return;
		} else if (requestCode == 36000) {
			getAuthManager().onQihooResult(requestCode, resultCode, data);
			return;
		} else if ((requestCode == 101 || requestCode == 102 || requestCode == 106 || requestCode == 100 || requestCode == 103)
				&& resultCode == Activity.RESULT_OK) {
			// SetNickNameActivity is started without a result, and onLoginSuccess still runs right
			// after, so this activity closes while the nickname screen shows.
			if(TextUtils.isEmpty(UserInfoManager.getNickname())){
				Intent intent=new Intent(this, SetNickNameActivity.class);
				startActivity(intent);
			}
			onLoginSuccess();
			return;
		} else if(resultCode == 2201){
			onLoginSuccess();
		} else if (requestCode == 106 && resultCode == 101) {
			startActivityForResult(new Intent(this, LoginActivity.class), 101);
		}
	}

	/**
	 * The stats label comes from authSource, and null or any unlisted value is reported as a phone
	 * login. The loading view is then hidden and finishLogin closes the screen.
	 */
	private void onLoginSuccess() {
		if ("sina".equals(authSource)) {// 微博
			StatHelper.onEvent("login_success", "weibo");
		} else if ("wx".equals(authSource)) {// 微信
			StatHelper.onEvent("login_success", "wechat");
		} else if ("qq".equals(authSource)) {// QQ
			StatHelper.onEvent("login_success", "qq");
		} else if ("qihu".equals(authSource)) {// 360
			StatHelper.onEvent("login_success", "360");
		} else {// 手机登录
			StatHelper.onEvent("login_success", "huajiao");
		}
		UserLoginManager.getInstance().logout(true);
		hideLoading();
		finishLogin();
	}

	/**
	 * A caller that used startActivityForResult gets RESULT_OK; otherwise exitAfterLogin picks the
	 * follow-up page. In both cases the activity finishes.
	 */
	private void finishLogin() {
		Logger.e("liuwei", "loginSucResult");
		UserBean.needAuth = false;
		updateChangeUser();
		if (getCallingActivity() != null) {
			setResult(Activity.RESULT_OK);
		} else {
			exitAfterLogin();
		}
		finish();
	}
	

    /**
     * The H5 page opens only when the stored bw_ab_test value equals "0"; any other value, null
     * included, goes to onPostLogin.
     */
    public void exitAfterLogin() {
        if (!TextUtils.equals(PreferenceManager.getString("bw_ab_test"), "0")) {
            onPostLogin();
        } else {
            openBwdtPage();
        }
        finish();
    }

    /**
     * Does nothing here; it is public, so a subclass can override it to act after a login that no
     * caller awaits.
     */
    public void onPostLogin(){
    }

    private void openBwdtPage() {
        Intent in = new Intent(this, BwdtActivityH5Inner.class);
        in.putExtra("URL", UrlUtils.getSendMoneyUrl());
        in.putExtra("share", false);
        in.putExtra("fullScreen", true);
        in.putExtra("INTENT_CHECKUPDATE", true);
        in.putExtra("from_bwdt_key", true);
        startActivity(in);
    }

	private void scheduleLoginSuccess() {
		// Runs on ThreadUtils after 1000 ms; the isFinishing check stops a second finish if
		// another path already closed the activity in the meantime.
		ThreadUtils.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					onLoginSuccess();
				}
			}
		}, 1000L);
	}
	
	private void updateChangeUser() {
		ChangeUserBean bean = new ChangeUserBean();
		bean.user = UserInfoManager.getCurrentUser();
	}
	
	/**
	 * Saves nothing and does not call super, so no view or fragment state goes into the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
	}
	

	/**
	 * Maps the auth channel to the source string that onSuccess compares with "qihu" and that
	 * onLoginSuccess uses for its stats label.
	 */
	class AuthCallback implements AuthListener {
		
		WeakReference<LoginAndRegisterActivity> activityRef;

		AuthCallback(LoginAndRegisterActivity activity) {
			activityRef = new WeakReference<LoginAndRegisterActivity>(activity);
		}
		
		@Override
		public void onSuccess(String uid, String token, AuthManager.AuthChannel type) {
			if (activityRef.get() == null) {
				return ;
			}
			try {
				String source = "";
				// An unlisted channel leaves source empty, which onLoginSuccess then reports as a
				// phone login.
				switch (type) {
				case WEIBO:
					source = "sina";
					break;
				case WEIXIN:
					source = "wx";
					break;
				case QQ:
					source = "qq";
					break;
				case QIHOO:
					source = "qihu";
					break;
				default:
					break;
				}
				activityRef.get().authUid = uid;
				activityRef.get().authSource = source;
				activityRef.get().authCode = token;
				CookieUtil.setToken(activityRef.get(), source);
				
				showLoading();
				// Passes this activity as the callback, so the reply comes back through its
				// onSuccess or onError; any NullPointerException in this block is caught and ends
				// the flow without a message.
				activityRef.get().accountManager.requestRegister(LoginAndRegisterActivity.this, uid, source, token, "", "", LoginAndRegisterActivity.this);
			} catch (NullPointerException e) {
			}
		}

		@Override
		public void onError(String errorCode, String errorMsg) {
			if (activityRef.get() == null) {
				return ;
			}
			try {
				// Code "503" shows the given message, and "1147" opens the unsuspend screen with
				// startActivity, so its return never reaches onActivityResult. Other codes do
				// nothing.
				if("503".equals(errorCode)) {
					ToastUtils.showToast(activityRef.get(), errorMsg);
				} else if ("1147".equals(errorCode)) {
					Intent intent = new Intent(activityRef.get(), DoUnsuspendActivity.class);
					intent.putExtra("mobile", "login");
					activityRef.get().startActivity(intent);
				}
			} catch (NullPointerException e) {
			}
		}

		@Override
		public void onCancel() {
			
		}
		
	}
}
