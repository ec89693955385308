package com.rallavel.lib.asocial;

import com.huajiao.million.R;

/**
 * Copies R ids into separate static final fields. Each name must match its R entry exactly,
 * misspellings included, or the reference fails to compile.
 */
public final class R2 {
    public static final class string {
        /**
         * These are compile-time constants only if the R fields they copy are; otherwise they
         * cannot be switch labels.
         */
        public static final int app_name = R.string.app_name;
        public static final int auth_result_failed = R.string.auth_result_failed;

        public static final int auth_result_success = R.string.auth_result_success;
        public static final int auth_result_canceled = R.string.auth_result_canceled;

        public static final int errcode_deny = R.string.errcode_deny;
        public static final int errcode_cancel = R.string.errcode_cancel;
        public static final int errcode_success = R.string.errcode_success;
        public static final int errcode_unknown = R.string.errcode_unknown;

        public static final int send_img_file_not_exist = R.string.send_img_file_not_exist;

        public static final int share_wb_app_not_installed = R.string.share_wb_app_not_installed;
        /**
         * Spelling follows the resource name; renaming it here alone breaks the reference.
         */
        public static final int share_wb_app_version_unsurppot = R.string.share_wb_app_version_unsurppot;
        public static final int share_wb_context_must_be_activity = R.string.share_wb_context_must_be_activity;
        public static final int share_wx_app_not_installed = R.string.share_wx_app_not_installed;
        public static final int share_qq_app_not_installed = R.string.share_qq_app_not_installed;
        public static final int share_qq_qzone_bitmap_deny = R.string.share_qq_qzone_bitmap_deny;

        public static final int wx_auth_failed_result_null = R.string.wx_auth_failed_result_null;
        public static final int weibo_auth_token_empty = R.string.weibo_auth_token_empty;
    }

    public static final class drawable {

        public static final int ic_logo = R.drawable.ic_logo;

        public static final int retry_btn_default = R.drawable.retry_btn_default;

        public static final int retry_btn_press = R.drawable.retry_btn_press;

        public static final int retry_btn_selector = R.drawable.retry_btn_selector;
        public static final int login_back = R.drawable.login_back;
        public static final int login_back_nomal = R.drawable.login_back_nomal;
        public static final int login_back_pressed = R.drawable.login_back_pressed;
        public static final int login_progress_bar = R.drawable.login_progress_bar;
        public static final int weibosdk_empty_failed = R.drawable.weibosdk_empty_failed;
        public static final int weibosdk_common_shadow_top = R.drawable.weibosdk_common_shadow_top;


    }
}
