/*
 * Collects a mobile number, an SMS code and, in register mode, a password, then either registers
 * an account or binds the mobile, depending on the "type" extra. Text watchers copy each field
 * into member strings and then refresh the clear buttons, the password hint, the SMS button and
 * the submit button. Tapping the SMS button sends a request through UserInfoManager and starts a
 * 60-second countdown. The countdown is driven by one-second messages that WeakMessageHandler
 * delivers back to onMessage. Every server reply, including error replies forwarded by onError, is
 * dispatched in onSuccess by its type. Region name and country code start from UrlUtils and can be
 * replaced through a picker started with request code 102.
 */
package com.qihoo.usershare.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallavel.lib.asocial.util.EncodeUtil;
import com.android.volley.VolleyError;
import com.qihoo.usershare.AppResourceIds.ColorIds;
import com.qihoo.usershare.AppResourceIds.DrawableIds;
import com.qihoo.usershare.AppResourceIds.LayoutIds;
import com.qihoo.usershare.AppResourceIds.StringIds;
import com.qihoo.usershare.AppResourceIds.ViewIds;
import com.qihoo.usershare.base.BaseFragmentActivity;
import com.qihoo.usershare.user.bean.PhoneNumberBean;
import com.qihoo.usershare.user.bean.UserBean;
import com.qihoo.usershare.user.manager.BindDialogManager;
import com.qihoo.usershare.user.manager.PreferenceManager;
import com.qihoo.usershare.user.manager.RequestCallback;
import com.qihoo.usershare.user.manager.ValidateCodeDialog;
import com.qihoo.usershare.user.manager.WeakMessageHandler;
import com.qihoo.usershare.util.NetworkUtils;
import com.qihoo.usershare.util.PasswordChecker;
import com.qihoo.usershare.util.ToastUtils;
import com.qihoo.usershare.util.UrlUtils;
import com.qihoo.usershare.util.UserInfoManager;
import com.qihoo.usershare.views.TopBarView;
import com.qihoo.utils.AppContextHolder;

/**
 * The activity of register/bind user account
 */
