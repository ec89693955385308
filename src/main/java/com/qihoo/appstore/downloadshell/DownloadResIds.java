/*
 * Gathers the resource IDs the download shell uses into four static nested holders, so callers
 * write DownloadResIds.IdRes.x and similar instead of reaching into the app's R class directly.
 * LayoutRes and DrawableRes hold only literal integers, IdRes reads every value from R.id, and
 * StringRes mixes the two kinds. DownloadTestActivity in this package uses the test layout and the
 * download_* view IDs to build its screen and to tell its buttons apart. The outer class declares
 * no fields or methods of its own; it only groups the four holders.
 */
package com.qihoo.appstore.downloadshell;

import com.huajiao.million.R;

public final class DownloadResIds {
    
    
    /**
     * Layout IDs handed to setContentView. All three are literal ints rather than R.layout
     * references, so they keep exactly these values and do not follow later changes to the
     * generated R class.
     */
    public static final class LayoutRes {
        public static final int common_dialog = 2130968606;

        public static final int app_install_safety_ask=2130968603;
        /**
         * Inflated by DownloadTestActivity.onCreate; the views inside it are found through the
         * download_* entries in IdRes.
         */
        public static final int activity_download_test = 2130968578;
    }
    
    /**
     * Drawable IDs, every one a literal int like those in LayoutRes, so each value here is fixed
     * independently of R.
     */
    public static final class DrawableRes {
        /**
         * The notification icons come in big and small pairs for the fail, success, downloading
         * and pause states, while add_task has only a small entry in this class.
         */
        public static final int download_notification_add_task_small = 2130837559;
        public static final int download_notification_download_fail_big = 2130837560;
        public static final int download_notification_download_fail_small = 2130837561;
        public static final int download_notification_download_success_big = 2130837562;
        public static final int download_notification_download_success_small = 2130837563;
        public static final int download_notification_downloading_big = 2130837564;
        public static final int download_notification_downloading_small = 2130837565;
        public static final int download_notification_pause_download_big = 2130837566;
        public static final int download_notification_pause_download_small = 2130837567;

        /**
         * The five safety_ask_* drawables are separate constants with consecutive values and share
         * their prefix with IdRes.safety_ask_title and the StringRes.safety_ask_* entries.
         */
        public static final int safety_ask_bg = 2130837775;
        public static final int safety_ask_install_desk = 2130837776;
        public static final int safety_ask_install_safety = 2130837777;
        public static final int safety_ask_logo = 2130837778;
        public static final int safety_ask_logo_bg = 2130837779;
        /**
         * common_dialog_btn_selector, selector1 and selector2 each hold their own value; the
         * numbered ones are not aliases of the unnumbered one.
         */
        public static final int common_dialog_btn_selector1 = 2130837543;

        public static final int common_dialog_tip_alert = 2130837545;
        
        public static final int common_dialog_bg_corner_white = 2130837541;
        public static final int common_dialog_btn_selector = 2130837542;
        public static final int common_dialog_btn_selector2 = 2130837544;
        public static final int common_dialog_tip_hint = 2130837546;
        public static final int common_dialog_tip_question = 2130837547;
        public static final int common_dialog_tip_update = 2130837548;
        /**
         * cb_no, cb_yes and cb_yes_day are three distinct values; nothing in this class picks
         * between them, that choice belongs to whatever code reads them.
         */
        public static final int cb_no = 2130837530;
        public static final int cb_yes = 2130837531;
        public static final int cb_yes_day = 2130837532;
    
        /**
         * The black and white float notification backgrounds are two separate constants, not one
         * value reused.
         */
        public static final int float_notification_bg_black = 2130837596;
        public static final int float_notification_bg_white = 2130837597;
       
        public static final int transparent = 2130837792;
        /**
         * The ems_* and explorer_* entries are plain values; this class has no logic that maps a
         * file or file type onto one of these icons.
         */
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
        /**
         * explorer_default_fileicon is just another constant here and is not used as a fallback by
         * anything in this class.
         */
        public static final int explorer_default_fileicon = 2130837583;
        public static final int explorer_file_archive = 2130837584;
        public static final int explorer_folder = 2130837585;
        public static final int explorer_pdf = 2130837586;
        public static final int explorer_ppt = 2130837587;
        public static final int explorer_txt = 2130837588;
        public static final int explorer_word = 2130837589;
        public static final int explorer_xls = 2130837590;
        public static final int explorer_xml = 2130837591;
    }
    
