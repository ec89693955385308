/*
 * Drives a screen where the user types a mobile number, an SMS code and, outside type 1, a
 * password, then submits them through UserInfoManager. Three TextWatchers copy each EditText into
 * mobileInput, password and smsCode, then refresh the complete button, the clear icons, the SMS
 * button and the strength hint from those fields. The "type" extra picks the mode: type 1 uses the
 * change-mobile title, hides the password row, requests a "bind" code and submits with
 * requestQuickLogin, while types 0 and 2 request "forgot" codes and submit with requestUnbind.
 * Every request answers through onSuccess (onError forwards there), which branches on
 * UserBean.type. The resend countdown runs on WeakMessageHandler message 0, which re-posts itself
 * every second into onMessage.
 */
package com.qihoo.usershare.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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
import com.qihoo.usershare.cookie.CookieUtil;
import com.qihoo.usershare.base.BaseFragmentActivity;
import com.qihoo.usershare.util.NetworkUtils;
import com.qihoo.usershare.util.PasswordChecker;
import com.qihoo.usershare.util.ToastUtils;
import com.qihoo.usershare.util.UrlUtils;
import com.qihoo.usershare.util.UserInfoManager;
import com.qihoo.usershare.user.bean.PhoneNumberBean;
import com.qihoo.usershare.user.bean.UserBean;
import com.qihoo.usershare.user.manager.RequestCallback;
import com.qihoo.usershare.user.manager.ValidateCodeDialog;
import com.qihoo.usershare.user.manager.WeakMessageHandler;
import com.qihoo.usershare.views.TopBarView;

/**
 * 忘记密码页面
 */
public class ForgetPwdActivity extends BaseFragmentActivity implements View.OnClickListener, RequestCallback<UserBean>, WeakMessageHandler.MessageListener {

    private View mobileLocationLayout;
    private TextView mobileLocationText;
    private TextView pwdSafetyText;
    private TextView changeMobileText;
    private TextView clearMobileText;
    private TextView clearPwdText;
    private TextView clearCodeText;
    private View pwdLayout;
    private TextView pwdVisibleText;
    private TextView smsCodeText;
    private Button completeButton;
    private EditText mobileEdit;
    private EditText pwdEdit;
    private EditText codeEdit;

    /**
     * Defaults from UrlUtils; onCreate overwrites both with the "mbregion"/"mbcode" extras and,
     * where those are empty, falls back to UserInfoManager values.
     */
    private String regionCode = UrlUtils.getCountryCode();
    private String regionName = UrlUtils.getCountryName();
    private String mobileInput = "";
    private String password = "";
    private String smsCode = "";
    /**
     * Seconds left before the SMS button can be pressed again; startCountdown and resetCountdown
     * set it to 60 and each onMessage tick takes one off.
     */
    private int countdown = 60;
    /**
     * Set true only by an onMessage tick and false by resetCountdown; while true,
     * refreshSmsButtonState and updateSmsButton keep the SMS button disabled.
     */
    private boolean counting = false;

    /**
     * Created lazily on the first captcha response and then reused, so later captcha images load
     * into the same dialog.
     */
    private ValidateCodeDialog captchaDialog;

    /**
     * Posts message 0 back to onMessage once per second while a countdown runs.
     */
    private WeakMessageHandler handler = new WeakMessageHandler(this);
    private UserInfoManager regionHelper;
    private String mobile;
    /**
     * Mode read from the "type" extra: 1 shows the change-mobile title and hides the password row,
     * 2 requires the typed number to equal mobile, and 0 pre-fills mobile into the field.
     */
    private int type = 0;
    /**
     * Only checked after a successful type 17 response: "modpass" makes the result RESULT_OK, any
     * other value clears preferences instead.
     */
    private String from;

