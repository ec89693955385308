/*
 * Lets the user choose a new account password. A text watcher on the password field keeps the
 * mirrored mNewPwd, the strength tip, the clear button and the complete button in step with each
 * change. Pressing complete checks the network and the length, shows the loading view and hands
 * the encoded password to UserInfoManager, which answers through onSuccess or onError. A
 * successful reply either closes the screen with RESULT_OK or, when no nickname is stored, first
 * opens SetNickNameActivity under request code 102; onActivityResult then closes this screen once
 * that screen returns OK.
 */
package com.qihoo.usershare.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallavel.lib.asocial.util.EncodeUtil;
import com.android.volley.VolleyError;
import com.qihoo.usershare.AppResourceIds;
import com.qihoo.usershare.base.BaseFragmentActivity;
import com.qihoo.usershare.util.NetworkUtils;
import com.qihoo.usershare.util.ToastUtils;
import com.qihoo.usershare.util.UserInfoManager;
import com.qihoo.usershare.util.PasswordChecker;
import com.qihoo.usershare.user.bean.UserBean;
import com.qihoo.usershare.user.manager.RequestCallback;
import com.qihoo.usershare.views.TopBarView;

public class SetPwdActivity extends BaseFragmentActivity implements 
        View.OnClickListener, RequestCallback<UserBean>{
	
	/**
	 * Singleton fetched in onCreate; submitPwd sends the password request through it.
	 */
	private UserInfoManager mAccountManager;
	
	private View mLoadingView;

	private EditText mPwdET;
	private Button mCompleteBtn;
	private TextView mClearPwdView;
	private TextView mPwdVisibleView;
	private TextView mPwdSafeView;
	private TopBarView mActionBar;
	
    private String mInitialPwd = "";
    /**
     * Copy of the field's text, refreshed in onTextChanged; submitPwd and the tip and button
     * helpers read this copy rather than the EditText.
     */
    private String mNewPwd = "";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResourceIds.LayoutIds.activity_set_pwd_view);
		
		mAccountManager = UserInfoManager.getInstance();

		// Must run after setContentView, because every findViewById looks up the inflated layout.
		initViews();
	}
	
	private void initViews(){
		mLoadingView = findViewById(AppResourceIds.ViewIds.loading_view);
        // Hidden at start so the form is usable until submitPwd shows it.
        hideLoading();
        
        mActionBar = (TopBarView) findViewById(AppResourceIds.ViewIds.topbar_view);
		mActionBar.titleView.setText(getString(AppResourceIds.StringIds.title_set_pwd_text));
		mActionBar.titleView.setVisibility(View.VISIBLE);
        mActionBar.leftButton.setOnClickListener(this);

        mPwdET = (EditText) findViewById(AppResourceIds.ViewIds.pwd_et);
        mPwdET.addTextChangedListener(mPwdWatcher);
        
        mPwdSafeView = (TextView) findViewById(AppResourceIds.ViewIds.pwd_safey_tv);
        
        mCompleteBtn = (Button) findViewById(AppResourceIds.ViewIds.complete_btn);
        mCompleteBtn.setOnClickListener(this);
        
        mClearPwdView = (TextView) findViewById(AppResourceIds.ViewIds.clear_pwd_tv);
        mClearPwdView.setOnClickListener(this);
        
        mPwdVisibleView = (TextView) findViewById(AppResourceIds.ViewIds.pwd_visible_tv);
        mPwdVisibleView.setOnClickListener(this);
	}
	
    private void togglePwdVisible() {
    	// Identity check against the shared singleton: if the field holds any other
    	// transformation, the else branch masks it.
    	if(mPwdET.getTransformationMethod() == PasswordTransformationMethod.getInstance()){
    		mPwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    		// Puts the cursor after the last character so typing continues at the end of the text.
    		mPwdET.setSelection(mPwdET.length());
			mPwdVisibleView.setBackgroundResource(AppResourceIds.DrawableIds.pwd_eye_on_selector);
    	} else {
    		mPwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
    		mPwdET.setSelection(mPwdET.length());
			mPwdVisibleView.setBackgroundResource(AppResourceIds.DrawableIds.pwd_eye_off_selector);
    	}
    }
	
	private TextWatcher mPwdWatcher = new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// This also fires for programmatic edits, so clearing the field from onClick resets
			// the tip, disables complete and hides the clear button too.
			mNewPwd =  s.toString();
			updateSafetyTips();
			updateCompleteEnabled();
			updateClearVisibility();
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private void updateClearVisibility(){
		if (TextUtils.isEmpty(mNewPwd)) {
			mClearPwdView.setVisibility(View.GONE);
		} else {
			mClearPwdView.setVisibility(View.VISIBLE);
		}
	}
	
	private void updateSafetyTips(){
		// Empty and strong input both show the login hint; only a weak non-empty password switches
		// to the centred pink warning.
		if (TextUtils.isEmpty(mNewPwd)) {
			mPwdSafeView.setText(getString(AppResourceIds.StringIds.next_time_use_new_acount_login_text));
			mPwdSafeView.setTextColor(getResources().getColor(AppResourceIds.ColorIds.text_safe_tips));
			mPwdSafeView.setGravity(Gravity.LEFT);
		} else if (!PasswordChecker.isStrongPassword(mNewPwd)) {
			mPwdSafeView.setText(getString(AppResourceIds.StringIds.password_safety_text));
			mPwdSafeView.setTextColor(getResources().getColor(AppResourceIds.ColorIds.text_pink_new));
			mPwdSafeView.setGravity(Gravity.CENTER);
		} else {
			mPwdSafeView.setText(getString(AppResourceIds.StringIds.next_time_use_new_acount_login_text));
			mPwdSafeView.setTextColor(getResources().getColor(AppResourceIds.ColorIds.text_safe_tips));
			mPwdSafeView.setGravity(Gravity.LEFT);
		}
	}
	
	private void updateCompleteEnabled() {
		// Only emptiness is checked here; the length rule is enforced later in submitPwd.
		if (!TextUtils.isEmpty(mNewPwd)) {
			mCompleteBtn.setEnabled(true);
		} else {
			mCompleteBtn.setEnabled(false);
		}
	}
	
    @Override
	public void onBackPressed() {
		// Back reports RESULT_OK to the caller whether or not a password was saved.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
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
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == AppResourceIds.ViewIds.top_bar_left_btn) {
			onBackPressed();
		} else if (id == AppResourceIds.ViewIds.complete_btn) {
			submitPwd();
		} else if(id == AppResourceIds.ViewIds.clear_pwd_tv){
			mPwdET.setText("");
		}else if(id == AppResourceIds.ViewIds.pwd_visible_tv){
			togglePwdVisible();
		}
	}
	
	private void submitPwd(){
    	if(!NetworkUtils.isNetworkAvailable(SetPwdActivity.this)){
            ToastUtils.showToast(SetPwdActivity.this, getString(AppResourceIds.StringIds.network_disabled));
            return;
    	}
		
        // Checks run before showLoading, so a rejected attempt leaves the loading view hidden.
        if(!PasswordChecker.isLengthValid(mNewPwd)){
            ToastUtils.showToast(SetPwdActivity.this, 
            		getString(AppResourceIds.StringIds.pwd_pattern_error_text));
            return;
        }
        
		// 显示进度
        showLoading();
		// The flag is "N" when isStrongPassword passes and "Y" when it fails, so a weak password
		// is sent with "Y".
		String strongFlag = PasswordChecker.isStrongPassword(mNewPwd) ? "N" : "Y";
		// The password goes through EncodeUtil.encode before it is sent, and this activity
		// receives the reply.
		mAccountManager.requestAccountInfo(SetPwdActivity.this, EncodeUtil.encode(mNewPwd), strongFlag, this);
	}

	private void showLoading(){
		if(mLoadingView != null){
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideLoading(){
		if(mLoadingView != null){
			mLoadingView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 102 matches the code used to launch SetNickNameActivity in onSuccess; any other result
		// leaves the user on this screen.
		if (requestCode == 102 && resultCode == RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onSuccess(UserBean followBean) {
		// Replies that arrive after finishing has begun are dropped, so there is no toast or
		// navigation on a closing screen.
		if(!isFinishing()) {
			// Only type 18 is handled; for any other type the loading view stays visible.
			switch (followBean.type) {
			// set-password request
			case 18: {
				hideLoading();
				if (followBean.errno == 0) {
					//设置成功
					ToastUtils.showToast(SetPwdActivity.this,
							getString(AppResourceIds.StringIds.set_pwd_ok_text));
					// With no nickname stored, closing waits for the nickname screen's result in
					// onActivityResult.
					if (TextUtils.isEmpty(UserInfoManager.getNickname())) {
						Intent nickNameIntent = new Intent(
								SetPwdActivity.this, SetNickNameActivity.class);
						startActivityForResult(nickNameIntent, 102);
					} else {
						setResult(Activity.RESULT_OK);
						finish();
					}
				} else {
					// The server's errmsg is preferred, and the generic error string is used only
					// when it is empty.
					ToastUtils.showToast(SetPwdActivity.this, 
							TextUtils.isEmpty(followBean.errmsg) ? 
									getString(AppResourceIds.StringIds.set_pwd_error_text) : followBean.errmsg);
				}
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public void onError(VolleyError error, int status, String errmsg, UserBean followBean) {
		// Errors reuse the success path, so the bean's type and errno decide the outcome; the
		// error, status and errmsg arguments are not used.
		onSuccess(followBean);
	}
}
