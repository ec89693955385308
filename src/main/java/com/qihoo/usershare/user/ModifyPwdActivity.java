/*
 * Lets the user change their password by typing the current one and the new one twice, then sends
 * the change to UserInfoManager. Three TextWatchers copy each field into pwd, newPwd and againPwd
 * on every edit and refresh the button and strength hint, so submit reads those fields, not the
 * views. submit checks the network, that both new entries match, and the length, then encodes both
 * passwords and sends a weak flag. The reply comes back through onSuccess as type 19. Back, skip,
 * a successful change and a successful forgot-password flow all return RESULT_OK.
 */
package com.qihoo.usershare.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallavel.lib.asocial.util.EncodeUtil;
import com.android.volley.VolleyError;
import com.qihoo.usershare.AppResourceIds;
import com.qihoo.usershare.base.BaseFragmentActivity;
import com.qihoo.usershare.user.bean.UserBean;
import com.qihoo.usershare.user.manager.RequestCallback;
import com.qihoo.usershare.util.NetworkUtils;
import com.qihoo.usershare.util.PasswordChecker;
import com.qihoo.usershare.util.ToastUtils;
import com.qihoo.usershare.util.UserInfoManager;
import com.qihoo.usershare.views.TopBarView;
import com.qihoo.utils.Logger;

public class ModifyPwdActivity extends BaseFragmentActivity implements View.OnClickListener, RequestCallback<UserBean> {
	
	private TopBarView topBar;
	private UserInfoManager accountManager;
	private View loadingView;

	private TextView dangerTips;
	private TextView titleTv;
	private EditText pwdEdit;
	private EditText newPwdEdit;
	private EditText againPwdEdit;
	private TextView pwdSafetyTv;
	private Button completeBtn;
	private TextView forgetPwdTv;
	
	private String pwd = "";
	private String newPwd = "";
	private String againPwd = "";
	
	/**
	 * A value of 2 hides the risk tip and the skip button, and any other value shows both; it is
	 * also forwarded to ForgetPwdActivity.
	 */
	private int type = 0;
	/**
	 * May become null when the intent has no "mobile" extra; openForgetPwd forwards it only when
	 * non-empty.
	 */
	private String mobile = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If reading the extras throws, type and mobile keep their defaults of 0 and "".
		try {
			if (getIntent() != null) {
				type = getIntent().getIntExtra("type", 0);
				mobile = getIntent().getStringExtra("mobile");
			}
		} catch (Exception e) {
		}
		setContentView(AppResourceIds.LayoutIds.activity_modify_pwd_view);
		accountManager = UserInfoManager.getInstance();
		
