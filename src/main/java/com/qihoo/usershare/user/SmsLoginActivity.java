/*
 * Runs a phone-number and SMS-code screen whose submit action depends on loginType. It collects
 * the number and region prefix and asks UserInfoManager to send a code while a one-minute
 * on-screen countdown runs, then submits the code and reacts to the reply. Both text watchers copy
 * the fields into mobile and smsCode, and those two strings decide which buttons are enabled.
 * Replies and errors both reach onSuccess; replies that arrive while the activity is stopped are
 * either kept in pendingLoginBean for onResume or dropped. Countdown ticks go through
 * WeakMessageHandler to onMessage, and child screens report back through onActivityResult.
 */
package com.qihoo.usershare.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.qihoo.usershare.AppResourceIds.ColorIds;
import com.qihoo.usershare.AppResourceIds.DrawableIds;
import com.qihoo.usershare.AppResourceIds.LayoutIds;
import com.qihoo.usershare.AppResourceIds.StringIds;
import com.qihoo.usershare.AppResourceIds.ViewIds;
import com.qihoo.usershare.cookie.CookieUtil;
import com.qihoo.usershare.base.BaseFragmentActivity;
import com.qihoo.usershare.util.NetworkUtils;
import com.qihoo.usershare.util.ToastUtils;
import com.qihoo.usershare.util.UrlUtils;
import com.qihoo.usershare.util.UserInfoManager;
import com.qihoo.usershare.user.bean.PhoneNumberBean;
import com.qihoo.usershare.user.bean.UserBean;
import com.qihoo.usershare.user.manager.RequestCallback;
import com.qihoo.usershare.user.manager.ValidateCodeDialog;
import com.qihoo.usershare.user.manager.WeakMessageHandler;
import com.qihoo.usershare.views.CommonDialog;
import com.qihoo.usershare.views.TopBarView;

/**
 * Drives SMS-code login and, depending on the "type" extra, phone unbind (2) or verify-and-bind
 * (3); types 0 and 1 are login, and 1 also shows the risk tips. Every server reply comes back
 * through onSuccess, keyed by bean.type.
 */