    /**
     * View IDs. Unlike the two holders above, every entry reads R.id, so each follows whatever the
     * generated R class holds. Several field names differ from the R.id name they read, for
     * example safety_ask_title reads R.id.safety_ask_tile, common_dialog_title reads R.id.title
     * and common_dialog_image reads R.id.mobile_image, so search layouts by the R.id name, not the
     * field name, when tracing a view.
     */
    public static final class IdRes {
        public static final int safety_ask_title = R.id.safety_ask_tile;
        public static final int button_inst_safety = R.id.button_inst_safety;
        public static final int button_inst_desk = R.id.button_inst_desk;
        /**
         * download_process_text and the four download_*_btn entries are the IDs
         * DownloadTestActivity looks up with findViewById and compares against view.getId() in
         * onClick.
         */
        public static final int download_process_text = R.id.download_process_text;
        public static final int download_start_btn = R.id.download_start_btn;
        public static final int download_pause_btn = R.id.download_pause_btn;
        public static final int download_cancel_btn = R.id.download_cancel_btn;
        public static final int download_crash_btn = R.id.download_crash_btn;
        public static final int common_dialog_title=R.id.title;
        
        /**
         * The content group maps onto plain R.id names: content, scroll_view, custom_content,
         * view_below_content and content_layout.
         */
        public static final int common_dialog_content = R.id.content;
        public static final int common_dialog_content_scroll = R.id.scroll_view;
        public static final int custom_dialog_content = R.id.custom_content;
        public static final int custom_dialog_view_below_content=R.id.view_below_content;
        public static final int full_custom_dialog_content = R.id.content_layout;

        /**
         * The button row reads R.id.btn_layout, negative_btn and positive_btn, and the body
         * background reads R.id.background_layout.
         */
        public static final int common_dialog_btn_layout = R.id.btn_layout;
        public static final int common_dialog_negative_btn = R.id.negative_btn;
        public static final int common_dialog_positive_btn = R.id.positive_btn;
        public static final int common_dialog_body_background_layout = R.id.background_layout;
    
        public static final int common_dialog_content_paddingView = R.id.content_paddingView;

        public static final int common_dialog_title_layout = R.id.title_layout;
        public static final int common_dialog_image = R.id.mobile_image;

        public static final int common_dialog_content_and_title_layout = R.id.content_and_title_layout;
        public static final int circle_on_oval_shadow = R.id.circle_on_oval_shadow;
    
        /**
         * checkbox_container reads R.id.rl_checkbox_container, while the other checkbox entries
         * read R.id names equal to their field names.
         */
        public static final int checkbox_container = R.id.rl_checkbox_container;
        public static final int check_box_bg = R.id.check_box_bg;
        public static final int checkbox = R.id.checkbox;
        public static final int checkbox_desc = R.id.checkbox_desc;
        /**
         * common_dialog_btn_desc reads R.id.title_desc, not a name containing btn.
         */
        public static final int common_dialog_btn_desc = R.id.title_desc;
        public static final int common_dialog_position_mask = R.id.position_mask;
    
   
    }
    
