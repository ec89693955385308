package com.qihoo.usershare.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavel.lib.asocial.util.EncodeUtil;
import com.android.volley.VolleyError;
import com.qihoo.usershare.AppResourceIds.AnimIds;
import com.qihoo.usershare.AppResourceIds.ColorIds;
import com.qihoo.usershare.AppResourceIds.DrawableIds;
import com.qihoo.usershare.AppResourceIds.LayoutIds;
import com.qihoo.usershare.AppResourceIds.StringIds;
import com.qihoo.usershare.AppResourceIds.StyleIds;
import com.qihoo.usershare.AppResourceIds.ViewIds;
import com.qihoo.usershare.base.BaseFragmentActivity;
import com.qihoo.usershare.cookie.CookieUtil;
import com.qihoo.usershare.user.bean.PhoneNumberBean;
import com.qihoo.usershare.user.bean.UserBean;
import com.qihoo.usershare.user.manager.RequestCallback;
import com.qihoo.usershare.util.ClientUtils;
import com.qihoo.usershare.util.NetworkUtils;
import com.qihoo.usershare.util.PasswordChecker;
import com.qihoo.usershare.util.ToastUtils;
import com.qihoo.usershare.util.UrlUtils;
import com.qihoo.usershare.util.UserInfoManager;
import com.qihoo.usershare.views.TopBarView;
import com.qihoo.usershare.views.TipDialog;
import com.valtano.imageloader.ImageLoaderHelper;