    private TextWatcher mobileWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Each watcher stores the text in a field first, because the update methods read these
            // fields rather than the EditTexts.
            mobileInput = charSequence.toString();
            updateCompleteButton();
            // Lets the SMS button enable as soon as a number exists, unless a countdown is
            // running.
            refreshSmsButtonState();
            updateClearMobile();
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
            // The strength hint is recomputed on every keystroke, so it clears as soon as the
            // password becomes strong or empty.
            updatePwdSafety();
            updateCompleteButton();
            updateClearPwd();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            smsCode = charSequence.toString();
            updateCompleteButton();
            updateClearCode();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    private View loadingView;
    private TextView titleText;
    private TopBarView topBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResourceIds.LayoutIds.activity_forget_pwd_view);
        // Any exception while reading extras is swallowed and the fields keep whatever they
        // already hold.
        try {
            if (null != getIntent()) {
                type = getIntent().getIntExtra("type", 0);
                mobile = getIntent().getStringExtra("mobile");
                from = getIntent().getStringExtra("from");
                // When the extras are absent these become null, and the isEmpty checks below then
                // fill them from UserInfoManager.
                regionName = getIntent().getStringExtra("mbregion");
                regionCode = getIntent().getStringExtra("mbcode");
            }
        } catch (Exception e) {
        }
        regionHelper = UserInfoManager.getInstance();
        // Must run before refreshRegionText, since it assigns mobileLocationText, and after the
        // extras are read, since it branches on type.
        initViews();
        if (TextUtils.isEmpty(regionName)) {
            regionName = regionHelper.getMbRegion();
        }
        if (TextUtils.isEmpty(regionCode)) {
            regionCode = regionHelper.getMbCode();
        }
        refreshRegionText();
    }

    private void initViews() {
        loadingView = findViewById(AppResourceIds.ViewIds.loading_view);
        // The loading overlay starts hidden; submitReset shows it and response types 17 and 23
        // hide it.
        hideLoading();
        titleText = (TextView) findViewById(AppResourceIds.ViewIds.title_tv);
        topBar = (TopBarView) findViewById(AppResourceIds.ViewIds.topbar_view);
        topBar.titleView.setVisibility(View.GONE);
        topBar.leftButton.setOnClickListener(this);
        if (type == 1) {
            titleText.setText(getString(AppResourceIds.StringIds.title_change_mobile_text));
        } else {
            titleText.setText(getString(AppResourceIds.StringIds.title_forget_pwd_text));
        }
        mobileLocationLayout = findViewById(AppResourceIds.ViewIds.select_mobile_location_layout);
        mobileLocationText = (TextView) findViewById(AppResourceIds.ViewIds.select_mobile_location_tv);
        mobileLocationLayout.setOnClickListener(this);
        changeMobileText = (TextView) findViewById(AppResourceIds.ViewIds.change_mobile_tv);

        mobileEdit = (EditText) findViewById(AppResourceIds.ViewIds.mobile_et);
        mobileEdit.addTextChangedListener(mobileWatcher);

        pwdEdit = (EditText) findViewById(AppResourceIds.ViewIds.pwd_et);
        pwdEdit.addTextChangedListener(pwdWatcher);

        codeEdit = (EditText) findViewById(AppResourceIds.ViewIds.code_et);
        codeEdit.addTextChangedListener(codeWatcher);

        pwdLayout = findViewById(AppResourceIds.ViewIds.pwd_layout);

        clearMobileText = (TextView) findViewById(AppResourceIds.ViewIds.clear_mobile_tv);
        clearMobileText.setOnClickListener(this);
        clearPwdText = (TextView) findViewById(AppResourceIds.ViewIds.clear_pwd_tv);
        clearPwdText.setOnClickListener(this);
        clearCodeText = (TextView) findViewById(AppResourceIds.ViewIds.clear_code_tv);
        clearCodeText.setOnClickListener(this);
        pwdVisibleText = (TextView) findViewById(AppResourceIds.ViewIds.pwd_visible_tv);
        pwdVisibleText.setOnClickListener(this);

        pwdSafetyText = (TextView) findViewById(AppResourceIds.ViewIds.pwd_safey_tv);
        // In type 1 the password row and strength hint are hidden, and changeMobileText shows the
        // current mobile formatted into a string resource.
        if (type == 1) {
            pwdLayout.setVisibility(View.GONE);
            mobileEdit.setHint("请输入新手机号");
            changeMobileText.setText(String.format(getString(AppResourceIds.StringIds.next_time_use_new_new_acount_login_text), mobile));
            pwdEdit.setHint("请输入当前登录密码");
            pwdSafetyText.setVisibility(View.GONE);
            changeMobileText.setVisibility(View.VISIBLE);
        } else {
            pwdSafetyText.setText(getString(AppResourceIds.StringIds.next_time_use_new_acount_login_text));
            changeMobileText.setVisibility(View.GONE);
        }


        smsCodeText = (TextView) findViewById(AppResourceIds.ViewIds.sms_code_tv);
        smsCodeText.setOnClickListener(this);

        completeButton = (Button) findViewById(AppResourceIds.ViewIds.complete_btn);
        completeButton.setOnClickListener(this);

        // Only type 0 pre-fills the number; setText fires mobileWatcher, so the fields and buttons
        // update at once, and setSelection puts the cursor at the end.
        if (type == 0 && !TextUtils.isEmpty(mobile)) {
            mobileEdit.setText(mobile);
            mobileEdit.setSelection(mobileEdit.getText().length());
        }
    }

    private void updateClearMobile() {
        if (TextUtils.isEmpty(mobileInput)) {
            clearMobileText.setVisibility(View.GONE);
        } else {
            clearMobileText.setVisibility(View.VISIBLE);
        }
    }

    private void updateClearPwd() {
        if (TextUtils.isEmpty(password)) {
            clearPwdText.setVisibility(View.GONE);
        } else {
            clearPwdText.setVisibility(View.VISIBLE);
        }
    }

    private void updateClearCode() {
        if (TextUtils.isEmpty(smsCode)) {
            clearCodeText.setVisibility(View.GONE);
        } else {
            clearCodeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-empty password failing PasswordChecker.isStrongPassword gets a pink, centered warning;
     * an empty or strong one gets the left-aligned tip chosen by type.
     */
    private void updatePwdSafety() {
        if (TextUtils.isEmpty(password)) {
            if (type == 1) {
                pwdSafetyText.setText(getString(AppResourceIds.StringIds.next_time_use_new_new_acount_login_text));
            } else {
                pwdSafetyText.setText(getString(AppResourceIds.StringIds.next_time_use_new_acount_login_text));
            }
            pwdSafetyText.setTextColor(getResources().getColor(AppResourceIds.ColorIds.text_safe_tips));
            pwdSafetyText.setGravity(Gravity.LEFT);
        } else {
            if (!PasswordChecker.isStrongPassword(password)) {
                pwdSafetyText.setText(getString(AppResourceIds.StringIds.password_safety_text));
                pwdSafetyText.setTextColor(getResources().getColor(AppResourceIds.ColorIds.text_pink_new));
                pwdSafetyText.setGravity(Gravity.CENTER);
            } else {
                if (type == 1) {
                    pwdSafetyText.setText(getString(AppResourceIds.StringIds.next_time_use_new_new_acount_login_text));
                } else {
                    pwdSafetyText.setText(getString(AppResourceIds.StringIds.next_time_use_new_acount_login_text));
                }
                pwdSafetyText.setTextColor(getResources().getColor(AppResourceIds.ColorIds.text_safe_tips));
                pwdSafetyText.setGravity(Gravity.LEFT);
            }
        }
    }

    private void updateCompleteButton() {
        // Example: in type 1 with a number and code "1234" but an empty password the button is
        // enabled, because the password is required only when type is not 1.
        if (TextUtils.isEmpty(mobileInput) || (type != 1 && TextUtils.isEmpty(password)) || TextUtils.isEmpty(smsCode)) {
            completeButton.setEnabled(false);
        } else {
            completeButton.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending tick so onMessage does not update views after the activity is
        // destroyed.
        stopCountdown();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == AppResourceIds.ViewIds.select_mobile_location_layout) {
            openPhoneNumberList();
        } else if (id == AppResourceIds.ViewIds.top_bar_left_btn) {
            onBackPressed();
        } else if (id == AppResourceIds.ViewIds.clear_mobile_tv) {
            mobileEdit.setText("");
        } else if (id == AppResourceIds.ViewIds.clear_pwd_tv) {
            pwdEdit.setText("");
        } else if (id == AppResourceIds.ViewIds.clear_code_tv) {
            codeEdit.setText("");
        } else if (id == AppResourceIds.ViewIds.sms_code_tv) {
            sendSmsCode();
        } else if (id == AppResourceIds.ViewIds.pwd_visible_tv) {
            togglePwdVisible();
        } else if (id == AppResourceIds.ViewIds.complete_btn) {
            submitReset();
        }
    }

    private void openPhoneNumberList() {
        Intent intent = new Intent(this, PhoneNumberListActivity.class);
        // Request code 102 is matched in onActivityResult.
        startActivityForResult(intent, 102);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result carrying a non-null PhoneNumberBean changes the region; a cancel keeps
        // the current one.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                PhoneNumberBean bean = data.getParcelableExtra("bean");
                if (bean != null) {
                    regionName = bean.zh;
                    regionCode = bean.codes;
                    refreshRegionText();
                }
            }
        }
    }

    private void refreshRegionText() {
        // Example: name "A" and code "+1" display as "A +1".
        String text = regionName + " " + regionCode;
        mobileLocationText.setText(text);
    }

    private void sendSmsCode() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(AppResourceIds.StringIds.network_disabled));
        } else {
            // Type 2 rejects a number different from the bound one and type 1 rejects the same
            // one; both return before the countdown starts.
            if (type == 2 && !TextUtils.equals(mobile, mobileInput)) {
                ToastUtils.showToast(this, "您输入的手机号与当前绑定手机号不一致");
                return;
            }
            if (type == 1 && TextUtils.equals(mobile, mobileInput)) {
                ToastUtils.showToast(this, getString(AppResourceIds.StringIds.mobile_num_same_error_text));
                return;
            }

            // Type 0 uses requestBindAccount with an empty captcha, and the captcha dialog later
            // repeats that call with the typed captcha.
            if (type == 1) {
                regionHelper.requestVerifyCode(this, getFullMobile(), "bind", regionName, regionCode, this);
            } else if (type == 0) {
                regionHelper.requestBindAccount(this, getFullMobile(), "forgot", "", regionName, regionCode, this);
            } else if (type == 2) {
                regionHelper.requestVerifyCode(this, getFullMobile(), "forgot", regionName, regionCode, this);
            }
            // The countdown starts as soon as a request is sent, without waiting for its response;
            // failing type 5 and 30 responses call resetCountdown to make the button usable again.
            startCountdown();
        }
    }

    private void togglePwdVisible() {
        // Compares by identity with the shared singleton, so any other transformation method
        // counts as visible and the next click hides the text.
        if (pwdEdit.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Changing the transformation method moves the cursor, so it is put back at the end of
            // the text.
            pwdEdit.setSelection(pwdEdit.length());
            pwdVisibleText.setBackgroundResource(AppResourceIds.DrawableIds.pwd_eye_on_selector);
        } else {
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdEdit.setSelection(pwdEdit.length());
            pwdVisibleText.setBackgroundResource(AppResourceIds.DrawableIds.pwd_eye_off_selector);
        }
    }

    private void submitReset() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(AppResourceIds.StringIds.network_disabled));
        } else if (type != 1 && !PasswordChecker.isLengthValid(password)) {
            ToastUtils.showToast(this, getString(AppResourceIds.StringIds.pwd_pattern_error_text));
        } else {
            showLoading();
            String useStrong;
            // useStrong is "N" when the password passes isStrongPassword and "Y" otherwise; only
            // requestUnbind receives it.
            if (PasswordChecker.isStrongPassword(password)) {
                useStrong = "N";
            } else {
                useStrong = "Y";
            }
            if (type == 1) {
                regionHelper.requestQuickLogin(this, getFullMobile(),smsCode, this.regionName, regionCode, this);
            } else {
                // The password is passed through EncodeUtil.encode, and the number includes its
                // region prefix through getFullMobile.
                regionHelper.requestUnbind(this, getFullMobile(), EncodeUtil.encode(password), smsCode, useStrong, this.regionName, this.regionCode, this);
            }
        }
    }

    /**
     * Used by the captcha dialog's refresh and after the listed type 30 errors; its answer arrives
     * in onSuccess.
     */
    private void resendCaptchaSms() {
        regionHelper.requestSmsCode(this, getFullMobile(), regionName, regionCode, this);
    }

    private void showCaptchaDialog(String imageUrl) {
        if (captchaDialog == null) {
            captchaDialog = new ValidateCodeDialog(this);
        }
        // If the dialog is already showing only its image reloads, keeping the listener set when
        // it was first shown.
        if (captchaDialog.dialog != null && captchaDialog.dialog.isShowing()) {
            captchaDialog.loadCodeImage(imageUrl);
        } else {
            captchaDialog.show(imageUrl, new ValidateCodeDialog.ValidateCodeListener() {
                @Override
                public void onRefresh() {
                    resendCaptchaSms();
                }

                @Override
                public void onConfirm(String captcha) {
                    // Confirm repeats the type 0 "forgot" bind request, now carrying the typed
                    // captcha.
                    regionHelper.requestBindAccount(ForgetPwdActivity.this, getFullMobile(), "forgot", captcha, regionName, regionCode, ForgetPwdActivity.this);
                }
            });
        }
    }

    /**
     * Removing message 0 first keeps repeated sends from running two tick chains, which would
     * count down twice per second.
     */
    private void startCountdown() {
        countdown = 60;
        handler.removeMessages(0);
        smsCodeText.setEnabled(false);
        smsCodeText.setBackgroundResource(AppResourceIds.DrawableIds.sms_code_btn_bg_countdown);
        smsCodeText.setText("重新获取(" + countdown + ")");
        smsCodeText.setTextColor(getResources().getColor(AppResourceIds.ColorIds.text_pink_new));
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Cancels the pending tick and restores the clickable "resend" label and colors; used when the
     * count reaches zero and when a send fails.
     */
    private void resetCountdown() {
        handler.removeMessages(0);
        counting = false;
        countdown = 60;
        smsCodeText.setText("重新发送");
        smsCodeText.setEnabled(true);
        smsCodeText.setTextColor(getResources().getColorStateList(AppResourceIds.ColorIds.sms_code_text_color));
        smsCodeText.setBackgroundResource(AppResourceIds.DrawableIds.sms_code_btn_bg_selector);
    }

    private void stopCountdown() {
        handler.removeMessages(0);
    }

    /**
     * Runs after every tick so the button's enabled state, background and color follow counting.
     */
    private void updateSmsButton() {
        if (counting) {
            smsCodeText.setEnabled(false);
            smsCodeText.setBackgroundResource(AppResourceIds.DrawableIds.sms_code_btn_bg_countdown);
            smsCodeText.setTextColor(getResources().getColor(AppResourceIds.ColorIds.text_pink_new));
        } else {
            smsCodeText.setEnabled(true);
            smsCodeText.setBackgroundResource(AppResourceIds.DrawableIds.sms_code_btn_bg_selector);
            smsCodeText.setTextColor(getResources().getColorStateList(AppResourceIds.ColorIds.sms_code_text_color));
        }
    }

    /**
     * During a countdown the button stays disabled; otherwise it is enabled only when a number has
     * been typed.
     */
    private void refreshSmsButtonState() {
        if (counting) {
            smsCodeText.setEnabled(false);
            smsCodeText.setBackgroundResource(AppResourceIds.DrawableIds.sms_code_btn_bg_countdown);
            smsCodeText.setTextColor(getResources().getColor(AppResourceIds.ColorIds.text_pink_new));
            return;
        }

        if (!TextUtils.isEmpty(mobileInput)) {
            smsCodeText.setEnabled(true);
        } else {
            smsCodeText.setEnabled(false);
        }
        smsCodeText.setBackgroundResource(AppResourceIds.DrawableIds.sms_code_btn_bg_selector);
        smsCodeText.setTextColor(getResources().getColorStateList(AppResourceIds.ColorIds.sms_code_text_color));
    }

    private void showLoading() {
        if (null != loadingView) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (null != loadingView) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Example: input "5550100" with regionCode "+1" gives "+15550100"; input starting with "+" is
     * returned unchanged, and an empty regionCode adds nothing.
     */
    private String getFullMobile() {
        if (!TextUtils.isEmpty(mobileInput) && mobileInput.startsWith("+")) {
            return mobileInput;
        }
        return (TextUtils.isEmpty(regionCode) ? "" : regionCode) + mobileInput;
    }

    /**
     * Each tick decrements first: 60 becomes 59, the label shows 59 and the next tick is
     * scheduled; when 1 becomes 0 resetCountdown runs, so a full countdown takes about 60 seconds.
     */
    @Override
    public void onMessage(Message message) {
        countdown--;
        if (countdown <= 0) {
            resetCountdown();
        } else {
            smsCodeText.setText("重新获取(" + countdown + ")");
            handler.sendEmptyMessageDelayed(0, 1000);
            counting = true;
        }
        updateSmsButton();
    }

    @Override
    public void onSuccess(UserBean userBean) {
        // Responses that arrive while the activity is finishing are ignored.
        if (!isFinishing()) {
            switch (userBean.type) {
                // errno 0 confirms the SMS was sent; any other errno re-enables the button and
                // shows errmsg or a fallback string.
                case 5:
                    if (userBean.errno == 0) {
                        ToastUtils.showToast(this, getString(AppResourceIds.StringIds.sms_code_send_ok_text));
                    } else {
                        resetCountdown();
                        ToastUtils.showToast(this, TextUtils.isEmpty(userBean.errmsg) ? getString(AppResourceIds.StringIds.sms_code_send_fail_text) : userBean.errmsg);
                    }
                    break;
                // A successful response carrying a captcha image address opens or refreshes the
                // captcha dialog; otherwise errmsg is shown.
                case 16:
                    if (userBean.errno == 0) {
                        if (!TextUtils.isEmpty(userBean.captcha)) {
                            showCaptchaDialog(userBean.captcha);
                        }
                    } else {
                        ToastUtils.showToast(this, userBean.errmsg);
                    }
                    break;
                // Submit result: the loading overlay always hides; on success a marker is stored
                // through CookieUtil, the caller or preferences are handled by from, and the
                // screen closes.
                case 17:
                    hideLoading();
                    if (userBean.errno == 0) {
                        CookieUtil.setUserId(this, "reset_pwd_success");
                        if (TextUtils.equals(from, "modpass")) {
                            setResult(Activity.RESULT_OK);
                        } else {
                            UserInfoManager.clearPreferences(0);
                        }
                        ToastUtils.showToast(this, getString(AppResourceIds.StringIds.pwd_reset_ok_text));
                        finish();
                    } else {
                        // errno 1109 empties the code field, which through codeWatcher also
                        // disables the complete button.
                        if (userBean.errno == 1109) {
                            codeEdit.setText(null);
                        }
                        ToastUtils.showToast(this, TextUtils.isEmpty(userBean.errmsg) ? getString(AppResourceIds.StringIds.reset_pwd_fail_text) : userBean.errmsg);
                    }
                    break;
                // On success the new number goes back to the caller in the "mobile" extra; errno
                // 1112 shows a fixed message and keeps the field contents.
                case 23:
                    hideLoading();
                    if (userBean.errno == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("mobile", mobileInput);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else if (userBean.errno == 1112) {
                        ToastUtils.showToast(this, "该手机号已被占用，请核对后重新输入~");
                    } else {
                        if (userBean.errno == 1109) {
                            codeEdit.setText(null);
                        }
                        ToastUtils.showToast(this, TextUtils.isEmpty(userBean.errmsg) ? getString(AppResourceIds.StringIds.change_mobile_fail_text) : userBean.errmsg);
                    }
                    break;
                // On success the captcha dialog is dismissed; errno 1122, 1120 and 1010 show
                // errmsg and request a new captcha, 1120 also clears the dialog input, and other
                // errors reset the countdown.
                case 30:
                    if (userBean.errno == 0) {
                        ToastUtils.showToast(this, getString(AppResourceIds.StringIds.sms_code_send_ok_text));
                        if (captchaDialog != null) {
                            captchaDialog.dismiss();
                        }
                    } else if (userBean.errno == 1122 || userBean.errno == 1120 || userBean.errno == 1010) {
                        ToastUtils.showToast(this, userBean.errmsg);
                        if (userBean.errno == 1120 && captchaDialog != null) {
                            captchaDialog.clearInput();
                        }
                        // 失败，重新获取验证码
                        resendCaptchaSms();
                    } else {
                        resetCountdown();
                        ToastUtils.showToast(this, TextUtils.isEmpty(userBean.errmsg) ? getString(AppResourceIds.StringIds.sms_code_send_fail_text) : userBean.errmsg);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onError(VolleyError error, int errno, String errmsg, UserBean userBean) {
        // Errors take the same path as successes, so the branch chosen depends on the type and
        // errno carried by userBean.
        onSuccess(userBean);
    }
}