    /**
     * String IDs. Most read R.string; six are literal ints (download_dlg_tip_no_disk and the five
     * silent_install_success_* variants after the base entry) and stay fixed like LayoutRes while
     * the rest follow R.
     */
    public static final class StringRes {
        public static final int space_for_install_notenough =R.string.space_for_install_notenough;
        /**
         * app_name reads R.string.atom_common_app_name, so it resolves to that resource and not to
         * one named app_name.
         */
        public static final int app_name =R.string.atom_common_app_name;
        public static final int download_diff_update_fail =R.string.download_diff_update_fail;
        public static final int download_dlg_tip_no_wifi =R.string.download_dlg_tip_no_wifi;
        public static final int download_wallpaper_dlg_tip_no_wifi =R.string.download_wallpaper_dlg_tip_no_wifi;
        public static final int download_dlg_tip_no_wifi1 =R.string.download_dlg_tip_no_wifi1;
        public static final int download_wallpaper_dlg_tip_no_wifi1 =R.string.download_wallpaper_dlg_tip_no_wifi1;
        public static final int download_dlg_tip_no_network1 =R.string.download_dlg_tip_no_network1;
        /**
         * Literal value, so unlike its R.string neighbours it does not change when R is
         * regenerated.
         */
        public static final int download_dlg_tip_no_disk = 2131427380;
        public static final int download_dlg_continue =R.string.download_dlg_continue;
        public static final int download_dlg_pause =R.string.download_dlg_pause;
        public static final int dialog_uninstall_title =R.string.dialog_uninstall_title;
        public static final int dialog_important_title =R.string.dialog_important_title;
        public static final int dialog_violation_title =R.string.dialog_violation_title;
        /**
         * The base silent_install_success entry reads R.string, while its content, ticker and
         * title variants below are literals; changing the resources moves the base entry and
         * leaves the variants as written.
         */
        public static final int silent_install_success =R.string.silent_install_success;
        public static final int silent_install_success_content = 2131427513;
        public static final int silent_install_success_content_more = 2131427514;
        public static final int silent_install_success_ticker = 2131427515;
        public static final int silent_install_success_ticker_more = 2131427516;
        public static final int silent_install_success_title = 2131427517;
        public static final int download_delete_dialog_content =R.string.download_delete_dialog_content;
        public static final int dialog_download_title =R.string.dialog_download_title;
        /**
         * The notification texts come in one_task and more_task pairs for success, error,
         * downloading and pause, plus a ticker pair for downloading; this class holds both forms
         * and does not choose between them.
         */
        public static final int download_notification_download_success_one_task_content=R.string.download_notification_download_success_one_task_content;
        public static final int download_notification_download_success_more_task_content=R.string.download_notification_download_success_more_task_content;
        public static final int download_notification_download_error_one_task_content=R.string.download_notification_download_error_one_task_content;
        public static final int download_notification_download_error_more_task_content=R.string.download_notification_download_error_more_task_content;
        public static final int download_notification_downloading_one_task_ticker=R.string.download_notification_downloading_one_task_ticker;
        public static final int download_notification_downloading_more_task_ticker=R.string.download_notification_downloading_more_task_ticker;
        public static final int download_notification_downloading_more_task_content=R.string.download_notification_downloading_more_task_content;
        public static final int download_notification_downloading_one_task_content=R.string.download_notification_downloading_one_task_content;
        public static final int download_notification_download_pause_one_task_content=R.string.download_notification_download_pause_one_task_content;
        public static final int download_notification_download_pause_more_task_content=R.string.download_notification_download_pause_more_task_content;
        public static final int out_download_notsafe = R.string.out_download_notsafe;
        
        /**
         * Each download button label is its own constant; mapping a task's state to one of them is
         * not done in this class.
         */
        public static final int download_btn_text_continue = R.string.download_btn_text_continue;
        public static final int download_btn_text_complete = R.string.download_btn_text_complete;
        public static final int download_btn_text_error = R.string.download_btn_text_error;
        public static final int download_btn_text_installed = R.string.download_btn_text_installed;
        public static final int download_btn_text_install = R.string.download_btn_text_install;
        public static final int download_btn_text_resume = R.string.download_btn_text_resume;
        public static final int download_btn_text_pause = R.string.download_btn_text_pause;
        public static final int download_btn_text_update = R.string.download_btn_text_update;
        public static final int download_btn_text_download = R.string.download_btn_text_download;
        public static final int download_btn_text_merging = R.string.download_btn_text_merging;
        public static final int download_btn_text_pending = R.string.download_btn_text_pending;
        public static final int download_btn_text_pausing = R.string.download_btn_text_pausing;
        public static final int download_btn_text_mk = R.string.download_btn_text_mk;
        public static final int download_btn_text_welfare_gift = R.string.download_btn_text_welfare_gift;
        public static final int download_btn_text_welfare_privilege = R.string.download_btn_text_welfare_privilege;
        
        public static final int download_btn_text_download_directly_short = R.string.download_btn_text_download_directly_short;
        
        public static final int send_share_intent_error = R.string.send_share_intent_error;
        
        public static final int auto_open_silent_install_toast = R.string.auto_open_silent_install_toast;
        public static final int download_speed_zero = R.string.download_speed_zero;
        public static final int space_dlg_text1 = R.string.space_dlg_text1;
        public static final int space_dlg_text2 = R.string.space_dlg_text2;
        
        public static final int cancle_download = R.string.cancle_download;
        
        public static final int download_state_from_out = R.string.download_state_from_out;
        public static final int download_state_lost = R.string.download_state_lost;
        public static final int download_state_psused = R.string.download_state_psused;
        public static final int download_state_sucess = R.string.download_state_sucess;
        public static final int file_received = R.string.file_received;
        public static final int fast_uninstall = R.string.fast_uninstall;
        public static final int wp_reset_dialog_cnt = R.string.wp_reset_dialog_cnt;
        /**
         * The five few_*_ago strings are independent constants; global_date_one_years_ago further
         * down is separate from this group.
         */
        public static final int few_days_ago = R.string.few_days_ago;
        public static final int few_hours_ago = R.string.few_hours_ago;
        public static final int few_minute_ago = R.string.few_minute_ago;
        public static final int few_month_ago = R.string.few_month_ago;
        public static final int few_years_ago = R.string.few_years_ago;
        public static final int freshing_link = R.string.freshing_link;
       