public class RegisterActivity extends BaseFragmentActivity
		implements View.OnClickListener, RequestCallback<UserBean>, WeakMessageHandler.MessageListener {

	private TopBarView topBarView;
	private View loadingView;
	private TextView titleTv;
	private View locationLayout;
	private TextView locationTv;
	private EditText mobileEt;
	private EditText pwdEt;
	private EditText smsCodeEt;
	private TextView smsCodeTv;
	private TextView pwdSafeTv;
	private TextView clearMobileTv;
	private TextView clearPwdTv;
	private TextView clearCodeTv;
	private TextView pwdVisibleTv;
	private View pwdLayout;
	private Button nextBtn;
	private TextView regAgreementTv;
	private TextView agreement1Tv;
	private TextView agreement2Tv;

	/**
	 * Shown together by showLocation and sent with every request; buildFullMobile prefixes codes
	 * to the typed number unless the number already starts with "+".
	 */
	private String codes = UrlUtils.getCountryCode();
	private String regionName = UrlUtils.getCountryName();
	// the register type: 0-register account; 1-bind mobile
	private int type = 0;
	/**
	 * Becomes "Y" when updatePwdHint sees a non-empty password that PasswordChecker does not rate
	 * strong, and "N" when it does. Clearing the password keeps the last value. It is sent with
	 * both the register and the bind request.
	 */
	private String pwdSafeFlag = "N";
	/**
	 * Starts true, flips on each tap of the agreement views and must be true for updateNextButton
	 * to enable submit. In bind mode the agreement views are hidden, so it stays true.
	 */
	private boolean agreed = true;
	private String mobile;
	private String password;
	private String smsCode;
	private boolean skip;// whether the skip button is shown
	/**
	 * Seconds left before the SMS button unlocks; set to 60 by startCountdown and resetCountdown
	 * and lowered by one on each handler message.
	 */
	private int countdown = 60;
	/**
	 * Set true by the first tick in onMessage and false by resetCountdown; while true,
	 * updateSmsButton keeps the SMS button disabled whatever the mobile field holds.
	 */
	private boolean counting = false;
	private ValidateCodeDialog captchaDialog;
	private UserInfoManager userApi;
	/**
	 * Read only in onBackPressed, where bind mode with from == 1 shows an extra toast.
	 */
	private int from = 0;
	/**
	 * Holds this activity as its listener; message what 0 is the countdown tick that reaches
	 * onMessage.
	 */
	private WeakMessageHandler handler = new WeakMessageHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If reading the extras throws, the defaults stay: register mode, no skip button, from 0.
		try {
			if (getIntent() != null) {
				this.type = getIntent().getIntExtra("type", 0);
				this.skip = getIntent().getBooleanExtra("skip", false);
				this.from = getIntent().getIntExtra("from", 0);
			}
		} catch (Exception ex) {
			// do nothing
		}

		this.userApi = UserInfoManager.getInstance();

		// The layout must be set before initViews looks up views, and showLocation needs
		// locationTv from initViews.
		setContentView(LayoutIds.activity_register_view);

		initViews();
		showLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so onMessage does not touch the views after the activity is
		// destroyed.
		cancelCountdown();
	}

	private void initViews() {
		this.loadingView = findViewById(ViewIds.loading_view);
		hideLoading();

		// set title
		titleTv = (TextView) findViewById(ViewIds.title_tv);
		topBarView = (TopBarView) findViewById(ViewIds.topbar_view);
		// The screen title goes in titleTv, so the top bar's own title is hidden.
		topBarView.titleView.setVisibility(View.GONE);

		topBarView.leftButton.setOnClickListener(this);
		if (type == 1) {
			titleTv.setText(getString(StringIds.title_bind_mobile_text));
		} else {
			titleTv.setText("手机号注册");
		}

		// mobile location
		topBarView.rightButton.setVisibility(View.GONE);
		locationLayout = findViewById(ViewIds.select_mobile_location_layout);
		locationTv = (TextView) findViewById(ViewIds.select_mobile_location_tv);
		locationLayout.setOnClickListener(this);

		// edittext of mobile number
		mobileEt = (EditText)findViewById(ViewIds.mobile_et);
		smsCodeTv = (TextView)findViewById(ViewIds.sms_code_tv);
		smsCodeTv.setOnClickListener(this);

		pwdLayout = findViewById(ViewIds.pwd_layout);
		// edittext of password
		pwdEt = (EditText)findViewById(ViewIds.pwd_et);
		// Bind mode hides the password row; updateNextButton and submit skip their password checks
		// when type is 1.
		if (type == 1) {
			pwdLayout.setVisibility(View.GONE);
		}

		mobileEt.addTextChangedListener(mobileWatcher);
		pwdEt.addTextChangedListener(pwdWatcher);
		// edittext of sms code
		smsCodeEt = (EditText)findViewById(ViewIds.sms_code_et);
		smsCodeEt.addTextChangedListener(smsCodeWatcher);

		// pwd safe level text view
		pwdSafeTv = (TextView) findViewById(ViewIds.pwd_safey_tv);
		clearMobileTv = (TextView) findViewById(ViewIds.clear_mobile_tv);
		clearMobileTv.setOnClickListener(this);
		clearPwdTv = (TextView) findViewById(ViewIds.clear_pwd_tv);
		clearPwdTv.setOnClickListener(this);
		clearCodeTv = (TextView) findViewById(ViewIds.clear_code_tv);
		clearCodeTv.setOnClickListener(this);
		pwdVisibleTv = (TextView) findViewById(ViewIds.pwd_visible_tv);
		pwdVisibleTv.setOnClickListener(this);
		nextBtn = (Button) findViewById(ViewIds.next_btn);
		nextBtn.setOnClickListener(this);

		// registration agreement view
		regAgreementTv = (TextView) findViewById(ViewIds.reg_agreement_tv);
		agreement1Tv = (TextView) findViewById(ViewIds.agreement1);
		agreement2Tv = (TextView) findViewById(ViewIds.agreement2);
		regAgreementTv.setSelected(agreed);
		regAgreementTv.setOnClickListener(this);
		agreement1Tv.setOnClickListener(this);
		agreement2Tv.setOnClickListener(this);

		if (type == 1) {
			findViewById(ViewIds.agreement).setVisibility(View.GONE);
			nextBtn.setText("绑定");
		} else {
			nextBtn.setText("完成");
		}

		// When shown, the right button goes through onClick to onBackPressed, which sets RESULT_OK
		// in bind mode.
		if (skip) {
          topBarView.rightButton.setText("跳过");
          topBarView.rightButton.setVisibility(View.VISIBLE);
          topBarView.rightButton.setOnClickListener(this);
		} else {
			topBarView.rightButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The field is assigned before the update methods run because each of them reads mobile.
	 */
	private TextWatcher mobileWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			mobile = charSequence.toString();
			updateSmsButton();
			updateClearMobile();
			updateNextButton();
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	};

	private TextWatcher pwdWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			password = charSequence.toString();
			updatePwdHint();
			updateNextButton();
			updateClearPwd();
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	};

	private TextWatcher smsCodeWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			smsCode = charSequence.toString();
			updateNextButton();
			updateClearCode();
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	};

	/**
	 * An empty password hides the hint and leaves pwdSafeFlag unchanged; otherwise the hint is
	 * shown only for passwords PasswordChecker does not rate strong.
	 */
	private void updatePwdHint() {
		if (TextUtils.isEmpty(password)) {
			pwdSafeTv.setVisibility(View.GONE);
		} else if (!PasswordChecker.isStrongPassword(password)){
			pwdSafeTv.setVisibility(View.VISIBLE);
			pwdSafeFlag = "Y";
		} else {
			pwdSafeTv.setVisibility(View.GONE);
			pwdSafeFlag = "N";
		}
	}

	private void updateClearMobile() {
		if (TextUtils.isEmpty(mobile)) {
			clearMobileTv.setVisibility(View.GONE);
		} else {
			clearMobileTv.setVisibility(View.VISIBLE);
		}
	}

	private void updateClearPwd() {
		if (TextUtils.isEmpty(password)) {
			clearPwdTv.setVisibility(View.GONE);
		} else {
			clearPwdTv.setVisibility(View.VISIBLE);
		}
	}

	private void updateClearCode() {
		if (TextUtils.isEmpty(smsCode)) {
			clearCodeTv.setVisibility(View.GONE);
		} else {
			clearCodeTv.setVisibility(View.VISIBLE);
		}
	}

	private void togglePwdVisible() {
		// Compares against the shared PasswordTransformationMethod instance to switch between
		// masked and plain display, then moves the cursor back to the end and swaps the eye icon.
		if (pwdEt.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
			pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			pwdEt.setSelection(pwdEt.length());
			pwdVisibleTv.setBackgroundResource(DrawableIds.pwd_eye_on_selector);
		} else {
			pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
			pwdEt.setSelection(pwdEt.length());
			pwdVisibleTv.setBackgroundResource(DrawableIds.pwd_eye_off_selector);
		}
	}

	/**
	 * Opens the agreement page in ActivityH5Inner, passing the URL from UrlUtils with sharing
	 * turned off.
	 */
	public void openAgreement() {
		Intent iWebView = new Intent(RegisterActivity.this, ActivityH5Inner.class);
		iWebView.putExtra("URL", UrlUtils.getAgreementUrl());
		iWebView.putExtra("share", false);
		startActivity(iWebView);
	}

	/**
	 * Only enablement and styling change here; the button text is set by startCountdown, onMessage
	 * and resetCountdown.
	 */
	private void updateSmsButton() {
		if (counting) {
			smsCodeTv.setEnabled(false);
			smsCodeTv.setBackgroundResource(DrawableIds.sms_code_btn_bg_countdown);
			smsCodeTv.setTextColor(getResources().getColor(ColorIds.text_pink_new));
		} else {
			if (!TextUtils.isEmpty(mobile)) {
				smsCodeTv.setEnabled(true);
			} else {
				smsCodeTv.setEnabled(false);
			}

			smsCodeTv.setBackgroundResource(DrawableIds.sms_code_btn_bg_selector);
			smsCodeTv.setTextColor(getResources().getColorStateList(ColorIds.sms_code_text_color));
		}
	}

	/**
	 * For example, with mobile "123", code "4567", an empty password and agreed true, bind mode
	 * (type 1) enables the button and register mode disables it.
	 */
	private void updateNextButton() {
		if (TextUtils.isEmpty(mobile) || (type != 1 && TextUtils.isEmpty(password))
				|| TextUtils.isEmpty(smsCode) || !agreed) {
			nextBtn.setEnabled(false);
		} else {
			nextBtn.setEnabled(true);
		}
	}

	/**
	 * Sends action "reg" with an empty captcha and starts the countdown at once, without waiting
	 * for the reply; some error replies in onSuccess call resetCountdown.
	 */
	private void requestRegisterSms() {
		this.userApi.requestBindAccount(this, buildFullMobile(),
				"reg", "", regionName, codes, this);

		startCountdown();
	}

	private void requestBindSms() {
		this.userApi.requestBindAccount(this, buildFullMobile(),
				"bind", "", regionName, codes, this);

		startCountdown();
	}

	/**
	 * Also used by the captcha dialog's refresh and after some error replies; unlike the other SMS
	 * requests, it does not start the countdown.
	 */
	private void requestCaptchaSms() {
		this.userApi.requestSmsCode(this, buildFullMobile(), regionName, codes, this);
	}

	/**
	 * One dialog is created lazily and reused. If it is already showing, only its image is
	 * reloaded, so no second listener is attached. On confirm, the SMS request is sent again with
	 * the entered code, using "bind" or "reg" according to type, and the countdown restarts.
	 */
	private void showCaptchaDialog(String imgUrl) {
		if (captchaDialog == null) {
			captchaDialog = new ValidateCodeDialog(this);
		}
		if (captchaDialog.dialog != null && captchaDialog.dialog.isShowing()) {
			captchaDialog.loadCodeImage(imgUrl);
		} else {
			captchaDialog.show(imgUrl, new ValidateCodeDialog.ValidateCodeListener() {
				@Override
				public void onRefresh() {
					requestCaptchaSms();
				}

				@Override
				public void onConfirm(String code) {
					if (type == 1) {
						userApi.requestBindAccount(RegisterActivity.this, buildFullMobile(),
								"bind", code, regionName, codes, RegisterActivity.this);
					} else {
						userApi.requestBindAccount(RegisterActivity.this, buildFullMobile(),
								"reg", code, regionName, codes, RegisterActivity.this);
					}

					startCountdown();
				}
			});
		}
	}

	/**
	 * The network check comes first, and the password length is checked only in register mode. The
	 * loading view shown here is hidden by onSuccess when a reply arrives.
	 */
	private void submit() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.showToast(this, getString(StringIds.network_disabled));
			return;
		}

		if (type == 0 && !PasswordChecker.isLengthValid(password)) {
			ToastUtils.showToast(this, getString(StringIds.pwd_pattern_error_text));
			return;
		}

		showLoading();
		if (type == 1) {
			bindMobile();
		} else {
			registerAccount();
		}
	}

	/**
	 * Bind sends the full number under "mobile" with the SMS code, an empty string and pwdSafeFlag
	 * through requestExtendedAction.
	 */
	private void bindMobile() {
		userApi.requestExtendedAction(this, buildFullMobile(),
				"mobile", smsCode, "", pwdSafeFlag, regionName, codes, RegisterActivity.this);
	}

	/**
	 * The password is sent through EncodeUtil.encode rather than as typed.
	 */
	private void registerAccount() {
		userApi.requestAccountUpdate(this, buildFullMobile(),
				EncodeUtil.encode(password),
				smsCode, regionName, codes, pwdSafeFlag, RegisterActivity.this);
	}

	private void selectLocation() {
		Intent intent = new Intent(this, PhoneNumberListActivity.class);
		// 102 is the request code that onActivityResult matches.
		startActivityForResult(intent, 102);
	}

	/**
	 * Both top bar buttons act as back, so the skip button follows the onBackPressed path.
	 */
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == ViewIds.select_mobile_location_layout) {
			selectLocation();
		} else if (viewId == ViewIds.sms_code_tv) {
			if (type == 1) {
				requestBindSms();
			} else {
				requestRegisterSms();
			}
		} else if (viewId == ViewIds.top_bar_left_btn || viewId == ViewIds.top_bar_right_btn) {
			onBackPressed();
		} else if (viewId == ViewIds.clear_mobile_tv) {
			mobileEt.setText("");
		} else if (viewId == ViewIds.clear_pwd_tv) {
			pwdEt.setText("");
		} else if (viewId == ViewIds.clear_code_tv) {
			smsCodeEt.setText("");
		} else if (viewId == ViewIds.pwd_visible_tv) {
			togglePwdVisible();
		} else if (viewId == ViewIds.next_btn) {
			submit();
		} else if(viewId == ViewIds.reg_agreement_tv || viewId == ViewIds.agreement1) {
			agreed = !agreed;
			regAgreementTv.setSelected(agreed);
			updateNextButton();
		} else if(viewId == ViewIds.agreement2) {
			openAgreement();
		}
	}

	@Override
	public void onBackPressed() {
		// In bind mode with the skip button, leaving sets RESULT_OK before the activity finishes.
		if (type == 1 && skip) {
			setResult(RESULT_OK);
		}
		if (type==1&&from==1) {
			ToastUtils.showToast(AppContextHolder.getContext(), "取消绑定，未打开幸运礼盒\n可在“我的签到”再次查看并打开");
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks, other request codes and a missing bean all leave the current region
		// unchanged.
		if (requestCode == 102 && resultCode == RESULT_OK) {
			if (data != null) {
				PhoneNumberBean bean = data.getParcelableExtra("bean");
				if (bean != null) {
					regionName = bean.zh;
					codes = bean.codes;

					showLocation();
				}
			}
		}
	}

	private void showLocation() {
		locationTv.setText(regionName + " " + codes);
	}

	private void showLoading() {
		if (this.loadingView != null) {
			this.loadingView.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoading() {
		if (this.loadingView != null) {
			this.loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes any pending tick first, so repeated taps never run two timers. The first tick
	 * arrives after 1000 ms, so the label reads 60 for one second.
	 */
	private void startCountdown() {
		this.countdown = 60;
		this.handler.removeMessages(0);

		smsCodeTv.setEnabled(false);
		smsCodeTv.setBackgroundResource(DrawableIds.sms_code_btn_bg_countdown);
		smsCodeTv.setText("重新获取(" + this.countdown + ")");
		smsCodeTv.setTextColor(getResources().getColor(ColorIds.text_pink_new));
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * Cancels the pending tick and returns the button to its enabled, resend state.
	 */
	private void resetCountdown() {
		this.handler.removeMessages(0);
		this.counting = false;

		this.countdown = 60;
		smsCodeTv.setText("重新发送");
		smsCodeTv.setEnabled(true);
		smsCodeTv.setTextColor(getResources().getColorStateList(ColorIds.sms_code_text_color));
		smsCodeTv.setBackgroundResource(DrawableIds.sms_code_btn_bg_selector);
	}

	private void cancelCountdown() {
		this.handler.removeMessages(0);
	}

	private void finishWithOk() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * For example, if codes were "+86" and mobile "13800000000", the result is "+8613800000000"; a
	 * mobile such as "+4412345" is returned unchanged; an empty codes value yields the mobile
	 * alone.
	 */
	private String buildFullMobile() {
		if (!TextUtils.isEmpty(mobile) && mobile.startsWith("+")) {
			return mobile;
		}

		return (TextUtils.isEmpty(this.codes) ? "" : this.codes) + this.mobile;
	}

	/**
	 * Trace: after startCountdown sets 60, the first tick gives 59, updates the label, schedules
	 * the next tick and sets counting. The sixtieth tick reaches 0 and calls resetCountdown.
	 * updateSmsButton then applies the style that matches counting.
	 */
	@Override
	public void onMessage(Message msg) {
		this.countdown--;

		if (this.countdown <= 0) {
			resetCountdown();
		} else {
			smsCodeTv.setEnabled(false);
			smsCodeTv.setText("重新获取(" + this.countdown + ")");
			this.handler.sendEmptyMessageDelayed(0, 1000);
			this.counting = true;
		}

		updateSmsButton();
	}

	/**
	 * Nothing runs once the activity is finishing. Each handled type hides the loading view, and
	 * reply types not listed here are ignored.
	 */
	@Override
	public void onSuccess(final UserBean resp) {
		if (isFinishing()) {
			return;
		}

		switch (resp.type) {
			// A successful reply carrying a non-empty captcha value opens or refreshes the captcha
			// dialog; an error reply shows its message.
			case 16:
				hideLoading();
				if (resp.errno == 0) {
					if (!TextUtils.isEmpty(resp.captcha)) {
                        showCaptchaDialog(resp.captcha);
					}
				} else {
					ToastUtils.showToast(this, resp.errmsg);
				}
				break;

			// Success sets the newcomer preference and returns RESULT_OK. Errno 1112 offers a
			// dialog whose confirm finishes with result 101. Other errors show a toast, with the
			// server message or a default, and 1109 also clears the code field.
			case 14:
				hideLoading();
				if (resp.errno == 0) {
					PreferenceManager.setNewComer(true);
					finishWithOk();
				} else if (resp.errno == 1112) {// mobile number already in use
					final BindDialogManager bindDialog = new BindDialogManager(this);
					bindDialog.show(BindDialogManager.BindType.RegisterFail, "", resp.errmsg,
							new BindDialogManager.BindDialogListener() {
								@Override
								public void onCancel() {
									bindDialog.dismiss();
								}

								@Override
								public void onConfirm() {
									bindDialog.dismiss();
									setResult(101);
									finish();
								}
							});
				} else {
					if (resp.errno == 1109) {//sms code not right
						smsCodeEt.setText(null);
					}

					ToastUtils.showToast(RegisterActivity.this,
							TextUtils.isEmpty(resp.errmsg) ? getString(StringIds.register_fail_text)
									: resp.errmsg);
				}
				break;

			// Success returns the typed mobile in the "mobile" extra. On error, an empty message
			// shows the network text, 1115 to 1117 open a bind-fail dialog, 1112 shows a fixed
			// toast, and others show the server message.
			case 20:
				hideLoading();
				if (resp.errno == 0) {
					ToastUtils.showToast(this, getString(StringIds.mobile_bind_ok_text));

					Intent intent = new Intent();
					intent.putExtra("mobile", mobile);
					setResult(RESULT_OK, intent);

					finish();
				} else {
					if (TextUtils.isEmpty(resp.errmsg)) {
						ToastUtils.showToast(this, getString(StringIds.network_disabled));
					} else if (resp.errno == 1115 || resp.errno == 1116 || resp.errno == 1117) {
						final BindDialogManager bindDialog = new BindDialogManager(this);
						bindDialog.show(BindDialogManager.BindType.BindFail,
								getString(StringIds.mobile_bind_fail_text), resp.errmsg,
								new BindDialogManager.BindDialogListener() {
									@Override
									public void onCancel() {
										bindDialog.dismiss();
									}

									@Override
									public void onConfirm() {
										bindDialog.dismiss();
									}
								});
					} else if (resp.errno == 1112) {
						ToastUtils.showToast(this, "该手机号已被占用，请更换其他手机号");
					} else {
						ToastUtils.showToast(this, resp.errmsg);
					}
				}
				break;

			// Success shows a toast and closes the captcha dialog. For 1122, 1120 and 1010, the
			// countdown is reset and requestCaptchaSms is sent again, with 1120 also clearing the
			// captcha input. Other errors reset the countdown and show a toast.
			case 30:
				hideLoading();
				if (resp.errno == 0) {
					ToastUtils.showToast(this, getString(StringIds.sms_code_send_ok_text));
					if (captchaDialog != null) {
						captchaDialog.dismiss();
					}
				} else if ((resp.errno == 1122) || (resp.errno == 1120) || (resp.errno == 1010)) {
					ToastUtils.showToast(this, resp.errmsg);
					if (resp.errno == 1120 && (captchaDialog != null)) {
						captchaDialog.clearInput();
					}
					resetCountdown();
					requestCaptchaSms();
				} else {
					resetCountdown();
					ToastUtils.showToast(this,
							TextUtils.isEmpty(resp.errmsg) ? getString(StringIds.sms_code_send_fail_text) : resp.errmsg);
				}
				break;
		}
	}

	/**
	 * Error replies go through the same per-type handling as successes.
	 */
	@Override
	public void onError(VolleyError error, int type, String req, UserBean resp) {
		onSuccess(resp);
	}
}
