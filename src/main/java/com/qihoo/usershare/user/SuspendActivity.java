/*
 * Runs one screen that freezes or unfreezes an account, chosen by the "status" extra ("freeze" or
 * "unfreeze"). The user gives a phone number, an SMS code requested through UserInfoManager and,
 * to unfreeze, a password. Text watchers copy each field into mobileText, pwdText and codeText and
 * re-check the buttons. The submit methods read those strings, append them as URL parameters and
 * post a Volley JSON request, and the parsed reply ends in a confirm dialog or a toast. A
 * WeakMessageHandler ticks once a second to drive the 60-second countdown on the SMS button, and
 * the region and code picked in PhoneNumberListActivity (request 102) feed both the full number
 * and the request parameters.
 */
package com.qihoo.usershare.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallavel.lib.asocial.util.EncodeUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volleypro.toolbox.VolleyHttpClient;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.usershare.AppResourceIds.ColorIds;
import com.qihoo.usershare.AppResourceIds.DrawableIds;
import com.qihoo.usershare.AppResourceIds.LayoutIds;
import com.qihoo.usershare.AppResourceIds.StringIds;
import com.qihoo.usershare.AppResourceIds.ViewIds;
import com.qihoo.usershare.base.BaseFragmentActivity;
import com.qihoo.usershare.user.bean.AuchorBean;
import com.qihoo.usershare.user.bean.BaseBean;
import com.qihoo.usershare.user.bean.EncryptBean;
import com.qihoo.usershare.user.bean.PhoneNumberBean;
import com.qihoo.usershare.user.bean.UserBean;
import com.qihoo.usershare.user.manager.LocationHelper;
import com.qihoo.usershare.user.manager.RequestCallback;
import com.qihoo.usershare.user.manager.ServerHosts;
import com.qihoo.usershare.user.manager.WeakMessageHandler;
import com.qihoo.usershare.user.manager.WeakMessageHandler.MessageListener;
import com.qihoo.usershare.util.NetworkUtils;
import com.qihoo.usershare.util.PasswordChecker;
import com.qihoo.usershare.util.ToastUtils;
import com.qihoo.usershare.util.UrlUtils;
import com.qihoo.usershare.util.UserInfoManager;
import com.qihoo.usershare.views.ConfirmDialog;
import com.qihoo.usershare.views.TopBarView;
import com.qihoo.utils.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账号冻结/解冻
 *
 */
public class SuspendActivity extends BaseFragmentActivity implements OnClickListener,RequestCallback,MessageListener {
	private TopBarView topBar;
	private TextView titleText;
	private boolean isFrozen = false;
	private TextView smsCodeTv;
	private EditText mobileEt, pwdEt,codeEt;
	private View pwdLayout,pwdSafeTv;
	private Button suspendBtn, unsuspendBtn;
	private View noPhoneNumberTv;
	private View loadingView;
	private View mobileLocationLayout;
	private TextView mobileLocationTv;
	private TextView clearMobileTv,clearPwdTv,clearCodeTv;
	private TextView pwdVisibleTv;
	private UserInfoManager accountManager;
	/**
	 * Delivers message 0 back to onMessage through the MessageListener interface; that message is
	 * the countdown tick.
	 */
	private WeakMessageHandler handler = new WeakMessageHandler(this);
	/**
	 * The three *Text fields stay null until their watcher first fires and are refreshed on every
	 * edit; the submit methods and getFullMobile read these copies, not the EditTexts.
	 */
	private String mobile,status,mobileText,pwdText,codeText;
	/**
	 * Default region and code from UrlUtils; onCreate replaces both with the account manager's
	 * values, and a pick in onActivityResult replaces them again.
	 */
	private String mobileRegion = UrlUtils.getCountryName();
	private String mobileCode = UrlUtils.getCountryCode();

