package com.android.downloader;

public final class R {
    public static final class style {
        public static final int toast_dialog_theme = 2131492968;
    }
    public static final class string {
        public static final int app_name = 2131427337;
        public static final int back_support_string = 2131427342;
        public static final int cloud_app_name = 2131427349;
        public static final int errcode_deny = 2131427416;
        public static final int errcode_success = 2131427417;
        public static final int errcode_unknown = 2131427418;
        public static final int error_successful = 2131427419;
        public static final int few_days_ago = 2131427424;
        public static final int few_hours_ago = 2131427425;
        public static final int few_minute_ago = 2131427426;
        public static final int few_month_ago = 2131427427;
        public static final int few_years_ago = 2131427428;
        public static final int global_date_one_years_ago = 2131427433;
        public static final int open_in_freeze_hint_unfreeze = 2131427463;
        public static final int open_in_freeze_room = 2131427464;
        public static final int open_in_private_room = 2131427465;
        public static final int open_in_safety_field_new = 2131427466;
        public static final int open_in_sandbox = 2131427467;
        public static final int out_download_notsafe = 2131427468;
        public static final int recommend_card_entertainment_more = 2131427481;
        public static final int safety_ask_info = 2131427484;
        public static final int safety_ask_info2 = 2131427485;
        public static final int safety_ask_title = 2131427486;
        public static final int send_share_intent_error = 2131427492;
        public static final int ten_thousand = 2131427524;
        public static final int text_not_same_signature = 2131427530;
        public static final int update_text_hot = 2131427541;
        public static final int update_text_install_in_oneday = 2131427542;
        public static final int update_text_often_update = 2131427543;
        public static final int update_text_reason_big = 2131427544;
        public static final int update_text_reason_downloaded = 2131427545;
        public static final int update_text_reason_oftenuse = 2131427546;
        public static final int wp_reset_dialog_cancel = 2131427552;
        public static final int wp_reset_dialog_cnt = 2131427553;
        public static final int wp_reset_dialog_ok = 2131427554;
        public static final int wp_reset_dialog_title = 2131427555;
        public static final int wx_auth_failed_result_null = 2131427556;
    }

    public static final class drawable {
        public static final int ems_apk = 2130837568;
        public static final int ems_book = 2130837569;
        public static final int ems_book_group = 2130837570;
        public static final int ems_file = 2130837571;
        public static final int ems_file_group = 2130837572;
        public static final int ems_html = 2130837573;
        public static final int ems_mp3 = 2130837574;
        public static final int ems_msgtxt = 2130837575;
        public static final int ems_photo = 2130837576;
        public static final int ems_photo_group = 2130837577;
        public static final int ems_ring = 2130837578;
        public static final int ems_ring_group = 2130837579;
        public static final int ems_video = 2130837580;
        public static final int ems_video_group = 2130837581;
        public static final int ems_web = 2130837582;
        public static final int explorer_default_fileicon = 2130837583;
        public static final int explorer_file_archive = 2130837584;
        public static final int explorer_folder = 2130837585;
        public static final int explorer_pdf = 2130837586;
        public static final int explorer_ppt = 2130837587;
        public static final int explorer_txt = 2130837588;
        public static final int explorer_word = 2130837589;
        public static final int explorer_xls = 2130837590;
        public static final int explorer_xml = 2130837591;
        public static final int float_notification_bg_black = 2130837596;
        public static final int float_notification_bg_white = 2130837597;
    }
    public static final class color {
        public static final int host_color = 2131165279;
        public static final int white = 2131165349;
    }
}