		initViews();
	}
	
	
	private void initViews() {
		loadingView = findViewById(AppResourceIds.ViewIds.loading_view);
		// Starts hidden and appears only while a change request is in flight.
		hideLoading();

		titleTv = (TextView) findViewById(AppResourceIds.ViewIds.title_tv);
		dangerTips = (TextView) findViewById(AppResourceIds.ViewIds.danger_tv_tips);
		
		topBar = (TopBarView) findViewById(AppResourceIds.ViewIds.topbar_view);
		titleTv.setText(getString(AppResourceIds.StringIds.title_modify_pwd_text));
		topBar.titleView.setVisibility(View.GONE);
		topBar.leftButton.setOnClickListener(this);
		topBar.rightButton.setOnClickListener(this);
		
		if(type == 2){
			dangerTips.setVisibility(View.GONE);
			topBar.rightButton.setVisibility(View.GONE);
		}else{	
			dangerTips.setVisibility(View.VISIBLE);
			topBar.rightButton.setVisibility(View.VISIBLE);
			topBar.rightButton.setText("跳过");
		}
		
		pwdEdit = (EditText) findViewById(AppResourceIds.ViewIds.pwd_et);
		pwdEdit.addTextChangedListener(pwdWatcher);
		
		newPwdEdit = (EditText) findViewById(AppResourceIds.ViewIds.new_pwd_et);
		newPwdEdit.addTextChangedListener(newPwdWatcher);
		
		againPwdEdit = (EditText) findViewById(AppResourceIds.ViewIds.again_new_pwd_et);
		againPwdEdit.addTextChangedListener(againPwdWatcher);
		
		pwdSafetyTv = (TextView) findViewById(AppResourceIds.ViewIds.pwd_safey_tv);
		completeBtn = (Button) findViewById(AppResourceIds.ViewIds.complete_btn);
		completeBtn.setOnClickListener(this);
		
		forgetPwdTv = (TextView) findViewById(AppResourceIds.ViewIds.forget_pwd_tv);
		forgetPwdTv.setOnClickListener(this);
	}
	
	/**
	 * An empty or strong new password shows the neutral, left-aligned hint; only a non-empty weak
	 * one shows the warning, centred. For example, typing one weak character switches to the
	 * warning, and clearing the field switches back.
	 */
	private void updateSafetyHint() {
		if(TextUtils.isEmpty(newPwd)) {
			pwdSafetyTv.setText(getString(AppResourceIds.StringIds.next_time_use_new_acount_login_text));
			pwdSafetyTv.setTextColor(getResources().getColor(AppResourceIds.ColorIds.text_safe_tips));
			pwdSafetyTv.setGravity(Gravity.LEFT);
		} else if(!PasswordChecker.isStrongPassword(newPwd)) {
			pwdSafetyTv.setText(getString(AppResourceIds.StringIds.password_safety_text));
			pwdSafetyTv.setTextColor(getResources().getColor(AppResourceIds.ColorIds.text_pink_new));
			pwdSafetyTv.setGravity(Gravity.CENTER);
		} else {
			pwdSafetyTv.setText(getString(AppResourceIds.StringIds.next_time_use_new_acount_login_text));
			pwdSafetyTv.setTextColor(getResources().getColor(AppResourceIds.ColorIds.text_safe_tips));
			pwdSafetyTv.setGravity(Gravity.LEFT);
		}
	}
	
	/**
	 * Enables the button once all three fields are non-empty; match and length are checked later,
	 * in submit.
	 */
	private void updateSubmitState() {
		if (TextUtils.isEmpty(pwd) || 
				TextUtils.isEmpty(newPwd) || 
				TextUtils.isEmpty(againPwd)) {
			completeBtn.setEnabled(false);
		} else {
			completeBtn.setEnabled(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// The caller receives RESULT_OK whether or not the password changed.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == AppResourceIds.ViewIds.top_bar_left_btn
				|| id == AppResourceIds.ViewIds.top_bar_right_btn) {
			onBackPressed();
		} else if (id == AppResourceIds.ViewIds.complete_btn) {
			submit();
		} else if (id == AppResourceIds.ViewIds.forget_pwd_tv) {
			openForgetPwd();
		}
	}
	
	private void submit() {
		// The checks run in order and stop at the first failure with a toast. A weak password of
		// valid length is still sent, only flagged "Y" instead of "N".
		if(!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.showToast(this, getString(AppResourceIds.StringIds.network_disabled));
		} else if(!TextUtils.equals(newPwd, againPwd)) {
			ToastUtils.showToast(this, getString(AppResourceIds.StringIds.tow_times_pwd_different));
		} else if(!PasswordChecker.isLengthValid(newPwd)) {
			ToastUtils.showToast(this, getString(AppResourceIds.StringIds.pwd_pattern_error_text));
		} else {
			showLoading();
			String weak = "N";
			if(!PasswordChecker.isStrongPassword(newPwd)){
				weak = "Y";
			}
			Logger.e("http", "weak="+weak); 
			// Both passwords are encoded with EncodeUtil before they are handed to the request.
			accountManager.requestPasswordChange(this, EncodeUtil.encode(pwd), EncodeUtil.encode(newPwd), weak, this);
		}
	}
	
	/**
	 * Forwards type, the mobile number when present, and from="modpass"; the screen opens under
	 * request 101.
	 */
	private void openForgetPwd() {
		Intent intent = new Intent(this, ForgetPwdActivity.class);
		intent.putExtra("type", type);
		if(!TextUtils.isEmpty(mobile)){
			intent.putExtra("mobile",mobile);
		}
		intent.putExtra("from", "modpass");
		startActivityForResult(intent, 101);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful forgot-password flow also closes this screen with RESULT_OK.
		if (requestCode == 101 
				&& resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	
	private TextWatcher pwdWatcher = new TextWatcher() {
		
		// The current password needs no strength hint, so only the button state is refreshed.
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			pwd = s.toString();
			updateSubmitState();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	private TextWatcher newPwdWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			newPwd = s.toString();
			updateSafetyHint();
			updateSubmitState();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	private TextWatcher againPwdWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			againPwd = s.toString();
			updateSubmitState();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	private void showLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onSuccess(UserBean data) {
		if (isFinishing()) {
			return ;
		}
		// Only type 19 is handled. The loading view hides on either outcome, and a failure leaves
		// the screen open so the user can retry.
		switch (data.type) {
		case 19:
			hideLoading();
			if (data.errno == 0) {
				ToastUtils.showToast(ModifyPwdActivity.this, getString(AppResourceIds.StringIds.modify_pwd_ok_text));
				setResult(RESULT_OK);
				finish();
			} else {
				ToastUtils.showToast(ModifyPwdActivity.this, TextUtils.isEmpty(data.errmsg) ? getString(AppResourceIds.StringIds.modify_pwd_fail_text) : data.errmsg);
			}
			break;
		}
	}
	
	/**
	 * Errors go through the same handling, so data must be non-null.
	 */
	@Override
	public void onError(VolleyError error, int errorNo, String errorMsg, UserBean data) {
		onSuccess(data);
	}
}