	private void openPhoneNumberList() {
		Intent intent = new Intent(this, PhoneNumberListActivity.class);
		// Request code 102 is the one onActivityResult checks for.
		startActivityForResult(intent, 102);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds.select_mobile_location_layout) {
			openPhoneNumberList();
		} else if (id == ViewIds.sms_code_tv) {
			sendSmsCode();
		} else if (id == ViewIds.top_bar_left_btn || id == ViewIds.top_bar_right_btn) {
			onBackPressed();
		} else if (id == ViewIds.clear_mobile_tv) {
			mobileEt.setText("");
		} else if (id == ViewIds.clear_pwd_tv) {
			pwdEt.setText("");
		} else if (id == ViewIds.clear_code_tv) {
			codeEt.setText("");
		} else if (id == ViewIds.pwd_visible_tv) {
			togglePasswordVisibility();
		} else if (id == ViewIds.btn_suspend) {
			submitSuspend();
		} else if (id == ViewIds.btn_unsuspend) {
			submitUnsuspend();
		} else if (id == ViewIds.text_no_phone_number) {
			onNoPhoneNumberClick();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or one with no data leaves the previous region and code in place.
		if (requestCode == 102 && resultCode == Activity.RESULT_OK && data != null) {
			PhoneNumberBean bean = data.getParcelableExtra("bean");
			if (bean != null) {
				mobileRegion = bean.zh;
				mobileCode = bean.codes;
				refreshMobileLocation();
			}
		}
	}

	private void refreshMobileLocation() {
		// Shown as the region, a space, then the code.
		mobileLocationTv.setText(mobileRegion + " " + mobileCode);
	}

	private Context getActivityContext() {
		return this;
	}

	private void submitSuspend(){
		// The loading overlay swallows touches, so the buttons underneath can't be tapped again
		// while the request is pending.
		showLoading();
		try{
			Map<String, String> pairs = new HashMap<String, String>();
			// getFullMobile adds the country code unless the typed number already starts with "+".
			pairs.put("mobile", getFullMobile());
			pairs.put("code", codeText);
			// Region and code are sent only when non-empty, so an empty value leaves the key out
			// rather than sending a blank.
			if(!TextUtils.isEmpty(mobileRegion)){
				pairs.put("mbregion", mobileRegion);
			}
			if(!TextUtils.isEmpty(mobileCode)){
				pairs.put("mbcode", mobileCode);
			}
			// Every parameter travels in the query string; the POST body is null.
			final String freezeUrl = NetworkUtils.appendParams(
					((ServerHosts.FollowApiUrls) null).freezeUserUrl, pairs);
			final Request<JSONObject> request = new JsonObjectRequest(Method.POST,
				freezeUrl, (JSONObject) null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					BaseBean bean = null;
					if (response != null) {
						// A null response leaves bean null, and that path only hides the overlay.
						bean = EncryptBean.parseJson(response, BaseBean.class);
					}
					hideLoading();
					if (bean != null) {
						// errno 0 shows the success dialog; 1145 shows a fixed not-the-bound-phone
						// message; 1109 first clears the code field so a fresh code must be typed;
						// any other error shows the server's errmsg.
						if(bean.errno == 0){
							showFreezeSuccessDialog();
						}else {
							hideLoading();
							if(bean.errno == 1145){ 
								ToastUtils.showToast(getActivityContext(), "不是用户绑定的手机");
							}else{
								if(bean.errno == 1109){ 
									codeEt.setText(null);
								}
								ToastUtils.showToast(getActivityContext(), bean.errmsg);
							}
						}
					} else {
						hideLoading();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {

					hideLoading();
				}
			}){
				// Headers come from NetworkUtils each time Volley builds the request.
				@Override
        		public Map<String, String> getHeaders() throws AuthFailureError {
             		return NetworkUtils.getRequestHeaders();
        		}
			};
			// Tagged with this activity; caching is off so each submit reaches the server.
			request.setTag(this);
			request.setShouldCache(false);
			VolleyHttpClient.getInstance().addToQueue(request);
		}catch (Exception e) {}
	}