/**
 * 登录页面
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener, RequestCallback<UserBean> {

    /**
     * Tag string for this activity; nothing shown in this class reads it.
     */
    private final String logTag = LoginActivity.class.getSimpleName();

    /**
     * Shared UserInfoManager instance that sends the captcha and login requests; each request
     * passes this activity as its RequestCallback, so replies come back to onSuccess or onError.
     */
    private UserInfoManager presenter;
    private TopBarView topBar;
    private View loadingView;

    private View mobileLocationLayout;
    private TextView mobileLocationTv;
    private EditText mobileEt;
    private EditText pwdEt;
    private EditText codeEt;
    private TextView clearMobileTv;
    private TextView clearPwdTv;
    private TextView clearCodeTv;
    private TextView pwdVisibleTv;
    private LinearLayout codeLayout;
    private ImageView codeIv;
    private ImageView refreshCodeIv;
    private Animation rotateAnim;
    private Button loginBtn;
    private TextView forgetPwdTv;
    private TextView smsLoginTv;
    private View agreementLayout;
    /**
     * Read by onSuccess: a type 15 result that arrives while this is true is stored in
     * pendingLoginBean, while a type 16 result skips its UI work and is not kept.
     */
    private boolean stopped;

    /**
     * Holds at most one login result that arrived while stopped; a later one overwrites an earlier
     * one, and onResume hands it back to onSuccess.
     */
    private UserBean pendingLoginBean;

    /**
     * Country code and region start from the UrlUtils defaults and are replaced only by a result
     * from the phone-number picker (request 102).
     */
    private String mbcode = UrlUtils.getCountryCode();
    private String mbregion = UrlUtils.getCountryName();
    /**
     * These three start as "" and mirror their EditTexts through the watchers, so the TextUtils
     * checks and getFullMobile work on them before any typing.
     */
    private String mobile = "";
    private String pwd = "";
    private String validateCode = "";

    private TextWatcher mobileWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every keystroke updates the cached mobile and then re-evaluates the login button and
            // the clear button from that new value.
            mobile = s.toString();
            updateLoginButton();
            updateMobileClearVisibility();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Password edits drive the same two updates as mobile, because the login button needs
            // both fields.
            pwd = s.toString();
            updateLoginButton();
            updatePwdClearVisibility();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The captcha code only toggles its clear button; it never enables or disables login,
            // and doLogin checks it instead.
            validateCode = s.toString();
            updateCodeClearVisibility();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up every view by id, and initViews
        // must run before refreshRegion, which writes to mobileLocationTv.
        setContentView(LayoutIds.activity_login_view);
        presenter = UserInfoManager.getInstance();
        initViews();
        refreshRegion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set false on resume and true on stop. Request results that arrive while stopped skip all
        // UI work; a login result is kept and handled here.
        stopped = false;
        if (pendingLoginBean != null) {
            UserBean pending = pendingLoginBean;
            pendingLoginBean = null;
            // stopped is cleared before this replay; otherwise onSuccess would see the activity as
            // stopped and store the same bean again instead of acting on it.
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

    private void initViews() {
        loadingView = findViewById(ViewIds.loading_view);
        // The loading overlay starts hidden and is shown only while a login request is in flight.
        hideLoading();

        topBar = (TopBarView) findViewById(ViewIds.topbar_view);
        topBar.leftButton.setOnClickListener(this);
        // The right top-bar button becomes a register entry; onClick opens RegisterActivity with
        // request 101, so a successful registration closes this screen as logged in.
        topBar.rightButton.setText("注册");
        topBar.rightButton.setTextColor(getResources().getColor(ColorIds.text_pink_new));
        topBar.rightButton.setOnClickListener(this);

        mobileLocationLayout = findViewById(ViewIds.select_mobile_location_layout);
        mobileLocationTv = (TextView) findViewById(ViewIds.select_mobile_location_tv);
        mobileLocationLayout.setOnClickListener(this);

        mobileEt = (EditText) findViewById(ViewIds.mobile_et);
        mobileEt.addTextChangedListener(mobileWatcher);
        pwdEt = (EditText) findViewById(ViewIds.pwd_et);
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

        codeLayout = (LinearLayout) findViewById(ViewIds.code_layout);
        codeIv = (ImageView) findViewById(ViewIds.code_iv);
        refreshCodeIv = (ImageView) findViewById(ViewIds.refresh_code_iv);

        agreementLayout = findViewById(ViewIds.agreement_layout);
        agreementLayout.setOnClickListener(this);

        // One rotation animation is loaded once and reused: it starts when the refresh icon is
        // clicked and is cleared when a type 16 result is handled.
        rotateAnim = AnimationUtils.loadAnimation(this, AnimIds.refresh_code_rotate_anim);
        LinearInterpolator lir = new LinearInterpolator();
        rotateAnim.setInterpolator(lir);

        refreshCodeIv.setOnClickListener(this);
        loginBtn = (Button) findViewById(ViewIds.login_btn);
        loginBtn.setOnClickListener(this);

        forgetPwdTv = (TextView) findViewById(ViewIds.forget_pwd_tv);
        forgetPwdTv.setOnClickListener(this);

        smsLoginTv = (TextView) findViewById(ViewIds.sms_login_tv);
        smsLoginTv.setOnClickListener(this);
    }

    /**
     * Each of the three clear buttons is shown only while its mirrored text is non-empty, and each
     * is called only from its field's watcher.
     */
    private void updateMobileClearVisibility() {
        if (TextUtils.isEmpty(mobile)) {
            clearMobileTv.setVisibility(View.GONE);
        } else {
            clearMobileTv.setVisibility(View.VISIBLE);
        }
    }

    private void updatePwdClearVisibility() {
        if (TextUtils.isEmpty(pwd)) {
            clearPwdTv.setVisibility(View.GONE);
        } else {
            clearPwdTv.setVisibility(View.VISIBLE);
        }
    }

    private void updateCodeClearVisibility() {
        if (TextUtils.isEmpty(validateCode)) {
            clearCodeTv.setVisibility(View.GONE);
        } else {
            clearCodeTv.setVisibility(View.VISIBLE);
        }
    }

    private void updateLoginButton() {
        // Only mobile and password are required here; the captcha is checked later in doLogin.
        // Because only the watchers call this method, the button keeps the layout's initial state
        // until the first edit.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(pwd)) {
            loginBtn.setEnabled(false);
        } else {
            loginBtn.setEnabled(true);
        }
    }

    private void togglePwdVisibility() {
        // The flag is true when the field is currently masked, so the first branch reveals the
        // text and sets the eye-on drawable, and the second masks it again.
        final boolean visible = pwdEt.getTransformationMethod()
                == PasswordTransformationMethod.getInstance() ? true : false;

        if (visible) {
            pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Changing the transformation method can move the cursor, so it is put back at the end
            // of the text in both branches.
            pwdEt.setSelection(pwdEt.length());
            pwdVisibleTv.setBackgroundResource(DrawableIds.pwd_eye_on_selector);
        } else {
            pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdEt.setSelection(pwdEt.length());
            pwdVisibleTv.setBackgroundResource(DrawableIds.pwd_eye_off_selector);
        }
    }

    public void openAgreement() {
        // Opens the agreement page in ActivityH5Inner with the URL from UrlUtils and sharing
        // turned off.
        Intent h5IntentInner = new Intent(this, ActivityH5Inner.class);
        h5IntentInner.putExtra("URL", UrlUtils.getAgreementUrl());
        h5IntentInner.putExtra("share", false);
        startActivity(h5IntentInner);
    }

    private void refreshCode() {
        // Sends the full number together with the region and country code; the caller in onClick
        // first checks that mobile is non-empty.
        presenter.requestLoginByPhone(this, getFullMobile(), mbregion, mbcode, LoginActivity.this);
    }

    private void doLogin() {
        // Checks run in a fixed order, so the user sees only the first problem: no network, then a
        // password of invalid length, then an empty captcha.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(StringIds.network_disabled));
        } else if (!PasswordChecker.isLengthValid(pwd)) {
            ToastUtils.showToast(this, getString(StringIds.pwd_pattern_error_text));
        } else if (codeLayout.isShown() && TextUtils.isEmpty(validateCode)) {
            ToastUtils.showToast(this, getString(StringIds.validate_code_empty_text));
        } else {
            showLoading();
            // The password goes out encoded by EncodeUtil, while validateCode is sent as typed and
            // is "" when no captcha was asked for.
            presenter.requestThirdPartyLogin(this, getFullMobile(), EncodeUtil.encode(pwd),
                    validateCode, mbregion, mbcode, this);
        }
    }

    private void openForgetPwd() {
        Intent intent = new Intent(this, ForgetPwdActivity.class);

        // A mobile made only of whitespace has a trimmed length of 0 and is not passed on; region
        // and code are passed whenever they are non-empty.
        if (!TextUtils.isEmpty(mobile) && TextUtils.getTrimmedLength(mobile) > 0) {
            intent.putExtra("mobile", mobile);
        }

        if (!TextUtils.isEmpty(mbregion)) {
            intent.putExtra("mbregion", mbregion);
        }

        if (!TextUtils.isEmpty(mbcode)) {
            intent.putExtra("mbcode", mbcode);
        }

        startActivity(intent);
    }

    /**
     * locked adds type=1 to the intent; this is used for errno 1142 after the dialog is confirmed
     * and for errno 1143. The same extras as openForgetPwd are forwarded.
     */
    private void openSmsLogin(boolean locked) {
        Intent intent = new Intent(this, SmsLoginActivity.class);
        if (locked) {
            intent.putExtra("type", 1);
        }

        if (!TextUtils.isEmpty(mobile) && TextUtils.getTrimmedLength(mobile) > 0) {
            intent.putExtra("mobile", mobile);
        }

        if (!TextUtils.isEmpty(mbregion)) {
            intent.putExtra("mbregion", mbregion);
        }

        if (!TextUtils.isEmpty(mbcode)) {
            intent.putExtra("mbcode", mbcode);
        }

        // Request 101 lets onActivityResult finish this screen as logged in when the SMS login
        // returns RESULT_OK.
        startActivityForResult(intent, 101);
    }

    private void selectMobileLocation() {
        Intent intent = new Intent(this, PhoneNumberListActivity.class);
        // The picker's result comes back under request 102 and replaces mbregion and mbcode.
        startActivityForResult(intent, 102);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == ViewIds.top_bar_left_btn) {
            onBackPressed();
        } else if (id == ViewIds.select_mobile_location_layout) {
            selectMobileLocation();
        } else if (id == ViewIds.clear_mobile_tv) {
            // Clearing a field goes through its TextWatcher, so the cached value, the clear button
            // and the login button all update.
            mobileEt.setText("");
        } else if (id == ViewIds.clear_pwd_tv) {
            pwdEt.setText("");
        } else if (id == ViewIds.clear_code_tv) {
            codeEt.setText("");
        } else if (id == ViewIds.pwd_visible_tv) {
            togglePwdVisibility();
        } else if (id == ViewIds.refresh_code_iv) {
            // The captcha request sends the number, so an empty mobile only shows a toast and
            // starts neither the spinner nor a request.
            if (TextUtils.isEmpty(mobile)) {
                ToastUtils.showToast(this, getString(StringIds.mobile_num_empty_text));
            } else {
                refreshCodeIv.startAnimation(rotateAnim);
                refreshCode();
            }


        } else if (id == ViewIds.login_btn) {
            // Stores the marker string "login_click_phone" through CookieUtil.setUserId before the
            // login checks run, so it is written even when doLogin stops at a toast.
            CookieUtil.setUserId(this, "login_click_phone");
            doLogin();
        } else if (id == ViewIds.forget_pwd_tv) {
            openForgetPwd();
        } else if (id == ViewIds.sms_login_tv) {
            openSmsLogin(false);
        } else if (id == ViewIds.top_bar_right_btn) {

            CookieUtil.setUserId(this, "login_register_click");
            startActivityForResult(new Intent(this, RegisterActivity.class), 101);

        } else if (id == ViewIds.agreement_layout) {


            openAgreement();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 comes from SMS login or register, and 100 from the weak-password change;
        // RESULT_OK from any of them ends this activity as a successful login.
        if (requestCode == 101 || requestCode == 100) {
            if (resultCode == RESULT_OK) {
                onLoginSuccess();
            }
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK && data != null) {
                PhoneNumberBean bean = data.getParcelableExtra("bean");
                if (bean != null) {
                    // The picked entry's zh and codes fields become the region and code; both feed
                    // getFullMobile and the next requests.
                    mbregion = bean.zh;
                    mbcode = bean.codes;
                    refreshRegion();
                }
            }
        }
    }

    private void refreshRegion() {
        // The label reads region then code with one space between them, for example "Region +1".
        mobileLocationTv.setText(mbregion + " " + mbcode);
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

    private void onLoginSuccess() {
        // Clears the static needAuth flag on UserBean, then returns RESULT_OK so the caller sees a
        // completed login.
        UserBean.needAuth = false;
        ClientUtils.hideKeyboard(this);
        setResult(RESULT_OK);
        finish();
    }

    private String getFullMobile() {
        // A number typed with a leading "+" is sent as is. Otherwise the country code is prefixed:
        // mbcode "+1" and mobile "5551234" give "+15551234", and an empty mobile gives just the
        // code.
        if (!TextUtils.isEmpty(mobile) && mobile.startsWith("+")) {
            return mobile;
        } else {
            return (TextUtils.isEmpty(mbcode) ? "" : mbcode) + mobile;
        }
    }

    @Override
    public void onSuccess(UserBean userBean) {
        // Results that arrive after finish() has been called are ignored.
        if (isFinishing()) {
            return;
        }

        // The reply's type picks the handling: 16 loads a captcha image, 15 is a login result, and
        // 45 only closes the screen.
        switch (userBean.type) {
            case 16:
                if (!stopped) {
                    // The spinner is stopped whether or not the captcha request succeeded; the
                    // image changes only when errno is 0 and a captcha value is present.
                    refreshCodeIv.clearAnimation();
                    if (userBean.errno == 0 && !TextUtils.isEmpty(userBean.captcha)) {
                        // append a random parameter so the captcha image is not served from cache
                        if (userBean.captcha.contains("?")) {
                            // A captcha value that already has a query string gets "&rand=" plus
                            // the uptime; one without gets "?rand=" plus the uptime.
                            userBean.captcha += "&rand=" + android.os.SystemClock.uptimeMillis();
                        } else {
                            userBean.captcha += "?rand=" + android.os.SystemClock.uptimeMillis();
                        }

                        ImageLoaderHelper.setImageByUrl(codeIv, userBean.captcha);
                    }
                }
                break;

            case 15:
                if (stopped) {
                    pendingLoginBean = userBean;
                }
                // A login result received while stopped is only stored; none of the UI work below
                // runs until onResume replays it.
                if (!stopped) {
                    hideLoading();
                    if (userBean.errno == 0) {
                        // A successful login whose anchorBean is marked weak goes first to
                        // ModifyPwdActivity with request 100; only its RESULT_OK completes the
                        // login.
                        if (userBean.anchorBean != null && userBean.anchorBean.weak) {
                            Intent intent = new Intent(this, ModifyPwdActivity.class);

                            if (!TextUtils.isEmpty(mobile)) {
                                intent.putExtra("mobile", mobile);
                            }

                            startActivityForResult(intent, 100);
                        } else {
                            onLoginSuccess();
                        }
                    } else if (userBean.errno == 1122 || userBean.errno == 1120 || userBean.errno == 1010) {
                        if (userBean.errno == 1120) {
                            // Setting null clears the field, and through codeWatcher also resets
                            // validateCode and hides its clear button before a new captcha is
                            // fetched.
                            codeEt.setText(null);
                        }

                        ToastUtils.showToast(this, userBean.errmsg);
                        // Showing codeLayout makes doLogin require a captcha from now on, and
                        // refreshCode loads a fresh image for it.
                        codeLayout.setVisibility(View.VISIBLE);
                        refreshCode();
                    } else if (userBean.errno == 1142) {
                        // The dialog cannot be closed by touching outside it; confirming it
                        // dismisses it and opens SMS login in locked mode.
                        final TipDialog dialog = new TipDialog(this, StyleIds.CustomDialog, LayoutIds.dialog_account_locked);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCallback(new TipDialog.DialogCallback() {

                            @Override
                            public void onDismiss(Object result) {
                            }

                            @Override
                            public void onConfirm() {
                                dialog.dismiss();
                                openSmsLogin(true);
                            }
                        });
                        dialog.show();
                    } else if (userBean.errno == 1143) {
                        // The captcha row is hidden before the switch to SMS login, so doLogin
                        // stops requiring a code if the user comes back.
                        if (codeLayout != null && codeLayout.isShown()) {
                            codeLayout.setVisibility(View.GONE);
                        }
                        openSmsLogin(true);
                    } else if (userBean.errno == 1147) {
                        Intent intent = new Intent(this, DoUnsuspendActivity.class);
                        // The extra named "mobile" carries the literal string "login", not the
                        // typed number.
                        intent.putExtra("mobile", "login");
                        startActivity(intent);
                    } else {
                        // Any other errno shows the server message, or the default login-failure
                        // text when the message is empty.
                        ToastUtils.showToast(this, TextUtils.isEmpty(userBean.errmsg) ?
                                getString(StringIds.login_fail_text) : userBean.errmsg);
                    }
                }
                break;

            case 45:
                // A type 45 result finishes the activity even while stopped, without setting a
                // result.
                finish();
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int code, String errStr, UserBean userBean) {
        // Errors take the same path as successes, so the errno in the returned bean decides what
        // happens; the loading overlay is hidden only in the type 15 branch there.
        onSuccess(userBean);
    }
}