        public static final int goon_install = R.string.goon_install;
        public static final int open_in_private_room = R.string.open_in_private_room;
        
        public static final int open_in_freeze_hint_unfreeze = R.string.open_in_freeze_hint_unfreeze;
        public static final int open_in_freeze_room = R.string.open_in_freeze_room;
        public static final int open_in_safety_field_new = R.string.open_in_safety_field_new;
        public static final int open_in_sandbox = R.string.open_in_sandbox;
        public static final int open_disabled_app_tip = R.string.open_disabled_app_tip;
        
        public static final int recommend_card_entertainment_more = R.string.recommend_card_entertainment_more;
        
        public static final int setting_silent_install_check_info = R.string.setting_silent_install_check_info;
        public static final int setting_notsupport_silentinstall = R.string.setting_notsupport_silentinstall;
        public static final int setting_open_silentinstall = R.string.setting_open_silentinstall;
        public static final int setting_open_silentinstall_fail = R.string.setting_open_silentinstall_fail;
        public static final int update_text_install_in_oneday = R.string.update_text_install_in_oneday;
        public static final int back_support_string = R.string.back_support_string;
        
        /**
         * data_pkg through the download_list_* entries all read R.string names equal to their
         * field names.
         */
        public static final int data_pkg = R.string.data_pkg;
        public static final int download_delete_download_history = R.string.download_delete_download_history;
        public static final int wp_reset_dialog_title = R.string.wp_reset_dialog_title;
        public static final int wp_reset_dialog_cancel = R.string.wp_reset_dialog_cancel;
        public static final int wp_reset_dialog_ok = R.string.wp_reset_dialog_ok;
        public static final int received_task = R.string.received_task;
        public static final int download_notify_text = R.string.download_notify_text;
        public static final int install_notify_text = R.string.install_notify_text;
        public static final int received_history = R.string.received_history;
        public static final int download_list_download_all_dialog_content = R.string.download_list_download_all_dialog_content;
        public static final int download_list_install_all_dialog_content = R.string.download_list_install_all_dialog_content;
        public static final int download_list_delete_all = R.string.download_list_delete_all;
        public static final int download_list_download_all = R.string.download_list_download_all;
        public static final int download_list_install_all = R.string.download_list_install_all;
        public static final int download_list_body_tips = R.string.download_list_body_tips;
        public static final int download_list_body_tips1 = R.string.download_list_body_tips1;
        public static final int download_list_body_tips2 = R.string.download_list_body_tips2;
        public static final int download_list_body_tips3 = R.string.download_list_body_tips3;
        /**
         * The update_text_* entries read R.string names equal to their field names, with no
         * spacing difference that matters to Java.
         */
        public static final int update_text_reason_big= R.string.update_text_reason_big;
        public static final int update_text_reason_downloaded= R.string.update_text_reason_downloaded;
        public static final int update_text_hot= R.string.update_text_hot;
        public static final int update_text_reason_oftenuse= R.string.update_text_reason_oftenuse;
        public static final int update_text_often_update= R.string.update_text_often_update;
        public static final int recommend_body_type_card_13_template_1_no_icon= R.string.recommend_body_type_card_13_template_1_no_icon;
        public static final int downoad_state_waiting_wifi=R.string.downoad_state_waiting_wifi;
        public static final int list_refreshing=R.string.list_refreshing;
        public static final int btn_install_installing=R.string.btn_install_installing;
        public static final int cloud_app_name=R.string.cloud_app_name;
        
        public static final int action_open=R.string.action_open;
        public static final int action_play=R.string.action_play;
        public static final int safety_ask_info=R.string.safety_ask_info;
        public static final int safety_ask_title=R.string.safety_ask_title;
        public static final int safety_ask_info2=R.string.safety_ask_info2;
        public static final int download_error_handle_toast=R.string.download_error_handle_toast;
        
        /**
         * The remaining entries to the end of the class all read R.string names equal to their
         * field names.
         */
        public static final int error_successful=R.string.error_successful;
        public static final int history_version_dialog_content_sub1=R.string.history_version_dialog_content_sub1;
        public static final int history_version_dialog_content_sub2=R.string.history_version_dialog_content_sub2;
        
        public static final int ten_thousand=R.string.ten_thousand;
        public static final int download_notification_download_title=R.string.download_notification_download_title;
        
        public static final int global_date_one_years_ago=R.string.global_date_one_years_ago;
        
        public static final int text_not_same_signature=R.string.text_not_same_signature;
    
    }
}