	private void submitUnsuspend(){
		showLoading();
		try{
			Map<String, String> pairs = new HashMap<String, String>();
			pairs.put("mobile", getFullMobile());
			pairs.put("code", codeText);
			// The password is sent encoded, and "weak" is "Y" when PasswordChecker judges it not
			// strong, which is the same test that shows the weak-password hint.
			pairs.put("password", EncodeUtil.encode(pwdText));
			pairs.put("weak", PasswordChecker.isStrongPassword(pwdText) ? "N" : "Y");
			if(!TextUtils.isEmpty(mobileRegion)){
				pairs.put("mbregion", mobileRegion);
			}
			if(!TextUtils.isEmpty(mobileCode)){
				pairs.put("mbcode", mobileCode);
			}
			// Current longitude and latitude from LocationHelper go along as strings.
			pairs.put("lng",
					String.valueOf(LocationHelper.getLongitude()));
			pairs.put("lat",
					String.valueOf(LocationHelper.getLatitude()));
			final String unfreezeUrl = NetworkUtils.appendParams(
					((ServerHosts.FollowApiUrls) null).unfreezeUserUrl, pairs);
			final Request<JSONObject> request = new JsonObjectRequest(Method.POST,
				unfreezeUrl, (JSONObject) null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					AuchorBean bean = null;
					if (response != null) {
						bean = EncryptBean.parseJson(response, AuchorBean.class);
					}
					hideLoading();
					if (bean != null) {
						if(bean.errno == 0){
							// On success the returned bean becomes the saved user: the stats user
							// id is set, the user is marked as having a password with source
							// "mobile", and the phone is stored as typed (mobileText, not the full
							// number). A session refresh then reports back to this activity's
							// onSuccess, which handles only type 5 replies.
							QHStatAgent.setUserId(AppContextHolder.getContext(), bean.uid);
							if (bean != null) {
								UserInfoManager.saveUserInfo(bean);
								UserInfoManager.setHasPass(true);
								UserInfoManager.setSource("mobile");
								UserInfoManager.setPhoneNumber(mobileText);
								UserInfoManager.getInstance().requestSessionRefresh(
										SuspendActivity.this,SuspendActivity.this);
							}
							showUnfreezeSuccessDialog();
						}else if ((bean.errno == 1104) && UserInfoManager.isLoggedIn()) {
							UserBean.needAuth = true;
							UserBean.tokenFail = true;
							UserInfoManager.getInstance().setLoginState(bean.errno);
						}else{
							if(bean.errno == 1145){ 
								ToastUtils.showToast(getActivityContext(), "不是用户绑定的手机");
							}else{
								if(bean.errno == 1109){ 
									codeEt.setText(null);
								}
								ToastUtils.showToast(getActivityContext(), bean.errmsg);
							}
						}
					} else {
						hideLoading();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {

					hideLoading();
				}
			}){
				@Override
        		public Map<String, String> getHeaders() throws AuthFailureError {
             		return NetworkUtils.getRequestHeaders();
        		}
			};
			request.setTag(this);
			request.setShouldCache(false);
			VolleyHttpClient.getInstance().addToQueue(request);
		}catch (Exception e) {}
	}
	