public class SmsLoginActivity extends BaseFragmentActivity implements
        View.OnClickListener, RequestCallback<UserBean>,
        WeakMessageHandler.MessageListener {

    /**
     * Shown for login types 0 and 1; initViews leaves its visibility to the layout for the other
     * types.
     */
    private View agreementLayout;

    /**
     * Opens the region picker; type 2 removes its click listener so the prefix cannot change.
     */
    private View locationLayout;
    private TextView locationText;

    private EditText mobileEt;
    private EditText codeEt;
    private TextView smsCodeTv;
    private TextView clearMobileTv;
    private TextView clearCodeTv;
    private Button loginBtn;

    private TextView dangerTips;

    private TextView noMobileNumTv;

    private View loadingView;
    private TopBarView topBarView;
    private TextView titleTv;

    /**
     * Mirrors mobileEt through mobileWatcher; onCreate may set it to null from the extra, and the
     * TextUtils.isEmpty checks treat null like empty.
     */
    private String mobile = "";
    /**
     * Mirrors codeEt through codeWatcher and is sent as the SMS code by all three submit paths.
     */
    private String smsCode = "";

    /**
     * rid, source and code come only from the intent and are passed only to requestProfileUpdate
     * in verifyAndBind.
     */
    private String rid;
    private String source;
    private String code;

    /**
     * Seconds left on the resend button; reset to 60 by startCountdown and resetCountdown and
     * decremented once per tick in onMessage.
     */
    private int countdown = 60;
    /**
     * Becomes true on the first tick, about a second after startCountdown, and false in
     * resetCountdown; refreshCodeButton and updateCodeButton read it.
     */
    private boolean counting = false;

    private UserInfoManager loginManager;

    /**
     * These defaults are replaced in onCreate by the intent extras, which may be null; onCreate
     * then falls back to the values stored in loginManager.
     */
    private String mbCode = UrlUtils.getCountryCode();
    private String mbRegion = UrlUtils.getCountryName();

    /**
     * 0 and 1 log in, 2 unbinds, 3 verifies and binds; it picks the title, button text, request
     * and extra widgets.
     */
    private int loginType = 0;

    /**
     * Only matters for type 3: it shows the skip button and makes leaving the screen count as
     * RESULT_OK.
     */
    private boolean skipLogin;

    /**
     * Set in onStop and cleared in onResume; onSuccess reads it to hold back or drop UI work while
     * the screen is not visible.
     */
    private boolean stopped;

    /**
     * A single slot, so a later reply of type 1, 37 or 38 that arrives while stopped replaces an
     * earlier one.
     */
    private UserBean pendingLoginBean;

    /**
     * Created on first use and reused, so a second captcha just reloads the image in the open
     * dialog.
     */
    private ValidateCodeDialog captchaDialog;

    /**
     * Delivers the delayed message 0 back to onMessage; message 0 is the only one this activity
     * posts.
     */
    private WeakMessageHandler handler = new WeakMessageHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception while reading extras is swallowed, so fields read before the failure keep
        // their new values and the rest keep their defaults.
        try {
            mobile = getIntent().getStringExtra("mobile");
            loginType = getIntent().getIntExtra("type", 0);
            skipLogin = getIntent().getBooleanExtra("skip", false);
            rid = getIntent().getStringExtra("rid");
            source = getIntent().getStringExtra("source");
            code = getIntent().getStringExtra("code");

            // getStringExtra returns null when the extra is absent, so these lines overwrite the
            // UrlUtils defaults even when nothing is passed; the empty checks below then fill them
            // from loginManager.
            mbRegion = getIntent().getStringExtra("mbregion");
            mbCode = getIntent().getStringExtra("mbcode");
        } catch (Exception e) {
        }

        setContentView(LayoutIds.activity_sms_login_view);

        loginManager = UserInfoManager.getInstance();
        // initViews must run after setContentView, because it looks up every view, and before
        // updateRegionText, which writes into locationText.
        initViews();

        if (TextUtils.isEmpty(mbRegion)) {
            mbRegion = loginManager.getMbRegion();
        }

        if (TextUtils.isEmpty(mbCode)) {
            mbCode = loginManager.getMbCode();
        }

        updateRegionText();
    }

    private void initViews() {
        loadingView = findViewById(ViewIds.loading_view);
        // Hides the overlay at once so the screen starts usable; showLoading brings it back only
        // while a submit request is in flight.
        hideLoading();

        titleTv = (TextView) findViewById(ViewIds.title_tv);
        dangerTips = (TextView) findViewById(ViewIds.danger_tv_tips);
        if (loginType == 1) {
            dangerTips.setVisibility(View.VISIBLE);
        } else {
            dangerTips.setVisibility(View.GONE);
        }

        topBarView = (TopBarView) findViewById(ViewIds.topbar_view);
        topBarView.bottomLine.setVisibility(View.GONE);
        topBarView.leftButton.setOnClickListener(this);
        titleTv.setText("短信验证码登录");
        // The skip button is a right-hand button that only calls onBackPressed, which reports
        // RESULT_OK for this same type 3 plus skip case.
        if (loginType == 3 && skipLogin) {
            topBarView.rightButton.setText("跳过");
            topBarView.rightButton.setVisibility(View.VISIBLE);
            topBarView.rightButton.setOnClickListener(this);
        } else {
            topBarView.rightButton.setVisibility(View.GONE);
        }

        agreementLayout = findViewById(ViewIds.agreement_layout);
        agreementLayout.setOnClickListener(this);

        if (loginType == 0 || loginType == 1) {
            agreementLayout.setVisibility(View.VISIBLE);
        }

        locationLayout = findViewById(ViewIds.select_mobile_location_layout);
        locationText = (TextView) findViewById(ViewIds.select_mobile_location_tv);
        locationLayout.setOnClickListener(this);

        mobileEt = (EditText) findViewById(ViewIds.mobile_et);
        mobileEt.addTextChangedListener(mobileWatcher);
        codeEt = (EditText) findViewById(ViewIds.code_et);
        codeEt.addTextChangedListener(codeWatcher);
        clearMobileTv = (TextView) findViewById(ViewIds.clear_mobile_tv);
        clearMobileTv.setOnClickListener(this);
        clearCodeTv = (TextView) findViewById(ViewIds.clear_code_tv);
        clearCodeTv.setOnClickListener(this);
        smsCodeTv = (TextView) findViewById(ViewIds.sms_code_tv);
        smsCodeTv.setOnClickListener(this);
        loginBtn = (Button) findViewById(ViewIds.sms_login_btn);
        loginBtn.setOnClickListener(this);

        // The watcher is already attached, so setText also fills mobile and updates the login,
        // code and clear buttons.
        if (!TextUtils.isEmpty(mobile)) {
            mobileEt.setText(mobile);
            mobileEt.setSelection(mobileEt.getText().length());
        }

        noMobileNumTv = (TextView) findViewById(ViewIds.no_mobile_num_tv);
        // For unbinding, the number and region come from the caller and are locked; the no-number
        // link is offered instead.
        if (loginType == 2) {
            // 解绑
            mobileEt.setEnabled(false);
            locationLayout.setOnClickListener(null);
            locationText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            noMobileNumTv.setVisibility(View.VISIBLE);
            noMobileNumTv.setOnClickListener(this);

            titleTv.setText("验证手机号");
            loginBtn.setText("下一步");
        } else if (loginType == 3) {
            noMobileNumTv.setVisibility(View.VISIBLE);
            noMobileNumTv.setOnClickListener(this);
            titleTv.setText("验证并绑定手机号");
            loginBtn.setText("完成绑定");
            noMobileNumTv.setVisibility(View.GONE);
        }
    }

    private void updateMobileClearVisibility() {
        // Type 2 never shows the clear button because the number field is disabled.
        if (loginType == 2) {
            clearMobileTv.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(mobile)) {
            clearMobileTv.setVisibility(View.GONE);
        } else {
            clearMobileTv.setVisibility(View.VISIBLE);
        }
    }

    private void updateCodeClearVisibility() {
        if (TextUtils.isEmpty(smsCode)) {
            clearCodeTv.setVisibility(View.GONE);
        } else {
            clearCodeTv.setVisibility(View.VISIBLE);
        }
    }

    private void updateLoginButtonState() {
        // Both a number and a code are needed before submit is enabled; for example, a number with
        // an empty code keeps the button disabled.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(smsCode)) {
            loginBtn.setEnabled(false);
        } else {
            loginBtn.setEnabled(true);
        }
    }

    private TextWatcher mobileWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Copies the field on every edit, then updates the dependent buttons, so mobile never
            // lags behind what is on screen.
            mobile = s.toString();
            updateLoginButtonState();
            // Outside a countdown this enables the send-code button only when a number is present.
            updateCodeButton();
            updateMobileClearVisibility();

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher codeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the login button and the code clear button depend on the code; the send-code
            // button does not.
            smsCode = s.toString();
            updateLoginButtonState();
            updateCodeClearVisibility();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void openSetPassword() {
        Intent intent = new Intent(this, SetPwdActivity.class);
        // Request code 101; a RESULT_OK from the password screen is passed on by onActivityResult,
        // which then finishes this screen.
        startActivityForResult(intent, 101);
    }

    private void openForgetPassword() {
        Intent intent = new Intent(this, ForgetPwdActivity.class);
        // Request code 100; the mobile extra is added only when a number was entered.
        intent.putExtra("type", 1);
        if (!TextUtils.isEmpty(mobile)) {
            intent.putExtra("mobile", mobile);
        }
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // stopped must be cleared before the replay below, otherwise onSuccess would store the
        // bean again instead of handling it.
        stopped = false;
        CookieUtil.setUserId(this, "enter_sms_login_activity");
        if (pendingLoginBean != null) {
            // The slot is emptied before the replay so the same reply cannot be handled twice.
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
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so onMessage does not touch views after destruction.
        stopCountdown();
    }

    @Override
    public void onBackPressed() {
        // Covers the hardware back key and both top-bar buttons, which all route here.
        if (loginType == 3 && skipLogin) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Dispatches on the clicked view's id; each id is checked once, in order.
        if (i == ViewIds.select_mobile_location_layout) {
            openPhoneNumberList();
        } else if (i == ViewIds.top_bar_left_btn) {
            onBackPressed();
        } else if (i == ViewIds.top_bar_right_btn) {
            onBackPressed();
        } else if (i == ViewIds.clear_mobile_tv) {
            mobileEt.setText("");
        } else if (i == ViewIds.clear_code_tv) {
            codeEt.setText("");
        } else if (i == ViewIds.sms_code_tv) {
            sendSmsCode();
        } else if (i == ViewIds.sms_login_btn) {
            // The same button submits a different request per type; only the login path records a
            // click event through CookieUtil.
            if (loginType == 2) {
                unbindMobile();
            } else if (loginType == 3) {
                verifyAndBind();
            } else {
                CookieUtil.setUserId(this, "login_click_sms");
                loginBySmsCode();
            }
        } else if (i == ViewIds.no_mobile_num_tv) {
            onNoMobileNumClick();
        } else if (i == ViewIds.agreement_layout) {
            openAgreement();
        }
    }

    public void openAgreement() {
        Intent intent = new Intent(this, ActivityH5Inner.class);
        intent.putExtra("URL", UrlUtils.getAgreementUrl());
        intent.putExtra("share", false);
        startActivity(intent);
    }

    private void verifyAndBind() {
        // Like the other submit paths, it stops before showing the loading overlay when there is
        // no network, so no reply is awaited.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(StringIds.network_disabled));
            return;
        }
        showLoading();
        // The full number is the region prefix plus the typed digits, as built by getFullMobile.
        loginManager.requestProfileUpdate(this, rid, source, code,
                getFullMobile(), smsCode, mbRegion, mbCode, this);
    }

    private void onNoMobileNumClick() {
    }

    private void sendSmsCode() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(StringIds.network_disabled));
            return;
        }

        // Type 2 asks for an unbind code, type 3 for a bind code, and login types go through
        // requestBindAccount with an empty captcha.
        if (loginType == 2) {
            loginManager.requestVerifyCode(this, getFullMobile(),
                    "unbind", mbRegion, mbCode, this);
        } else if (loginType == 3) {
            loginManager.requestVerifyCode(this, getFullMobile(),
                    "bind", mbRegion, mbCode, this);
        } else {
            loginManager.requestBindAccount(this, getFullMobile(), "login", "",
                    mbRegion, mbCode, this);
        }
        // The countdown starts as soon as the request is sent, not when the reply arrives; a
        // failed send-code reply calls resetCountdown to free the button. Without a network the
        // method returns before this point.
        startCountdown();
    }

    private void loginBySmsCode() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(StringIds.network_disabled));
            return;
        }

        showLoading();
        // The reply comes back to onSuccess, where type 1 is handled as the login result.
        loginManager.requestRegister(this, getFullMobile(),
                "mobile", smsCode, mbRegion, mbCode, this);
    }

    private void unbindMobile() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(StringIds.network_disabled));
            return;
        }

        showLoading();
        loginManager.requestLogin(this, getFullMobile(), "unbind", smsCode, this);
    }

    private void resendLoginCode() {
        // Called from the captcha dialog's refresh action and after captcha errors 1122, 1120 or
        // 1010 to fetch a fresh code.
        loginManager.requestSmsCode(SmsLoginActivity.this, getFullMobile(), mbRegion, mbCode, this);
    }

    private void showCaptchaDialog(String url) {
        if (captchaDialog == null) {
            captchaDialog = new ValidateCodeDialog(SmsLoginActivity.this);
        }
        // If the dialog is already open only the image is swapped, so the listener registered when
        // it was first shown stays in place.
        if (captchaDialog.dialog != null && captchaDialog.dialog.isShowing()) {
            captchaDialog.loadCodeImage(url);
        } else {
            captchaDialog.show(url, new ValidateCodeDialog.ValidateCodeListener() {

                @Override
                public void onRefresh() {
                    resendLoginCode();
                }

                @Override
                public void onConfirm(String code) {
                    // Resends the login code request with the typed captcha; the code parameter
                    // here shadows the code field.
                    loginManager.requestBindAccount(SmsLoginActivity.this,
                            getFullMobile(), "login", code, mbRegion, mbCode, SmsLoginActivity.this);
                }
            });
        }
    }

    private void startCountdown() {
        countdown = 60;
        // Drops any tick still queued so two tick chains never run at once and decrement countdown
        // twice per second.
        handler.removeMessages(0);
        smsCodeTv.setEnabled(false);
        smsCodeTv.setBackgroundResource(DrawableIds.sms_code_btn_bg_countdown);
        // Shows 60 right away; the first tick a second later shows 59.
        smsCodeTv.setText("重新获取(" + countdown + ")");
        smsCodeTv.setTextColor(getResources().getColor(ColorIds.text_pink_new));
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    private void resetCountdown() {
        // Removing the queued tick ends the chain, since onMessage is what reposts it.
        handler.removeMessages(0);
        counting = false;
        countdown = 60;
        smsCodeTv.setText("重新发送");
        smsCodeTv.setEnabled(true);
        smsCodeTv.setTextColor(getResources().getColorStateList(ColorIds.sms_code_text_color));
        smsCodeTv.setBackgroundResource(DrawableIds.sms_code_btn_bg_selector);
    }

    private void stopCountdown() {
        // Unlike resetCountdown, it only cancels the tick and leaves the button and counters as
        // they are.
        handler.removeMessages(0);
    }

    private void refreshCodeButton() {
        // Restyles the button from counting alone; unlike updateCodeButton it does not look at the
        // number.
        if (counting) {
            smsCodeTv.setEnabled(false);
            smsCodeTv.setBackgroundResource(DrawableIds.sms_code_btn_bg_countdown);
            smsCodeTv.setTextColor(getResources().getColor(ColorIds.text_pink_new));
        } else {
            smsCodeTv.setEnabled(true);
            smsCodeTv.setBackgroundResource(DrawableIds.sms_code_btn_bg_selector);
            smsCodeTv.setTextColor(getResources().getColorStateList(ColorIds.sms_code_text_color));
        }
    }

    private void updateCodeButton() {
        // While counting the button stays disabled whatever the number, so editing the number
        // cannot restart a send early.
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

    private void openPhoneNumberList() {
        Intent intent = new Intent(this, PhoneNumberListActivity.class);
        // Request code 102; the chosen region comes back as a PhoneNumberBean in the "bean" extra.
        startActivityForResult(intent, 102);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success from the password screens is forwarded to this screen's caller together with
        // their data.
        if (requestCode == 101
                || requestCode == 100) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (requestCode == 1147) {
            if (resultCode == 2201) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == 102) {
            // Only a RESULT_OK with a non-null bean changes the region; cancelling keeps the
            // current prefix.
            if (resultCode == RESULT_OK && data != null) {
                PhoneNumberBean phoneNumberBean = data.getParcelableExtra("bean");
                if (phoneNumberBean != null) {
                    mbRegion = phoneNumberBean.zh;
                    mbCode = phoneNumberBean.codes;
                    updateRegionText();
                }
            }
        }
    }

    private void updateRegionText() {
        // Shows the region name and prefix separated by a space, for example a region named X with
        // code Y reads as "X Y".
        locationText.setText(mbRegion + " " + mbCode);
    }

    private void onLoginFinished() {

    }

    private String getFullMobile() {
        // A number already starting with "+" is taken as complete and sent unchanged.
        if (!TextUtils.isEmpty(mobile) && mobile.startsWith("+")) {
            return mobile;
        }
        StringBuilder builder = new StringBuilder();
        // An empty or null prefix adds nothing; for example mbCode "+1" with mobile "5550100"
        // gives "+15550100".
        if (TextUtils.isEmpty(mbCode)) {
            builder.append("");
        } else {
            builder.append(mbCode);
        }
        builder.append(mobile);
        return builder.toString();
    }

    @Override
    public void onMessage(Message msg) {
        // Counts down once a second: from 60 it shows 59, 58 and so on; the tick that brings it to
        // 0 calls resetCountdown instead of reposting.
        countdown--;
        if (countdown <= 0) {
            resetCountdown();
        } else {
            smsCodeTv.setEnabled(false);
            smsCodeTv.setText("重新获取(" + countdown + ")");
            handler.sendEmptyMessageDelayed(0, 1000);
            // counting is set here rather than in startCountdown, so it is true only from the
            // first tick.
            counting = true;
        }
        // Runs after both branches, so the reset path re-enables the button and the ticking path
        // keeps it disabled.
        refreshCodeButton();
    }

    @Override
    public void onSuccess(UserBean bean) {
        // Replies that arrive after finish has started are ignored.
        if (isFinishing()) {
            return;
        }

        // bean.type tells which request the reply belongs to; a type with no case, and any type
        // other than 1, 37 or 38 that arrives while stopped, is dropped.
        switch (bean.type) {
            case 1:// 登录
                // While stopped the reply is kept and handled again in onResume.
                if (stopped) {
                    pendingLoginBean = bean;
                }
                if (!stopped) {
                    hideLoading();
                    // errno 0 is success; without a password set, the user is offered to set one
                    // before the screen closes.
                    if (bean.errno == 0) {
                        CookieUtil.setUserId(this, "sms_login_success");
                        if (UserInfoManager.hasPass()) {
                            // finish，登录成功
                            setResult(Activity.RESULT_OK);
                            finish();
                            onLoginFinished();
                        } else {
                            // 提示是否设置密码
                            final CommonDialog dialog = new CommonDialog(this);
                            dialog.setTitleText("设置登录密码");
                            dialog.setContentText("下次就可通过手机号码和密码直接登录了");
                            dialog.setCancelText("以后再说");
                            dialog.setSureText("立即设置");
                            dialog.show();
                            dialog.setCallback(new CommonDialog.CommonDialogListener() {

                                @Override
                                public void onSure() {
                                    // The screen stays open; finishing happens in onActivityResult
                                    // when SetPwdActivity returns RESULT_OK under request code
                                    // 101.
                                    openSetPassword();
                                }

                                @Override
                                public void onCancel() {
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                    onLoginFinished();
                                }

                                @Override
                                public void onDismiss(Object result) {
                                }
                            });
                        }
                    } else if (bean.errno == 1147) {
                        // errno 1147 opens the unsuspend screen; its result 2201 closes this one
                        // in onActivityResult.
                        Intent intent = new Intent(this, DoUnsuspendActivity.class);
                        intent.putExtra("mobile", "login");
                        startActivityForResult(intent, 1147);
                    } else {
                        // errno 1109 clears the typed code, which also disables submit through
                        // codeWatcher.
                        if (bean.errno == 1109) {
                            codeEt.setText(null);
                        }

                        ToastUtils.showToast(this, TextUtils.isEmpty(bean.errmsg) ? getString(StringIds.login_fail_text) : bean.errmsg);
                    }
                }
                break;

            case 5:// 发送验证码（登录）
                if (!stopped) {
                    if (bean.errno == 0) {
                        ToastUtils.showToast(this, getString(StringIds.sms_code_send_ok_text));
                    } else {
                        // A failed send frees the resend button at once instead of waiting out the
                        // countdown.
                        resetCountdown();
                        ToastUtils.showToast(this,
                                TextUtils.isEmpty(bean.errmsg) ? getString(StringIds.sms_code_send_fail_text) : bean.errmsg);
                    }
                }
                break;
            case 16:
                if (!stopped) {
                    if (bean.errno == 0) {
                        // A successful reply with a captcha URL opens or refreshes the captcha
                        // dialog; one without a URL does nothing.
                        if (!TextUtils.isEmpty(bean.captcha)) {
                            showCaptchaDialog(bean.captcha);
                        }
                    } else {
                        ToastUtils.showToast(this, bean.errmsg);
                    }
                }
                break;
            case 30:
                if (!stopped) {
                    // Success closes the captcha dialog if one was created.
                    if (bean.errno == 0) {
                        ToastUtils.showToast(this, getString(StringIds.sms_code_send_ok_text));
                        if (captchaDialog != null) {
                            captchaDialog.dismiss();
                        }
                    } else {
                        // For these three errors a fresh captcha is fetched and the countdown
                        // keeps running; 1120 also clears the dialog's input.
                        if (bean.errno == 1122
                                || bean.errno == 1120
                                || bean.errno == 1010) {
                            ToastUtils.showToast(this, bean.errmsg);
                            if (bean.errno == 1120) {
                                if (captchaDialog != null) {
                                    captchaDialog.clearInput();
                                }
                            }
                            // 重新获取图形验证码
                            resendLoginCode();
                        } else {
                            // Any other error frees the resend button and shows the server message
                            // or a default text.
                            resetCountdown();
                            ToastUtils.showToast(this,
                                    TextUtils.isEmpty(bean.errmsg) ? getString(StringIds.sms_code_send_fail_text) : bean.errmsg);
                        }
                    }
                }
                break;
            case 37:
                if (stopped) {
                    pendingLoginBean = bean;
                }
                if (!stopped) {
                    hideLoading();
                    if (bean.errno == 0) {
                        // Success opens ForgetPwdActivity with type 1 and the entered number; its
                        // RESULT_OK is passed on through request code 100.
                        openForgetPassword();
                    } else {
                        ToastUtils.showToast(this, TextUtils.isEmpty(bean.errmsg) ? "不是用户绑定的手机" : bean.errmsg);
                    }
                }
                break;
            case 38:
                if (stopped) {
                    pendingLoginBean = bean;
                }
                if (!stopped) {
                    hideLoading();
                    if (bean.errno == 0) {
                        // Success closes the screen with RESULT_OK so the caller can act on it.
                        setResult(RESULT_OK);
                        finish();
                        onLoginFinished();
                    } else {
                        ToastUtils.showToast(this, TextUtils.isEmpty(bean.errmsg) ? "绑定失败" : bean.errmsg);
                    }
                }
                break;
            case 45:
                // Finishes even while stopped, without setting a result.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int type, String msg, UserBean bean) {
        // Errors take the same path as replies, so bean must be non-null because onSuccess reads
        // bean.type and bean.errno.
        onSuccess(bean);
    }

}