	private void showUnfreezeSuccessDialog() {
		// A reply that comes after the screen has closed shows no dialog on the finished window.
		if (isFinishing()) {
			return;
		}
		ConfirmDialog dialog = new ConfirmDialog(getActivityContext());
		dialog.setTitleText("解冻成功");
		dialog.setContentText("可以正常使用该花椒账号");
		dialog.setSureText("完成");
		// Neither back nor an outside touch closes the dialog, so onSure, which finishes the
		// activity, is the only way out.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setCallback(new com.qihoo.usershare.views.ConfirmDialog.ConfirmListener() {
			@Override
			public void onSure() {
				UserBean bean = new UserBean();
				bean.type = 45;
				finish();
			}

			@Override
			public void onCancel() {

			}
			
			@Override
			public void onDismiss(Object arg0) {
				
			}
		});
		dialog.show();
	}
	
	private void showFreezeSuccessDialog() {
		// Same finishing guard as the unfreeze dialog.
		if (isFinishing()) {
			return;
		}
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitleText("冻结成功");
		dialog.setContentText("解除风险后至登录页，点击更多进入安全中心解冻");
		dialog.setSureText("完成");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setCallback(new com.qihoo.usershare.views.ConfirmDialog.ConfirmListener() {
			@Override
			public void onSure() {
				UserBean bean = new UserBean();
				bean.type = 44;
				finish();
			}

			@Override
			public void onCancel() {

			}
			
			@Override
			public void onDismiss(Object arg0) {
				
			}
		});
		dialog.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_suspend_account);
		accountManager = UserInfoManager.getInstance();
		initViews();
		// Read after initViews, and then shown by refreshMobileLocation.
		mobileCode = accountManager.getMbCode();
		mobileRegion = accountManager.getMbRegion();
		refreshMobileLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		titleText = (TextView) findViewById(ViewIds.title_tv);
		topBar = (TopBarView) findViewById(ViewIds.actionbar_view_layout);
		pwdSafeTv = (View) findViewById(ViewIds.pwd_safey_tv);
		suspendBtn = (Button) findViewById(ViewIds.btn_suspend);
		mobileLocationLayout = findViewById(ViewIds.select_mobile_location_layout);
		mobileLocationTv = (TextView) findViewById(ViewIds.select_mobile_location_tv);
		mobileLocationLayout.setOnClickListener(this);
		mobileEt = (EditText) findViewById(ViewIds.mobile_et);
		smsCodeTv = (TextView) findViewById(ViewIds.sms_code_tv);
		smsCodeTv.setOnClickListener(this);
		pwdLayout = findViewById(ViewIds.pwd_layout);
		pwdEt = (EditText) findViewById(ViewIds.pwd_et);
		mobileEt.addTextChangedListener(mobileWatcher);
		pwdEt.addTextChangedListener(pwdWatcher);
		codeEt = (EditText) findViewById(ViewIds.code_et);
		codeEt.addTextChangedListener(codeWatcher);
		clearMobileTv = (TextView) findViewById(ViewIds.clear_mobile_tv);
		clearMobileTv.setOnClickListener(this);
		clearPwdTv = (TextView) findViewById(ViewIds.clear_pwd_tv);
		clearPwdTv.setOnClickListener(this);
		clearCodeTv = (TextView) findViewById(ViewIds.clear_code_tv);
		clearCodeTv.setOnClickListener(this);
		pwdVisibleTv = (TextView) findViewById(ViewIds.pwd_visible_tv);
		pwdVisibleTv.setOnClickListener(this);
		suspendBtn.setOnClickListener(this);
		// Both buttons start disabled; updateSubmitButtons enables them once the required fields
		// are filled.
		suspendBtn.setEnabled(false);
        unsuspendBtn = (Button) findViewById(ViewIds.btn_unsuspend);
        unsuspendBtn.setOnClickListener(this);
        unsuspendBtn.setEnabled(false);
        
        Intent intent = getIntent();
        status = intent.getStringExtra("status");
        mobile = intent.getStringExtra("mobile");
        // "freeze" shows only the suspend button; "unfreeze" shows only the unsuspend button plus
        // the password row; isFrozen later decides which fields updateSubmitButtons requires.
        if(status.equals("freeze")){//冻结
        	isFrozen = true;
        	titleText.setText("冻结账号");
        	suspendBtn.setVisibility(View.VISIBLE);
            unsuspendBtn.setVisibility(View.GONE);
        }else if(status.equals("unfreeze")){//解冻
        	isFrozen = false;
        	titleText.setText("解冻账号");
        	suspendBtn.setVisibility(View.GONE);
            unsuspendBtn.setVisibility(View.VISIBLE);
        	pwdLayout.setVisibility(View.VISIBLE);
        }
        //手机是否可编辑
        if(mobile.equals("login")){
        	mobileEt.setEnabled(true);
        	mobileEt.setHint("请输入手机号");
        	suspendBtn.setEnabled(false);
        	unsuspendBtn.setEnabled(false);
        }else{
			mobileEt.setEnabled(false);
        	mobileEt.setText(mobile);
        	mobileLocationTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null); 
        	mobileLocationLayout.setOnClickListener(null);
        }
		noPhoneNumberTv = findViewById(ViewIds.text_no_phone_number);
		noPhoneNumberTv.setOnClickListener(this);
		loadingView = (View) findViewById(ViewIds.loading_view);
		// Returning true consumes every touch while the overlay is visible.
		loadingView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	private void sendSmsCode() {
		// Offline, only a toast is shown and no countdown starts.
		if(!NetworkUtils.isNetworkAvailable(this)){
        	 ToastUtils.showToast(this, getString(StringIds.network_disabled));
        }else{
			// The code is requested with status as its type only when status is set, but the
			// countdown starts either way; a failed send is stopped again in onSuccess.
			if(!TextUtils.isEmpty(status)){
				accountManager.requestVerifyCode(this, getFullMobile(), status,
						mobileRegion,mobileCode,this);
			}
			startCountdown();
		}
	}

	private void updateSubmitButtons() {
		// Freeze mode needs the number and code; unfreeze mode also needs the password and toggles
		// both buttons, though only the unsuspend button is visible there.
		if (isFrozen) {
			if (!TextUtils.isEmpty(mobileText) && !TextUtils.isEmpty(codeText)) {
				suspendBtn.setEnabled(true);
			} else {
				suspendBtn.setEnabled(false);
			}
		} else {
			if (!TextUtils.isEmpty(mobileText) &&
					!TextUtils.isEmpty(pwdText) && !TextUtils.isEmpty(codeText)) {
				suspendBtn.setEnabled(true);
				unsuspendBtn.setEnabled(true);
			} else {
				suspendBtn.setEnabled(false);
				unsuspendBtn.setEnabled(false);
			}
		}
	}

	private void updateClearMobileVisibility() {
		// A disabled, prefilled number never shows its clear button.
		if(!mobileEt.isEnabled()){
			clearMobileTv.setVisibility(View.GONE);
		}else{
			if(TextUtils.isEmpty(mobileText)){
				clearMobileTv.setVisibility(View.GONE);
			}else{
				clearMobileTv.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void updateClearPwdVisibility() {
		if(TextUtils.isEmpty(pwdText)){
			clearPwdTv.setVisibility(View.GONE);
		}else{
			clearPwdTv.setVisibility(View.VISIBLE);
		}
	}
	
	private void updateClearCodeVisibility() {
		if(TextUtils.isEmpty(codeText)){
			clearCodeTv.setVisibility(View.GONE);
		}else{
			clearCodeTv.setVisibility(View.VISIBLE);
		}
	}

	private void togglePasswordVisibility() {
		// Compares against the shared PasswordTransformationMethod instance. If the text is masked
		// it switches to plain text with the eye-on icon, otherwise it masks again; either way the
		// cursor is put back at the end.
		boolean isPwdHidden = pwdEt.getTransformationMethod() == PasswordTransformationMethod
				.getInstance();
		if (isPwdHidden) {
			pwdEt.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			pwdEt.setSelection(pwdEt.length());
			pwdVisibleTv.setBackgroundResource(DrawableIds.pwd_eye_on_selector);
		} else {
			pwdEt.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			pwdEt.setSelection(pwdEt.length());
			pwdVisibleTv.setBackgroundResource(DrawableIds.pwd_eye_off_selector);
		}
	}

	private int countdown = 60;
	/**
	 * Set true by onMessage on the first tick and false by stopCountdown.
	 */
	private boolean isCountingDown = false;

	private void updateSmsCodeButton() {
		// While counting, the button stays disabled with the countdown look; otherwise it is
		// enabled only when a number has been entered.
		if (isCountingDown) {
			smsCodeTv.setEnabled(false);
			smsCodeTv.setBackgroundResource(DrawableIds.sms_code_btn_bg_countdown);
			smsCodeTv.setTextColor(getResources().getColor(ColorIds.text_pink_new));
		} else {
			if (!TextUtils.isEmpty(mobileText)) {
				smsCodeTv.setEnabled(true);
			} else {
				smsCodeTv.setEnabled(false);
			}
			smsCodeTv.setBackgroundResource(DrawableIds.sms_code_btn_bg_selector);
			smsCodeTv.setTextColor(getResources().getColorStateList(ColorIds.sms_code_text_color));
		}
	}

	private void onNoPhoneNumberClick() {
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	private TextWatcher mobileWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reads the whole field text and then refreshes the submit buttons, the clear icon and
			// the SMS button, which all depend on the number.
			mobileText = mobileEt.getText().toString();
			updateSubmitButtons();
			updateClearMobileVisibility();
			updateSmsCodeButton();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private TextWatcher pwdWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			pwdText = pwdEt.getText().toString();
			// The weak-password hint shows only for a non-empty password that fails the strength
			// check; INVISIBLE keeps its space in the layout.
			if (!TextUtils.isEmpty(pwdText)) {
				if (!PasswordChecker.isStrongPassword(pwdText)) {
					pwdSafeTv.setVisibility(View.VISIBLE);
				} else {
					pwdSafeTv.setVisibility(View.INVISIBLE);
				}
			} else {
				pwdSafeTv.setVisibility(View.INVISIBLE);
			}
			updateSubmitButtons();
			updateClearPwdVisibility();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private TextWatcher codeWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			codeText = codeEt.getText().toString();
			updateSubmitButtons();
			updateClearCodeVisibility();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void startCountdown() {
		// Resets to 60 and drops any pending tick, so a repeated tap never runs two tick chains.
		// The label reads "(60)", and the first tick comes after 1000 ms.
		countdown = 60;
		handler.removeMessages(0);
		smsCodeTv.setEnabled(false);
		smsCodeTv.setBackgroundResource(DrawableIds.sms_code_btn_bg_countdown);
		smsCodeTv.setText("重新获取(" + countdown + ")");
		smsCodeTv.setTextColor(getResources().getColor(ColorIds.text_pink_new));

		handler.sendEmptyMessageDelayed(0, 1000);
	}

	private void stopCountdown() {
		handler.removeMessages(0);
		isCountingDown = false;
		countdown = 60;
		smsCodeTv.setText("重新发送");
		smsCodeTv.setEnabled(true);
		smsCodeTv.setTextColor(getResources().getColorStateList(ColorIds.sms_code_text_color));
		smsCodeTv.setBackgroundResource(DrawableIds.sms_code_btn_bg_selector);
	}

	@Override
	public void onMessage(Message msg) {
		// Each tick subtracts one: 60 becomes 59, the label shows "(59)" and the next tick is
		// queued. On the sixtieth tick the count reaches 0 and stopCountdown resets the label to
		// "重新发送".
		countdown = countdown - 1;
		if (countdown <= 0) {
			stopCountdown();
		} else {
			smsCodeTv.setEnabled(false);
			smsCodeTv.setText("重新获取(" + countdown + ")");
			handler.sendEmptyMessageDelayed(0, 1000);
			isCountingDown = true;
		}
		// Runs after either branch, so when the countdown stops, the button is re-enabled only if
		// a number has been entered.
		updateSmsCodeButton();
	}

	private String getFullMobile() {
		// A number typed as "+1555" is sent as is; "555" with mobileCode "+1" becomes "+1555";
		// with an empty code it stays "555".
		if (!TextUtils.isEmpty(mobileText) && mobileText.startsWith("+")) {
			return mobileText;
		}
		return (TextUtils.isEmpty(mobileCode) ? "" : mobileCode)
				+ mobileText;
	}

	@Override
	public void onSuccess(Object obj) {
		// Only UserBean replies of type 5 (the SMS send) are handled. A failed send stops the
		// countdown and shows the server message, or the default failure text when that message is
		// empty.
		if (obj != null && obj instanceof UserBean) {
			UserBean bean = (UserBean) obj;
			switch (bean.type) { // 根据请求类型 分别处理数据结果
			case 5:// 发送短信验证码结果
				if (bean.errno == 0) {
					ToastUtils.showToast(this, getString(StringIds.sms_code_send_ok_text));
				} else {
					stopCountdown();
					ToastUtils.showToast(this, TextUtils.isEmpty(bean.errmsg) ? getString(
							StringIds.sms_code_send_fail_text) : bean.errmsg);
				}
				break;
			}
		}
	}

	@Override
	public void onError(VolleyError error, int errno, String errmsg, Object obj) {
		// Errors go through the same path as successes, so a failed SMS send carrying a UserBean
		// also stops the countdown; any other object is ignored.
		onSuccess(obj);
	}
}
