/*
 * Holds named integer identifiers in six nested holder classes, one per kind of entry (colors,
 * drawables, view ids, layouts, strings and styles), with no methods, no mutable state and no
 * required call order. Within each nested class every value shares the same upper 16 bits, so an
 * int from one group can be told apart from another group's by its top half: 0x7f07 for colors,
 * 0x7f02 drawables, 0x7f09 views, 0x7f04 layouts, 0x7f0b strings and 0x7f0c styles. Most fields
 * are compile-time constants, which javac copies into every class that reads them. Each nested
 * class also has a few blank finals that its own static block fills in, so those are read at run
 * time, and only once that nested class has been initialized.
 */
package com.qihoo.answer.sdk;

/**
 * Outer holder with no fields of its own; callers go through a nested class, as in
 * ResourceIds.ViewIds.back_button. The same simple name can appear in more than one nested class
 * with a different value. For example, transparent is 0x7f0700a0 in ColorIds and 0x7f020120 in
 * DrawableIds. The nested class name therefore picks the value. Static on-demand imports of two
 * such groups make that shared name ambiguous at any use, and the compiler rejects it.
 */
public final class ResourceIds {

    /**
     * Color group, with values from 0x7f070000 (alpha10_black) to 0x7f0700ab
     * (topic_join_btn_textcolor). Entries are listed in character-code order of their names, not
     * by value, so a line's position says nothing about its number. Every literal begins with
     * 0x7f, so each is a positive Java int. Shown as a decimal, for example in a log, 0x7f0700a7
     * is 0x7f000000 (2130706432) + 0x70000 (458752) + 0xa7 (167) = 2131165351.
     */
    public final static class ColorIds {
        /**
         * First by name but not by value. 0x7f0700a7 comes after white_50's 0x7f0700a6. It opens
         * the run 0x7f0700a7 to 0x7f0700ab, which it shares with pink_btn_text_color,
         * sms_code_text_color, top_bar_right_btn_text_color and topic_join_btn_textcolor. Those
         * four sit far apart in the alphabetical list.
         */
        public static final int account_safe_yellow_btn_text_color_selector = 0x7f0700a7;
        /**
         * From here through alpha99_comment_bg, the 27 fields take the unbroken run 0x7f070000 to
         * 0x7f07001a. Names are compared as text, so alpha5_white (0x7f07000e) falls between
         * alpha50_white and alpha60_black and not at the head of the run. The character after
         * "alpha5" is '0' in one name and '_' in the other, and '0' sorts first.
         */
        public static final int alpha10_black = 0x7f070000;
        public static final int alpha10_white = 0x7f070001;
        public static final int alpha15_white = 0x7f070002;
        public static final int alpha18_black = 0x7f070003;
        public static final int alpha20_black = 0x7f070004;
        public static final int alpha20_white = 0x7f070005;
        public static final int alpha25_black = 0x7f070006;
        public static final int alpha30_black = 0x7f070007;
        public static final int alpha35_black = 0x7f070008;
        public static final int alpha40_black = 0x7f070009;
        public static final int alpha40_white = 0x7f07000a;
        public static final int alpha45_white = 0x7f07000b;
        public static final int alpha50_black = 0x7f07000c;
        public static final int alpha50_white = 0x7f07000d;
        public static final int alpha5_white = 0x7f07000e;
        public static final int alpha60_black = 0x7f07000f;
        public static final int alpha60_white = 0x7f070010;
        public static final int alpha70_black = 0x7f070011;
        public static final int alpha70_white = 0x7f070012;
        public static final int alpha80_black = 0x7f070013;
        public static final int alpha80_white = 0x7f070014;
        public static final int alpha85_black = 0x7f070015;
        public static final int alpha85_white = 0x7f070016;
        public static final int alpha90_white = 0x7f070017;
        public static final int alpha95_white = 0x7f070018;
        public static final int alpha96_white = 0x7f070019;
        /**
         * Last of the unbroken run that starts at alpha10_black. The next two values, 0x7f07001b
         * and 0x7f07001c, belong to the blank finals declared just below and are assigned in the
         * static block at the end of this class.
         */
        public static final int alpha99_comment_bg = 0x7f07001a;
        /**
         * Blank final with no initializer, so it is not a constant variable. The static block
         * later in ColorIds gives it 0x7f07001b, which is exactly the value between
         * alpha99_comment_bg (0x7f07001a) and answer_sdk_transparent (0x7f07001c). Readers fetch
         * it with a field read at run time instead of having the number copied in. Changing its
         * value therefore reaches callers without recompiling them. It cannot be used as a switch
         * case label or an annotation element value.
         */
        public static final int answer_sdk_common_list_bg_color;
        /**
         * Another blank final, assigned 0x7f07001c in the static block. It is a separate field
         * from transparent (0x7f0700a0) further down this class, and the two hold different
         * numbers. Any code that needs one of them must name the exact field.
         */
        public static final int answer_sdk_transparent;
        /**
         * A normal constant even though it sits between two blank finals. Its value 0x7f07001d
         * directly follows theirs (0x7f07001b, 0x7f07001c). The answer_sdk_ prefix does not decide
         * which fields are deferred to the static block; only the missing initializer does.
         */
        public static final int answer_sdk_white = 0x7f07001d;
        public static final int bbb = 0x7f07001e;
        public static final int black = 0x7f07001f;
        public static final int black_80 = 0x7f070020;
        public static final int blue = 0x7f070021;
        public static final int border_black = 0x7f070022;
        public static final int border_red = 0x7f070023;
        public static final int ccc = 0x7f070024;
        public static final int chat_color_bg6 = 0x7f070025;
        public static final int chat_color_bg7 = 0x7f070026;
        public static final int choose_videocover_chosen = 0x7f070027;
        /**
         * circle holds 0x7f070028 and color_B1 holds 0x7f07002c. No field in ColorIds holds
         * 0x7f070029, 0x7f07002a or 0x7f07002b.
         */
        public static final int circle = 0x7f070028;
        /**
         * The capital letters after color_ sort before lowercase ones, so color_B1 through
         * color_T5 come ahead of color_adadad. That follows character-code order, in which 'B'
         * (66) is below 'a' (97).
         */
        public static final int color_B1 = 0x7f07002c;
        public static final int color_B2 = 0x7f07002d;
        public static final int color_F7 = 0x7f07002e;
        public static final int color_F8 = 0x7f07002f;
        public static final int color_L1 = 0x7f070030;
        public static final int color_L3 = 0x7f070031;
        public static final int color_L4 = 0x7f070032;
        public static final int color_T1 = 0x7f070033;
        public static final int color_T2 = 0x7f070034;
        public static final int color_T3 = 0x7f070035;
        public static final int color_T4 = 0x7f070036;
        public static final int color_T5 = 0x7f070037;
        public static final int color_adadad = 0x7f070038;
        public static final int color_alphe = 0x7f070039;
        public static final int color_black = 0x7f07003a;
        public static final int color_red = 0x7f07003b;
        public static final int color_translucent = 0x7f07003c;
        public static final int color_white = 0x7f07003d;
        public static final int common_border_color = 0x7f07003e;
        public static final int common_desc_color_light = 0x7f07003f;
        public static final int common_divide_color = 0x7f070040;
        public static final int common_list_bg_color = 0x7f070041;
        public static final int common_list_clip_color = 0x7f070042;
        public static final int common_list_desc_color = 0x7f070043;
        public static final int common_list_item_bg_color = 0x7f070044;
        public static final int common_list_title_color = 0x7f070045;
        public static final int common_result_battery = 0x7f070046;
        public static final int common_result_clean = 0x7f070047;
        public static final int cpb_blue = 0x7f070048;
        public static final int cpb_blue_dark = 0x7f070049;
        public static final int cpb_green = 0x7f07004a;
        public static final int cpb_green_dark = 0x7f07004b;
        public static final int cpb_grey = 0x7f07004c;
        public static final int cpb_red = 0x7f07004d;
        public static final int cpb_red_dark = 0x7f07004e;
        public static final int cpb_white = 0x7f07004f;
        public static final int darkgrey = 0x7f070050;
        public static final int detail_watch_later_color = 0x7f070051;
        public static final int dialog_color_content = 0x7f070052;
        public static final int dialog_color_line = 0x7f070053;
        public static final int dialog_color_pressed = 0x7f070054;
        public static final int dialog_color_yellow = 0x7f070055;
        public static final int divider_color = 0x7f070056;
        public static final int down_fail_color = 0x7f070057;
        public static final int download_operate = 0x7f070058;
        public static final int empty_error_bg = 0x7f070059;
        public static final int fbutton_color_transparent = 0x7f07005a;
        public static final int fbutton_default_color = 0x7f07005b;
        public static final int fbutton_default_shadow_color = 0x7f07005c;
        public static final int font_color_grey = 0x7f07005d;
        public static final int grey = 0x7f07005e;
        public static final int host_color = 0x7f07005f;
        /**
         * Names with numbers sort as text, so layer_color_10 (0x7f070061) comes directly after
         * layer_color_1 (0x7f070060) and before layer_color_3 (0x7f070062). The suffix number and
         * the value do not rise together.
         */
        public static final int layer_color_1 = 0x7f070060;
        public static final int layer_color_10 = 0x7f070061;
        public static final int layer_color_3 = 0x7f070062;
        public static final int layer_color_4 = 0x7f070063;
        public static final int layer_color_5 = 0x7f070064;
        public static final int layer_color_6 = 0x7f070065;
        public static final int layer_color_8 = 0x7f070066;
        public static final int layer_color_9 = 0x7f070067;
        public static final int leak_level_high = 0x7f070068;
        public static final int leak_level_middle = 0x7f070069;
        public static final int lightgrey = 0x7f07006a;
        public static final int lightransparent = 0x7f07006b;
        public static final int line_color_top = 0x7f07006c;
        public static final int main_content_bg = 0x7f07006d;
        public static final int main_topbar_bg = 0x7f07006e;
        public static final int navpage = 0x7f07006f;
        public static final int partial_transparent_black = 0x7f070070;
        public static final int pink_btn_text_color = 0x7f0700a8;
        public static final int pull_to_refresh_black = 0x7f070071;
        public static final int rect = 0x7f070072;
        public static final int red_press = 0x7f070073;
        public static final int semitransparent = 0x7f070074;
        public static final int serach_edittext_back = 0x7f070075;
        public static final int serach_line_back = 0x7f070076;
        public static final int setting_item_color_normal = 0x7f070077;
        public static final int setting_item_color_pressed = 0x7f070078;
        public static final int shadow = 0x7f070079;
        public static final int share_guide_circle_select_color = 0x7f07007a;
        public static final int share_item_text_color = 0x7f07007b;
        public static final int share_view_bg_color = 0x7f07007c;
        public static final int showmethod_end_color = 0x7f07007d;
        public static final int showmethod_start_color = 0x7f07007e;
        public static final int sms_code_text_color = 0x7f0700a9;
        public static final int sub_comment_bg = 0x7f07007f;
        public static final int tab_un_select_color = 0x7f070080;
        /**
         * Same text ordering as the layer_color entries. text_color_1, _13, _15 and _16 take
         * 0x7f070081 to 0x7f070084, and text_color_2 only then gets 0x7f070085. Adding a
         * text_color_ entry by value means reading the numbers, not the suffixes.
         */
        public static final int text_color_1 = 0x7f070081;
        public static final int text_color_13 = 0x7f070082;
        public static final int text_color_15 = 0x7f070083;
        public static final int text_color_16 = 0x7f070084;
        public static final int text_color_2 = 0x7f070085;
        public static final int text_color_3 = 0x7f070086;
        public static final int text_color_4 = 0x7f070087;
        public static final int text_color_5 = 0x7f070088;
        public static final int text_color_7 = 0x7f070089;
        public static final int text_color_8 = 0x7f07008a;
        public static final int text_gray_new = 0x7f07008b;
        public static final int text_pink_bingbing = 0x7f07008c;
        public static final int text_pink_new = 0x7f07008d;
        public static final int text_safe_tips = 0x7f07008e;
        /**
         * themeColorGray and themeColorRed come before theme_black because 'C' (67) sorts before
         * '_' (95). Their values, 0x7f07008f and 0x7f070090, still run straight on into
         * theme_black's 0x7f070091.
         */
        public static final int themeColorGray = 0x7f07008f;
        public static final int themeColorRed = 0x7f070090;
        public static final int theme_black = 0x7f070091;
        public static final int theme_blue = 0x7f070092;
        public static final int theme_boy = 0x7f070093;
        public static final int theme_dark_bg = 0x7f070094;
        public static final int theme_female = 0x7f070095;
        public static final int theme_green = 0x7f070096;
        public static final int theme_light_bg = 0x7f070097;
        public static final int theme_male = 0x7f070098;
        public static final int theme_old = 0x7f070099;
        public static final int theme_orange = 0x7f07009a;
        public static final int theme_pink = 0x7f07009b;
        public static final int theme_purple = 0x7f07009c;
        public static final int theme_red = 0x7f07009d;
        public static final int theme_yellow = 0x7f07009e;
        public static final int toasterro = 0x7f07009f;
        public static final int top_bar_right_btn_text_color = 0x7f0700aa;
        public static final int topic_join_btn_textcolor = 0x7f0700ab;
        /**
         * A plain color transparent, distinct from answer_sdk_transparent (0x7f07001c) above and
         * from DrawableIds.transparent (0x7f020120). All three are different numbers.
         */
        public static final int transparent = 0x7f0700a0;
        public static final int triangle = 0x7f0700a1;
        public static final int tv_focus_gray = 0x7f0700a2;
        public static final int tv_focus_red = 0x7f0700a3;
        public static final int view_bg = 0x7f0700a4;
        public static final int white = 0x7f0700a5;
        public static final int white_50 = 0x7f0700a6;
        static {
            // Runs once, when ColorIds is first initialized. Each blank final declared above must
            // be assigned exactly once before this block ends, or the class will not compile.
            // Reading either field from another class triggers that initialization. Reading one of
            // the ordinary constants does not, because its number is already copied into the
            // reader. Moving a value back into its declaration makes it a constant again, and the
            // matching assignment here then has to go.
            answer_sdk_common_list_bg_color = 0x7f07001b;
            answer_sdk_transparent = 0x7f07001c;
        }
    }

    /**
     * Drawable group, with values from 0x7f020000 (account_frozenicon) to 0x7f020127
     * (white_round_bg), listed by name in character-code order. Some values are held by no field
     * here: 0x7f020037 to 0x7f02003f (between dialog_pay_bg and ems_apk), 0x7f020061 (between
     * ic_command_copy_sucess and ic_logo), and 0x7f02010f to 0x7f020113 (between
     * round4_gray_btn_bg_selector and serach_edittext).
     */
    public final static class DrawableIds {
        public static final int account_frozenicon = 0x7f020000;
        public static final int account_thawicon = 0x7f020001;
        public static final int account_warning = 0x7f020002;
        /**
         * answer_sdk_default_bg through answer_sdk_webview_progressbar take 0x7f020003 to
         * 0x7f02000b in name order. Two of them, at 0x7f020006 and 0x7f02000a, are blank finals
         * filled in by this class's static block. The rest are constants.
         */
        public static final int answer_sdk_default_bg = 0x7f020003;
        public static final int answer_sdk_default_loading = 0x7f020004;
        public static final int answer_sdk_ic_back = 0x7f020005;
        /**
         * Blank final set to 0x7f020006 in the static block, the value between answer_sdk_ic_back
         * (0x7f020005) and answer_sdk_shape_btn_cancel (0x7f020007). Because it is not a constant
         * variable, a switch over drawable numbers cannot list it as a case. Code that must branch
         * on it has to compare with if/else, and the read initializes DrawableIds first.
         */
        public static final int answer_sdk_scrollback_shadow_left;
        public static final int answer_sdk_shape_btn_cancel = 0x7f020007;
        public static final int answer_sdk_shape_btn_common_retry = 0x7f020008;
        public static final int answer_sdk_shape_btn_confirm = 0x7f020009;
        /**
         * Blank final set to 0x7f02000a in the static block, between answer_sdk_shape_btn_confirm
         * (0x7f020009) and answer_sdk_webview_progressbar (0x7f02000b). The other
         * answer_sdk_shape_btn_ fields are constants, so only this one of the shape entries is
         * read at run time.
         */
        public static final int answer_sdk_shape_dialog_bg;
        public static final int answer_sdk_webview_progressbar = 0x7f02000b;
        public static final int arrow_right = 0x7f02000c;
        public static final int arrow_right_normal = 0x7f02000d;
        public static final int arrow_right_pressed = 0x7f02000e;
        public static final int bg_index = 0x7f02000f;
        public static final int bing_dialog_confirm_btn_selector = 0x7f020010;
        public static final int bing_generalbutton_strong_disable = 0x7f020011;
        public static final int bing_generalbutton_strong_normal = 0x7f020012;
        public static final int bing_generalbutton_strong_press = 0x7f020013;
        public static final int bing_generalbutton_weak_disable = 0x7f020014;
        public static final int bing_generalbutton_weak_normal = 0x7f020015;
        public static final int bing_generalbutton_weak_press = 0x7f020016;
        public static final int black_round_noborder_bg = 0x7f020017;
        public static final int bottom_line_bg = 0x7f020018;
        public static final int btn_chat_share_selector = 0x7f020019;
        public static final int cb_no = 0x7f02001a;
        public static final int cb_yes = 0x7f02001b;
        public static final int cb_yes_day = 0x7f02001c;
        public static final int checkmark_off = 0x7f02001d;
        public static final int checkmark_on = 0x7f02001e;
        public static final int clear_btn_normal = 0x7f02001f;
        public static final int clear_btn_pressed = 0x7f020020;
        public static final int clear_btn_selector = 0x7f020021;
        public static final int common_confirm_btn_selector = 0x7f020022;
        public static final int common_default_avatar = 0x7f020023;
        public static final int common_default_icon_1 = 0x7f020024;
        public static final int common_dialog_bg_corner_white = 0x7f020025;
        public static final int common_dialog_btn_selector = 0x7f020026;
        public static final int common_dialog_btn_selector1 = 0x7f020027;
        public static final int common_dialog_btn_selector2 = 0x7f020028;
        public static final int common_dialog_tip_alert = 0x7f020029;
        public static final int common_dialog_tip_hint = 0x7f02002a;
        public static final int common_dialog_tip_question = 0x7f02002b;
        public static final int common_dialog_tip_update = 0x7f02002c;
        public static final int cursor = 0x7f02002d;
        public static final int custom_dialog_bg = 0x7f02002e;
        public static final int custom_dialog_bottom_btn = 0x7f02002f;
        public static final int custom_dialog_left_btn = 0x7f020030;
        public static final int custom_dialog_right_btn = 0x7f020031;
        public static final int detail_comment_normal = 0x7f020032;
        public static final int detail_comment_pressed = 0x7f020033;
        public static final int detail_top_comment_selector = 0x7f020034;
        public static final int dialog_banned_close_normal = 0x7f020035;
        public static final int dialog_pay_bg = 0x7f020036;
        /**
         * The ems_ entries take the unbroken run 0x7f020040 to 0x7f02004e. Each group variant,
         * such as ems_book_group, directly follows its base name because "_group" extends the
         * shorter name.
         */
        public static final int ems_apk = 0x7f020040;
        public static final int ems_book = 0x7f020041;
        public static final int ems_book_group = 0x7f020042;
        public static final int ems_file = 0x7f020043;
        public static final int ems_file_group = 0x7f020044;
        public static final int ems_html = 0x7f020045;
        public static final int ems_mp3 = 0x7f020046;
        public static final int ems_msgtxt = 0x7f020047;
        public static final int ems_photo = 0x7f020048;
        public static final int ems_photo_group = 0x7f020049;
        public static final int ems_ring = 0x7f02004a;
        public static final int ems_ring_group = 0x7f02004b;
        public static final int ems_video = 0x7f02004c;
        public static final int ems_video_group = 0x7f02004d;
        public static final int ems_web = 0x7f02004e;
        public static final int explorer_default_fileicon = 0x7f02004f;
        public static final int explorer_file_archive = 0x7f020050;
        public static final int explorer_folder = 0x7f020051;
        public static final int explorer_pdf = 0x7f020052;
        public static final int explorer_ppt = 0x7f020053;
        public static final int explorer_txt = 0x7f020054;
        public static final int explorer_word = 0x7f020055;
        public static final int explorer_xls = 0x7f020056;
        public static final int explorer_xml = 0x7f020057;
        public static final int eye_off_normal = 0x7f020058;
        public static final int eye_off_pressed = 0x7f020059;
        public static final int eye_on_normal = 0x7f02005a;
        public static final int eye_on_pressed = 0x7f02005b;
        public static final int float_notification_bg_black = 0x7f02005c;
        public static final int float_notification_bg_white = 0x7f02005d;
        public static final int forward_normal = 0x7f02005e;
        public static final int forward_pressed = 0x7f02005f;
        public static final int ic_command_copy_sucess = 0x7f020060;
        public static final int ic_logo = 0x7f020062;
        public static final int ic_msg_circle_indicator_bingbing = 0x7f020063;
        public static final int ic_pop_share_message = 0x7f020064;
        public static final int ic_pop_share_message_normal = 0x7f020065;
        public static final int ic_pop_share_message_pressed = 0x7f020066;
        public static final int ic_pop_share_qq = 0x7f020067;
        public static final int ic_pop_share_qq_normal = 0x7f020068;
        public static final int ic_pop_share_qq_pressed = 0x7f020069;
        public static final int ic_pop_share_save = 0x7f02006a;
        public static final int ic_pop_share_save_normal = 0x7f02006b;
        public static final int ic_pop_share_save_pressed = 0x7f02006c;
        public static final int ic_pop_share_weibo = 0x7f02006d;
        public static final int ic_pop_share_weibo_normal = 0x7f02006e;
        public static final int ic_pop_share_weibo_pressed = 0x7f02006f;
        public static final int ic_pop_share_wx = 0x7f020070;
        public static final int ic_pop_share_wx_normal = 0x7f020071;
        public static final int ic_pop_share_wx_pressed = 0x7f020072;
        public static final int ic_pop_share_wxgroup = 0x7f020073;
        public static final int ic_pop_share_wxgroup_normal = 0x7f020074;
        public static final int ic_pop_share_wxgroup_pressed = 0x7f020075;
        public static final int ic_share_black_normal = 0x7f020076;
        public static final int ic_share_black_pressed = 0x7f020077;
        public static final int ic_share_command = 0x7f020078;
        public static final int ic_share_command_normal_new = 0x7f020079;
        public static final int ic_share_command_pressed_new = 0x7f02007a;
        public static final int ic_share_command_selector_new = 0x7f02007b;
        public static final int ic_share_copy = 0x7f02007c;
        public static final int ic_share_copy_normal = 0x7f02007d;
        public static final int ic_share_copy_normal_new = 0x7f02007e;
        public static final int ic_share_copy_pressed = 0x7f02007f;
        public static final int ic_share_copy_pressed_new = 0x7f020080;
        public static final int ic_share_copy_selector_new = 0x7f020081;
        public static final int ic_share_huajiao_normal_new = 0x7f020082;
        public static final int ic_share_huajiao_pressed_new = 0x7f020083;
        public static final int ic_share_huajiao_selector_new = 0x7f020084;
        public static final int ic_share_huajiao_unclick_new = 0x7f020085;
        public static final int ic_share_message_normal_new = 0x7f020086;
        public static final int ic_share_message_pressed_new = 0x7f020087;
        public static final int ic_share_message_selector_new = 0x7f020088;
        public static final int ic_share_qq = 0x7f020089;
        public static final int ic_share_qq_normal = 0x7f02008a;
        public static final int ic_share_qq_normal_new = 0x7f02008b;
        public static final int ic_share_qq_pressed = 0x7f02008c;
        public static final int ic_share_qq_pressed_new = 0x7f02008d;
        public static final int ic_share_qq_selector_new = 0x7f02008e;
        public static final int ic_share_qq_unclick_new = 0x7f02008f;
        public static final int ic_share_qrcode_normal_new = 0x7f020090;
        public static final int ic_share_qrcode_pressed_new = 0x7f020091;
        public static final int ic_share_qrcode_selector_new = 0x7f020092;
        public static final int ic_share_qzone = 0x7f020093;
        public static final int ic_share_qzone_normal = 0x7f020094;
        public static final int ic_share_qzone_normal_new = 0x7f020095;
        public static final int ic_share_qzone_pressed = 0x7f020096;
        public static final int ic_share_qzone_pressed_new = 0x7f020097;
        public static final int ic_share_qzone_selector_new = 0x7f020098;
        public static final int ic_share_qzone_unclick_new = 0x7f020099;
        public static final int ic_share_weibo_normal_new = 0x7f02009a;
        public static final int ic_share_weibo_pressed_new = 0x7f02009b;
        public static final int ic_share_weibo_selector_new = 0x7f02009c;
        public static final int ic_share_weibo_unclick_new = 0x7f02009d;
        public static final int ic_share_white_normal = 0x7f02009e;
        public static final int ic_share_white_pressed = 0x7f02009f;
        public static final int ic_share_wx = 0x7f0200a0;
        public static final int ic_share_wx_normal = 0x7f0200a1;
        public static final int ic_share_wx_normal_new = 0x7f0200a2;
        public static final int ic_share_wx_pressed = 0x7f0200a3;
        public static final int ic_share_wx_pressed_new = 0x7f0200a4;
        public static final int ic_share_wx_selector_new = 0x7f0200a5;
        public static final int ic_share_wx_unclick_new = 0x7f0200a6;
        public static final int ic_share_wxgroup = 0x7f0200a7;
        public static final int ic_share_wxgroup_normal = 0x7f0200a8;
        public static final int ic_share_wxgroup_normal_new = 0x7f0200a9;
        public static final int ic_share_wxgroup_pressed = 0x7f0200aa;
        public static final int ic_share_wxgroup_pressed_new = 0x7f0200ab;
        public static final int ic_share_wxgroup_selector_new = 0x7f0200ac;
        public static final int ic_share_wxgroup_unclick_new = 0x7f0200ad;
        public static final int input_clear_bingbing = 0x7f0200ae;
        public static final int input_search_bingbing = 0x7f0200af;
        public static final int live_arrow_newinfomation = 0x7f0200b0;
        public static final int loading = 0x7f0200b1;
        public static final int loading2_bingbing = 0x7f0200b2;
        /**
         * The fourteen numbered loading_ entries have consecutive values. Each one is
         * loading_00000 plus its number: for loading_00005, 0x7f0200b3 + 5 = 0x7f0200b8, and for
         * loading_00013, 0x7f0200b3 + 13 = 0x7f0200c0. That pattern holds for the values written
         * here. Nothing in this class enforces it.
         */
        public static final int loading_00000 = 0x7f0200b3;
        public static final int loading_00001 = 0x7f0200b4;
        public static final int loading_00002 = 0x7f0200b5;
        public static final int loading_00003 = 0x7f0200b6;
        public static final int loading_00004 = 0x7f0200b7;
        public static final int loading_00005 = 0x7f0200b8;
        public static final int loading_00006 = 0x7f0200b9;
        public static final int loading_00007 = 0x7f0200ba;
        public static final int loading_00008 = 0x7f0200bb;
        public static final int loading_00009 = 0x7f0200bc;
        public static final int loading_00010 = 0x7f0200bd;
        public static final int loading_00011 = 0x7f0200be;
        public static final int loading_00012 = 0x7f0200bf;
        public static final int loading_00013 = 0x7f0200c0;
        /**
         * loading_1 to loading_7 continue straight on from loading_00013 as 0x7f0200c1 to
         * 0x7f0200c7, again one apart. They are a separate numbered set from the zero-padded
         * names.
         */
        public static final int loading_1 = 0x7f0200c1;
        public static final int loading_2 = 0x7f0200c2;
        public static final int loading_3 = 0x7f0200c3;
        public static final int loading_4 = 0x7f0200c4;
        public static final int loading_5 = 0x7f0200c5;
        public static final int loading_6 = 0x7f0200c6;
        public static final int loading_7 = 0x7f0200c7;
        public static final int login_agreement_bg_selector = 0x7f0200c8;
        public static final int login_back = 0x7f0200c9;
        public static final int login_back_nomal = 0x7f0200ca;
        public static final int login_back_pressed = 0x7f0200cb;
        public static final int login_bg = 0x7f0200cc;
        public static final int login_btn_gradient_bg_disable = 0x7f0200cd;
        public static final int login_btn_gradient_bg_normal = 0x7f0200ce;
        public static final int login_btn_gradient_bg_pressed = 0x7f0200cf;
        public static final int login_btn_gradient_bg_selector = 0x7f0200d0;
        /**
         * Sits in the drawable group with prefix 0x7f02 even though its name mentions text color.
         * ColorIds has no field of this name. tv_color_close (0x7f020121) further down is likewise
         * a drawable.
         */
        public static final int login_btn_state_text_color = 0x7f0200d1;
        public static final int login_dialog_close_icon_normal = 0x7f0200d2;
        public static final int login_dialog_close_icon_pressed = 0x7f0200d3;
        public static final int login_dialog_logo = 0x7f0200d4;
        public static final int login_edit_white_round_bg = 0x7f0200d5;
        public static final int login_loading_white = 0x7f0200d6;
        public static final int login_logo_icon = 0x7f0200d7;
        public static final int login_more_normal = 0x7f0200d8;
        public static final int login_more_press = 0x7f0200d9;
        public static final int login_more_selector = 0x7f0200da;
        public static final int login_progress_bar = 0x7f0200db;
        public static final int login_qihu_normal = 0x7f0200dc;
        public static final int login_qihu_press = 0x7f0200dd;
        public static final int login_qihu_selector = 0x7f0200de;
        public static final int login_qq = 0x7f0200df;
        public static final int login_reg_phone_icon_normal = 0x7f0200e0;
        public static final int login_reg_phone_icon_pressed = 0x7f0200e1;
        public static final int login_reg_phone_icon_selector = 0x7f0200e2;
        public static final int login_reg_qq_icon_normal = 0x7f0200e3;
        public static final int login_reg_qq_icon_pressed = 0x7f0200e4;
        public static final int login_reg_qq_icon_selector = 0x7f0200e5;
        public static final int login_reg_weibo_icon_normal = 0x7f0200e6;
        public static final int login_reg_weibo_icon_pressed = 0x7f0200e7;
        public static final int login_reg_weibo_icon_selector = 0x7f0200e8;
        public static final int login_reg_weixin_icon_normal = 0x7f0200e9;
        public static final int login_reg_weixin_icon_pressed = 0x7f0200ea;
        public static final int login_reg_weixin_icon_selector = 0x7f0200eb;
        public static final int login_suc_icon = 0x7f0200ec;
        public static final int login_wechat = 0x7f0200ed;
        public static final int login_weibo = 0x7f0200ee;
        public static final int logo180 = 0x7f0200ef;
        public static final int logo_iphonex = 0x7f0200f0;
        public static final int me_top_share_selector_bingbing = 0x7f0200f1;
        public static final int million_big_icon = 0x7f0200f2;
        public static final int mobile_num_arrow_right = 0x7f0200f3;
        public static final int nav_back_black_normal = 0x7f0200f4;
        public static final int nav_back_black_press = 0x7f0200f5;
        public static final int nav_back_white = 0x7f0200f6;
        public static final int nav_back_white_press = 0x7f0200f7;
        public static final int nav_search_white = 0x7f0200f8;
        public static final int new_logo = 0x7f0200f9;
        public static final int oval_choose = 0x7f0200fa;
        public static final int oval_un_choose_bingbing = 0x7f0200fb;
        public static final int page_loading_anim = 0x7f0200fc;
        public static final int progress_bar_dialog_bg = 0x7f0200fd;
        public static final int progress_bar_drawable2_bingbing = 0x7f0200fe;
        public static final int progress_bar_drawable_login_white = 0x7f0200ff;
        public static final int progress_horizontal_green = 0x7f020100;
        public static final int progress_horizontal_male = 0x7f020101;
        public static final int pwd_eye_off_selector = 0x7f020102;
        public static final int pwd_eye_on_selector = 0x7f020103;
        public static final int recycle_icon = 0x7f020104;
        public static final int refresh_code_btn = 0x7f020105;
        public static final int retry_btn_default = 0x7f020106;
        public static final int retry_btn_press = 0x7f020107;
        public static final int retry_btn_selector = 0x7f020108;
        public static final int round4_blue_btn_bg_normal = 0x7f020109;
        public static final int round4_blue_btn_bg_pressed = 0x7f02010a;
        public static final int round4_blue_btn_bg_selector = 0x7f02010b;
        public static final int round4_gray_btn_bg_normal = 0x7f02010c;
        public static final int round4_gray_btn_bg_pressed = 0x7f02010d;
        public static final int round4_gray_btn_bg_selector = 0x7f02010e;
        public static final int serach_edittext = 0x7f020114;
        public static final int setting_item_background_color_selector = 0x7f020115;
        public static final int share_btn_live_normal = 0x7f020116;
        public static final int share_btn_live_pressed = 0x7f020117;
        public static final int sms_code_btn_bg_countdown = 0x7f020118;
        public static final int sms_code_btn_bg_false = 0x7f020119;
        public static final int sms_code_btn_bg_selector = 0x7f02011a;
        public static final int state_empty_bingbing = 0x7f02011b;
        public static final int state_error_bingbing = 0x7f02011c;
        public static final int toast_frame = 0x7f02011d;
        public static final int top_back_selector = 0x7f02011e;
        public static final int top_back_selector_black = 0x7f02011f;
        /**
         * DrawableIds.transparent is 0x7f020120, not the same number as ColorIds.transparent
         * (0x7f0700a0). The upper halves 0x7f02 and 0x7f07 are what separate them.
         */
        public static final int transparent = 0x7f020120;
        public static final int tv_color_close = 0x7f020121;
        public static final int video_btn_play_big_normal = 0x7f020122;
        public static final int weibosdk_common_shadow_top = 0x7f020123;
        public static final int weibosdk_empty_failed = 0x7f020124;
        public static final int white_rect_bg = 0x7f020125;
        public static final int white_round20_bg = 0x7f020126;
        public static final int white_round_bg = 0x7f020127;
        static {
            // Fills the two drawable blank finals when DrawableIds is first initialized. Each
            // nested class has its own static block and is initialized on its own, so reading one
            // of these does not initialize ColorIds or any other group. The two assignments are
            // independent, and their order here has no effect on their values.
            answer_sdk_scrollback_shadow_left = 0x7f020006;
            answer_sdk_shape_dialog_bg = 0x7f02000a;
        }
    }

    /**
     * View id group, with values from 0x7f090000 (tag_unsign_mask) to 0x7f0900d0
     * (point_container), listed by name. It has 25 blank finals, more than any other nested class,
     * all set in its static block. Code with a switch over view ids can use the constant fields as
     * case labels, for example back_button. It must test the blank finals, for example
     * common_dialog_title, with if/else.
     */
    public final static class ViewIds {
        /**
         * FILL and STROKE are ordinary int fields like the rest. Their capital names sort ahead of
         * every lowercase name, which is why they open the list, and they hold 0x7f090001 and
         * 0x7f090002.
         */
        public static final int FILL = 0x7f090001;
        public static final int STROKE = 0x7f090002;
        public static final int actionbar_view_layout = 0x7f090006;
        /**
         * Name order and value order disagree here: activity_webview_error is 0x7f090021 but
         * appears before activity_webview_loading, which is 0x7f090020.
         */
        public static final int activity_webview_error = 0x7f090021;
        public static final int activity_webview_loading = 0x7f090020;
        public static final int again_new_pwd_et = 0x7f09003d;
        public static final int agreement = 0x7f090047;
        public static final int agreement1 = 0x7f090049;
        public static final int agreement2 = 0x7f09004a;
        public static final int agreement_layout = 0x7f090037;
        public static final int agreement_tv = 0x7f090038;
        public static final int agreement_tv2 = 0x7f090039;
        /**
         * From here on, each view field declared without a value is a blank final set in the
         * static block below. answer_player_cover gets 0x7f09006c, one above
         * answer_player_texture's 0x7f09006b on the next line.
         */
        public static final int answer_player_cover;
        public static final int answer_player_texture;
        public static final int answer_webview_root;
        public static final int back_button = 0x7f090042;
        public static final int black_loading_text = 0x7f090073;
        public static final int btn_cancel = 0x7f09009f;
        public static final int btn_suspend = 0x7f09004e;
        public static final int btn_suspend_account = 0x7f09004d;
        public static final int btn_unsuspend = 0x7f09004f;
        public static final int btn_unsuspend_account = 0x7f090007;
        public static final int cancel_text = 0x7f0900b7;
        public static final int center_layout = 0x7f090024;
        /**
         * center_tv_indicator (0x7f0900c9) belongs to the run 0x7f0900c7 to 0x7f0900cd. The rest
         * of that run is the top_bar_ fields listed much further down, so the run is split across
         * the alphabetical list.
         */
        public static final int center_tv_indicator = 0x7f0900c9;
        public static final int change_mobile_tv = 0x7f09000f;
        public static final int check_box_bg = 0x7f09007b;
        public static final int checkbox = 0x7f09007c;
        public static final int checkbox_container = 0x7f09007a;
        public static final int checkbox_desc = 0x7f09007d;
        public static final int circle_on_oval_shadow = 0x7f090080;
        public static final int clear_code_tv = 0x7f090015;
        public static final int clear_mobile_tv = 0x7f090013;
        public static final int clear_pwd_tv = 0x7f090019;
        public static final int code_et = 0x7f090014;
        public static final int code_iv = 0x7f090033;
        public static final int code_layout = 0x7f090032;
        public static final int command_btn_cancel = 0x7f09008c;
        public static final int command_share_qq = 0x7f090090;
        public static final int command_share_sms = 0x7f090091;
        public static final int command_share_weibo = 0x7f09008f;
        public static final int command_share_wx = 0x7f09008e;
        public static final int common_dialog_body_background_layout = 0x7f090075;
        public static final int common_dialog_btn_desc = 0x7f09007f;
        /**
         * Blank final, assigned 0x7f09005c in the static block. The common_dialog_ fields in this
         * class are mixed. Those with values written here, such as common_dialog_btn_desc
         * (0x7f09007f), are constants. The ones without values are all assigned from 0x7f090057 to
         * 0x7f09005f.
         */
        public static final int common_dialog_btn_layout;
        public static final int common_dialog_center_space;
        public static final int common_dialog_content;
        public static final int common_dialog_content_and_title_layout = 0x7f090077;
        public static final int common_dialog_content_paddingView = 0x7f090076;
        public static final int common_dialog_content_scroll;
        public static final int common_dialog_image = 0x7f090079;
        public static final int common_dialog_negative_btn;
        public static final int common_dialog_position_mask = 0x7f09007e;
        public static final int common_dialog_positive_btn;
        public static final int common_dialog_title;
        public static final int common_dialog_title_layout = 0x7f090078;
        public static final int common_loading_text = 0x7f090088;
        public static final int common_retry_btn;
        public static final int common_retry_layout;
        /**
         * common_retry_loading (0x7f090061) and common_retry_tips (0x7f090062) are constants whose
         * values fall inside the run used by the blank finals. Their neighbours
         * common_retry_layout (0x7f090056) and common_retry_btn (0x7f090063) are deferred to the
         * static block.
         */
        public static final int common_retry_loading = 0x7f090061;
        public static final int common_retry_tips = 0x7f090062;
        public static final int common_title_bar;
        public static final int common_titlebar_layout;
        public static final int complete_btn = 0x7f09001c;
        public static final int container = 0x7f0900b4;
        /**
         * Another constant inside the blank-final run: 0x7f09006a lies between webviewcontainer
         * (0x7f090069) and answer_player_texture (0x7f09006b), both assigned in the static block.
         */
        public static final int content_view = 0x7f09006a;
        public static final int copy_link = 0x7f09009e;
        public static final int crop_progress_bar = 0x7f090096;
        public static final int custom_dialog_content;
        public static final int custom_dialog_view_below_content;
        public static final int danger_tv_tips = 0x7f09003b;
        public static final int dialog_command_content = 0x7f09008d;
        public static final int dlg_divider = 0x7f09008a;
        public static final int dlg_ok = 0x7f09008b;
        public static final int dlg_title0 = 0x7f090089;
        public static final int download_progressbar_plugin = 0x7f0900b6;
        public static final int edit_signture = 0x7f090040;
        public static final int empty_iv = 0x7f090081;
        public static final int empty_text = 0x7f090082;
        public static final int empty_view = 0x7f0900aa;
        public static final int error_iv = 0x7f090084;
        public static final int error_tv = 0x7f090085;
        public static final int error_view = 0x7f0900ab;
        public static final int forget_pwd_tv = 0x7f090036;
        public static final int fragment_webview;
        public static final int full_custom_dialog_content;
        public static final int goto_phone_btn = 0x7f09002e;
        public static final int goto_phone_layout = 0x7f09002d;
        public static final int goto_qihoo_layout = 0x7f090030;
        public static final int goto_qq_layout = 0x7f090028;
        public static final int goto_weibo_btn = 0x7f09002b;
        public static final int goto_weibo_layout = 0x7f09002a;
        public static final int goto_weixin_layout = 0x7f090026;
        public static final int gridview = 0x7f0900c3;
        public static final int h5_inner_container = 0x7f09001e;
        public static final int image_icon = 0x7f090072;
        public static final int img_back = 0x7f09003e;
        public static final int jump_btn = 0x7f090083;
        public static final int layout_suspend_accout = 0x7f090022;
        public static final int layout_unsuspend_accout = 0x7f090023;
        public static final int line_bingbing = 0x7f0900ce;
        public static final int loading = 0x7f090071;
        public static final int loading_anim = 0x7f090087;
        public static final int loading_view = 0x7f09001d;
        public static final int login_btn = 0x7f090004;
        public static final int login_user_agreement = 0x7f090031;
        public static final int message = 0x7f0900c6;
        public static final int mobile_et = 0x7f090012;
        public static final int new_pwd_et = 0x7f09003c;
        public static final int next_btn = 0x7f090046;
        public static final int no_mobile_num_tv = 0x7f09004c;
        public static final int phone_space = 0x7f09002c;
        public static final int phonenumber_barlayout_serach = 0x7f0900ac;
        public static final int phonenumber_listview_item_text_catetory = 0x7f0900a2;
        public static final int phonenumber_listview_item_text_code = 0x7f0900a4;
        public static final int phonenumber_listview_item_text_s = 0x7f0900a3;
        public static final int phonenumberlistactivity_viewflipper = 0x7f0900a5;
        public static final int phonenumberlistsview_bar = 0x7f0900a8;
        public static final int phonenumberlistsview_fragment_topbar = 0x7f0900a6;
        public static final int phonenumberlistsview_indexview = 0x7f0900a9;
        public static final int phonenumberlistsview_listview = 0x7f0900a7;
        public static final int phonenumberserach_barlayout_dialogtype = 0x7f0900ad;
        public static final int phonenumberserach_barlayout_textview_cancle = 0x7f0900b1;
        public static final int phonenumberserach_edittext_serach = 0x7f0900ae;
        public static final int phonenumberserach_empty = 0x7f0900b3;
        public static final int phonenumberserach_image_delete = 0x7f0900b0;
        public static final int phonenumberserach_image_serach = 0x7f0900af;
        public static final int phonenumberserach_listview = 0x7f0900b2;
        public static final int play_share_title = 0x7f0900bb;
        public static final int point_container = 0x7f0900d0;
        public static final int progress_bar = 0x7f090044;
        public static final int progress_bar_dialog_tv = 0x7f090097;
        public static final int pwd_et = 0x7f090018;
        public static final int pwd_layout = 0x7f090017;
        public static final int pwd_safey_tv = 0x7f09001b;
        public static final int pwd_visible_tv = 0x7f09001a;
        public static final int qihoo_space = 0x7f09002f;
        public static final int qq = 0x7f09009d;
        public static final int qq_space = 0x7f090027;
        public static final int qqzone = 0x7f09009c;
        public static final int refresh_btn = 0x7f090086;
        public static final int refresh_code_iv = 0x7f090034;
        public static final int reg_agreement_tv = 0x7f090048;
        public static final int right_btn = 0x7f0900a1;
        public static final int root_layout = 0x7f0900a0;
        public static final int select_mobile_location_layout = 0x7f090010;
        public static final int select_mobile_location_tv = 0x7f090011;
        public static final int share_btn = 0x7f090003;
        public static final int share_content_layout = 0x7f0900b9;
        public static final int share_loading = 0x7f090074;
        public static final int share_menu_view = 0x7f0900b8;
        public static final int share_title = 0x7f090098;
        public static final int share_view = 0x7f0900ba;
        public static final int share_view_item_img = 0x7f0900c4;
        public static final int share_view_item_txt = 0x7f0900c5;
        public static final int share_view_land = 0x7f0900bc;
        public static final int sms_code_et = 0x7f090045;
        public static final int sms_code_tv = 0x7f090016;
        public static final int sms_login_btn = 0x7f09004b;
        public static final int sms_login_tv = 0x7f090035;
        /**
         * Holds 0x7f090000, the lowest value in ViewIds. It sorts late by name because 't' comes
         * after most other first letters.
         */
        public static final int tag_unsign_mask = 0x7f090000;
        public static final int text_no_phone_number = 0x7f090050;
        public static final int textview = 0x7f090005;
        public static final int tip_text = 0x7f0900b5;
        public static final int title_bar = 0x7f090041;
        public static final int title_bar_left_back;
        public static final int title_bar_title;
        public static final int title_tv = 0x7f09000e;
        public static final int top_bar_center_top_tv = 0x7f0900c8;
        /**
         * top_bar_left_btn through top_bar_unread_num, together with center_tv_indicator, fill
         * 0x7f0900c7 to 0x7f0900cd. Within the top_bar_ names the values do not follow name order:
         * top_bar_msg_indicator is 0x7f0900cc and top_bar_right_btn is 0x7f0900ca.
         */
        public static final int top_bar_left_btn = 0x7f0900c7;
        public static final int top_bar_msg_indicator = 0x7f0900cc;
        public static final int top_bar_right_btn = 0x7f0900ca;
        public static final int top_bar_right_img = 0x7f0900cb;
        public static final int top_bar_unread_num = 0x7f0900cd;
        public static final int topbar_view = 0x7f09000d;
        public static final int tv_cancel = 0x7f090094;
        public static final int tv_complete = 0x7f09003f;
        public static final int tv_content = 0x7f090093;
        public static final int tv_sure = 0x7f090095;
        public static final int tv_title = 0x7f090092;
        public static final int user_agreen_webview_container = 0x7f09001f;
        public static final int views_pager_browser = 0x7f0900c2;
        public static final int views_pager_browser_viewpager = 0x7f0900cf;
        /**
         * web_view is a constant (0x7f090043), while the similarly named web_view_title,
         * webview_container, webview_progressbar, webview_root and webviewcontainer just below are
         * blank finals. These are six distinct fields with six distinct values.
         */
        public static final int web_view = 0x7f090043;
        public static final int web_view_title;
        public static final int webview_container;
        public static final int webview_progressbar;
        public static final int webview_root;
        public static final int webviewcontainer;
        public static final int weibo_share = 0x7f090099;
        public static final int weibo_space = 0x7f090029;
        public static final int weixin_space = 0x7f090025;
        public static final int wx = 0x7f09009b;
        public static final int wx_circle = 0x7f09009a;
        static {
            // Assigns all 25 view blank finals, in name order, when ViewIds is first initialized.
            // Their values cover 0x7f090052 through 0x7f09006d. Three values in that range are
            // taken by constant fields instead: 0x7f090061 and 0x7f090062 by common_retry_loading
            // and common_retry_tips, and 0x7f09006a by content_view. Removing a line here leaves
            // its field unassigned, which is a compile error. A second assignment to the same
            // field is rejected as well.
            answer_player_cover = 0x7f09006c;
            answer_player_texture = 0x7f09006b;
            answer_webview_root = 0x7f09006d;
            common_dialog_btn_layout = 0x7f09005c;
            common_dialog_center_space = 0x7f09005e;
            common_dialog_content = 0x7f09005a;
            common_dialog_content_scroll = 0x7f090059;
            common_dialog_negative_btn = 0x7f09005d;
            common_dialog_positive_btn = 0x7f09005f;
            common_dialog_title = 0x7f090057;
            common_retry_btn = 0x7f090063;
            common_retry_layout = 0x7f090056;
            common_title_bar = 0x7f090064;
            common_titlebar_layout = 0x7f090065;
            custom_dialog_content = 0x7f090058;
            custom_dialog_view_below_content = 0x7f09005b;
            fragment_webview = 0x7f090055;
            full_custom_dialog_content = 0x7f090060;
            title_bar_left_back = 0x7f090066;
            title_bar_title = 0x7f090067;
            web_view_title = 0x7f090053;
            webview_container = 0x7f090054;
            webview_progressbar = 0x7f090068;
            webview_root = 0x7f090052;
            webviewcontainer = 0x7f090069;
        }
    }

    /**
     * Layout group, with values from 0x7f040000 (activity_asocial_demo) to 0x7f04003a
     * (views_pager_browser_layout). No field here holds 0x7f040002, 0x7f040008, 0x7f040013,
     * 0x7f04001b or 0x7f040033. Five of the names are blank finals set in the static block at the
     * end of this class.
     */
    public final static class LayoutIds {
        public static final int activity_asocial_demo = 0x7f040000;
        public static final int activity_do_unsuspend_account = 0x7f040001;
        public static final int activity_forget_pwd_view = 0x7f040003;
        public static final int activity_h5_inner = 0x7f040004;
        public static final int activity_huajiao_safety_center = 0x7f040005;
        public static final int activity_login_register_view_new = 0x7f040006;
        public static final int activity_login_view = 0x7f040007;
        public static final int activity_modify_pwd_view = 0x7f040009;
        public static final int activity_nickname = 0x7f04000a;
        public static final int activity_qihoo_login = 0x7f04000b;
        public static final int activity_register_view = 0x7f04000c;
        public static final int activity_set_pwd_view = 0x7f04000d;
        public static final int activity_sms_login_view = 0x7f04000e;
        public static final int activity_start_suspend_account = 0x7f04000f;
        public static final int activity_start_unsuspend_account = 0x7f040010;
        public static final int activity_suspend_account = 0x7f040011;
        public static final int activity_warning_suspend_account = 0x7f040012;
        /**
         * Blank final set to 0x7f040014 in the static block. With answer_sdk_base and
         * answer_sdk_common_dialog below, it takes 0x7f040014 to 0x7f040016, the values just above
         * activity_warning_suspend_account (0x7f040012).
         */
        public static final int answer_sdk_activity_webview;
        public static final int answer_sdk_base;
        public static final int answer_sdk_common_dialog;
        /**
         * Constants placed between deferred neighbours. answer_sdk_common_retry (0x7f040017) and
         * answer_sdk_common_titlebar_layout (0x7f040018) are copied into readers at compile time.
         * The blank finals on either side, at 0x7f040016 and 0x7f040019, are read at run time.
         */
        public static final int answer_sdk_common_retry = 0x7f040017;
        public static final int answer_sdk_common_titlebar_layout = 0x7f040018;
        public static final int answer_sdk_fragment_webview;
        /**
         * Blank final set to 0x7f04001a. It is the last of the answer_sdk_ layouts, followed by
         * black_bg_loading_view at 0x7f04001c.
         */
        public static final int answer_sdk_live_answer_layout;
        public static final int black_bg_loading_view = 0x7f04001c;
        public static final int black_bg_loading_view_bingbing = 0x7f04001d;
        /**
         * common_dialog (0x7f04001e) is a separate layout from answer_sdk_common_dialog
         * (0x7f040016). dialog_common (0x7f040024) and dialog_common_confirm (0x7f040025) are two
         * more distinct entries.
         */
        public static final int common_dialog = 0x7f04001e;
        public static final int common_empty_view = 0x7f04001f;
        public static final int common_error_view = 0x7f040020;
        public static final int common_loading_view = 0x7f040021;
        public static final int dialog_account_locked = 0x7f040022;
        public static final int dialog_command_share = 0x7f040023;
        public static final int dialog_common = 0x7f040024;
        public static final int dialog_common_confirm = 0x7f040025;
        public static final int dialog_layout_progress_bar_dialog = 0x7f040026;
        /**
         * LayoutIds.dialog_share is 0x7f040027 and StyleIds.dialog_share is 0x7f0c0027. They share
         * the lower half 0x0027 and differ only in the upper half, 0x7f04 against 0x7f0c.
         * Comparing only the low 16 bits would mix them up.
         */
        public static final int dialog_share = 0x7f040027;
        public static final int dialog_validate_code_view = 0x7f040028;
        public static final int phonenumber_listview_item = 0x7f040029;
        public static final int phonenumberlistactivity = 0x7f04002a;
        public static final int phonenumberlistsview = 0x7f04002b;
        public static final int phonenumberlistsviewserach = 0x7f04002c;
        public static final int phonenumberserach_listview_item = 0x7f04002d;
        public static final int phonenumberserachview = 0x7f04002e;
        public static final int plugin_download_dialog = 0x7f04002f;
        public static final int popup_content_share = 0x7f040030;
        public static final int popup_menu_share = 0x7f040031;
        public static final int popup_menu_share_land = 0x7f040032;
        public static final int share_container = 0x7f040034;
        public static final int share_gridview = 0x7f040035;
        public static final int share_gridview_item = 0x7f040036;
        public static final int share_listview_item = 0x7f040037;
        public static final int toast = 0x7f040038;
        public static final int top_bar = 0x7f040039;
        public static final int views_pager_browser_layout = 0x7f04003a;
        static {
            // Fills the five layout blank finals when LayoutIds is first initialized. Each must be
            // assigned exactly once here for the class to compile. Their values sit among the
            // constant layout values without clashing with any constant shown in this class.
            answer_sdk_activity_webview = 0x7f040014;
            answer_sdk_base = 0x7f040015;
            answer_sdk_common_dialog = 0x7f040016;
            answer_sdk_fragment_webview = 0x7f040019;
            answer_sdk_live_answer_layout = 0x7f04001a;
        }
    }

    /**
     * String group, with values from 0x7f0b0000 (TKN_copy_link_msg) to 0x7f0b00e4
     * (wx_auth_failed_result_null), listed by name. Only one field here is a blank final. The TKN_
     * names come first because capital letters sort before lowercase ones.
     */
    public final static class StringIds {
        public static final int TKN_copy_link_msg = 0x7f0b0000;
        public static final int TKN_copy_link_msg_failed = 0x7f0b0001;
        /**
         * answer_sdk_app_name, answer_sdk_back and answer_sdk_common_retry take 0x7f0b0004 to
         * 0x7f0b0006. The deferred answer_sdk_network_failed takes 0x7f0b0007, and app_name
         * follows at 0x7f0b0009.
         */
        public static final int answer_sdk_app_name = 0x7f0b0004;
        public static final int answer_sdk_back = 0x7f0b0005;
        /**
         * Same name as LayoutIds.answer_sdk_common_retry, but a different number: 0x7f0b0006 here
         * against 0x7f040017 there. A caller must pick the nested class that matches what it
         * loads.
         */
        public static final int answer_sdk_common_retry = 0x7f0b0006;
        /**
         * The single blank final in StringIds, set to 0x7f0b0007 in the static block. Like the
         * others, it is read at run time and cannot serve as a case label or annotation value.
         */
        public static final int answer_sdk_network_failed;
        public static final int app_name = 0x7f0b0009;
        public static final int auth_result_canceled = 0x7f0b000a;
        public static final int auth_result_failed = 0x7f0b000b;
        public static final int auth_result_success = 0x7f0b000c;
        public static final int back_support_string = 0x7f0b000e;
        public static final int can_not_receive_vericode = 0x7f0b0011;
        public static final int change_mobile_fail_text = 0x7f0b0014;
        public static final int cloud_app_name = 0x7f0b0015;
        public static final int complete_bind_text = 0x7f0b0016;
        public static final int complete_modify_vertify_text = 0x7f0b0017;
        public static final int dialog_title = 0x7f0b001c;
        public static final int download_dlg_tip_no_network = 0x7f0b0035;
        public static final int errcode_cancel = 0x7f0b0057;
        public static final int errcode_deny = 0x7f0b0058;
        public static final int errcode_success = 0x7f0b0059;
        public static final int errcode_unknown = 0x7f0b005a;
        public static final int error_successful = 0x7f0b005b;
        public static final int fail_insufficient_space = 0x7f0b005c;
        public static final int fail_net_error = 0x7f0b005d;
        /**
         * feed_total_comment and the five few_ strings occupy 0x7f0b005f to 0x7f0b0064 in name
         * order. As a result, few_month_ago (0x7f0b0063) falls before few_years_ago (0x7f0b0064),
         * and few_minute_ago (0x7f0b0062) before both.
         */
        public static final int feed_total_comment = 0x7f0b005f;
        public static final int few_days_ago = 0x7f0b0060;
        public static final int few_hours_ago = 0x7f0b0061;
        public static final int few_minute_ago = 0x7f0b0062;
        public static final int few_month_ago = 0x7f0b0063;
        public static final int few_years_ago = 0x7f0b0064;
        public static final int forget_phone_number = 0x7f0b0066;
        public static final int get_sms_code_text = 0x7f0b0068;
        public static final int global_date_one_years_ago = 0x7f0b0069;
        public static final int goto_huajiao_text = 0x7f0b006b;
        public static final int id_num_pattern_error_text = 0x7f0b006e;
        public static final int image_upload_failed = 0x7f0b006f;
        public static final int image_upload_success = 0x7f0b0070;
        public static final int image_uploading = 0x7f0b0071;
        public static final int kefu_modify_vertify_text = 0x7f0b0073;
        public static final int launcher_plugin_failed = 0x7f0b0074;
        public static final int load_plugin_failed = 0x7f0b0076;
        public static final int login_fail_text = 0x7f0b0077;
        public static final int mobile_bind_fail_text = 0x7f0b0078;
        public static final int mobile_bind_ok_text = 0x7f0b0079;
        public static final int mobile_num_empty_text = 0x7f0b007a;
        public static final int mobile_num_pattern_error_text = 0x7f0b007b;
        public static final int mobile_num_same_error_text = 0x7f0b007c;
        public static final int modify_pwd_fail_text = 0x7f0b007d;
        public static final int modify_pwd_ok_text = 0x7f0b007e;
        public static final int modify_vertify_fail_text = 0x7f0b007f;
        public static final int network_disabled = 0x7f0b0080;
        public static final int network_disabled_exit_retry = 0x7f0b0081;
        public static final int network_server_disable = 0x7f0b0082;
        public static final int next_time_use_new_acount_login_text = 0x7f0b0083;
        public static final int next_time_use_new_new_acount_login_text = 0x7f0b0084;
        public static final int no_focus_tips = 0x7f0b0085;
        public static final int open_in_freeze_hint_unfreeze = 0x7f0b0087;
        public static final int open_in_freeze_room = 0x7f0b0088;
        public static final int open_in_private_room = 0x7f0b0089;
        public static final int open_in_safety_field_new = 0x7f0b008a;
        public static final int open_in_sandbox = 0x7f0b008b;
        public static final int out_download_notsafe = 0x7f0b008c;
        public static final int password_safety_text = 0x7f0b008d;
        public static final int plugin_data_net_download = 0x7f0b008e;
        public static final int plugin_data_net_notdownload = 0x7f0b008f;
        public static final int plugin_data_net_notify_msg = 0x7f0b0090;
        public static final int plugin_download_cancel = 0x7f0b0091;
        public static final int plugin_downloading_text = 0x7f0b0092;
        public static final int plugin_initing = 0x7f0b0093;
        public static final int pwd_pattern_error_text = 0x7f0b0094;
        public static final int pwd_reset_ok_text = 0x7f0b0095;
        public static final int recommend_card_entertainment_more = 0x7f0b0099;
        public static final int register_fail_text = 0x7f0b009a;
        public static final int reset_pwd_fail_text = 0x7f0b009b;
        public static final int safety_ask_info = 0x7f0b009c;
        public static final int safety_ask_info2 = 0x7f0b009d;
        public static final int safety_ask_title = 0x7f0b009e;
        public static final int send_img_file_not_exist = 0x7f0b00a3;
        public static final int send_share_intent_error = 0x7f0b00a4;
        public static final int set_pwd_error_text = 0x7f0b00a6;
        public static final int set_pwd_ok_text = 0x7f0b00a7;
        public static final int share_qq_app_not_installed = 0x7f0b00ac;
        public static final int share_qq_qzone_bitmap_deny = 0x7f0b00ad;
        public static final int share_title_copy = 0x7f0b00ae;
        public static final int share_title_qq = 0x7f0b00af;
        public static final int share_title_qzone = 0x7f0b00b0;
        public static final int share_title_weibo = 0x7f0b00b1;
        public static final int share_title_wx = 0x7f0b00b2;
        public static final int share_title_wxgroup = 0x7f0b00b3;
        public static final int share_wb_app_not_installed = 0x7f0b00b4;
        public static final int share_wb_app_version_unsurppot = 0x7f0b00b5;
        public static final int share_wb_context_must_be_activity = 0x7f0b00b6;
        public static final int share_wx_app_not_installed = 0x7f0b00b7;
        public static final int sms_code_pattern_error_text = 0x7f0b00be;
        public static final int sms_code_send_fail_text = 0x7f0b00bf;
        public static final int sms_code_send_ok_text = 0x7f0b00c0;
        public static final int ten_thousand = 0x7f0b00c4;
        public static final int text_loading = 0x7f0b00c5;
        public static final int text_loading0 = 0x7f0b00c6;
        public static final int text_loading1 = 0x7f0b00c7;
        public static final int text_loading_error = 0x7f0b00c8;
        public static final int text_loading_later = 0x7f0b00c9;
        public static final int text_not_same_signature = 0x7f0b00ca;
        public static final int title_bind_mobile_text = 0x7f0b00cb;
        public static final int title_change_mobile_text = 0x7f0b00cc;
        public static final int title_fill_sms_code_text = 0x7f0b00cd;
        public static final int title_forget_pwd_text = 0x7f0b00ce;
        public static final int title_login_text = 0x7f0b00cf;
        public static final int title_modify_pwd_text = 0x7f0b00d0;
        public static final int title_register_text = 0x7f0b00d1;
        public static final int title_set_pwd_text = 0x7f0b00d2;
        public static final int title_sms_code_login_text = 0x7f0b00d3;
        public static final int tow_times_pwd_different = 0x7f0b00d4;
        public static final int update_text_hot = 0x7f0b00d5;
        public static final int update_text_install_in_oneday = 0x7f0b00d6;
        public static final int update_text_often_update = 0x7f0b00d7;
        public static final int update_text_reason_big = 0x7f0b00d8;
        public static final int update_text_reason_downloaded = 0x7f0b00d9;
        public static final int update_text_reason_oftenuse = 0x7f0b00da;
        public static final int validate_code_empty_text = 0x7f0b00db;
        public static final int video_share_title = 0x7f0b00dc;
        public static final int video_upload_failed = 0x7f0b00dd;
        public static final int video_uploading = 0x7f0b00de;
        public static final int weibo_auth_token_empty = 0x7f0b00df;
        public static final int wp_reset_dialog_cancel = 0x7f0b00e0;
        public static final int wp_reset_dialog_cnt = 0x7f0b00e1;
        public static final int wp_reset_dialog_ok = 0x7f0b00e2;
        public static final int wp_reset_dialog_title = 0x7f0b00e3;
        public static final int wx_auth_failed_result_null = 0x7f0b00e4;
        static {
            // Assigns the one string blank final when StringIds is first initialized. Deleting
            // this line without giving the field a value in its declaration leaves it unassigned,
            // which does not compile.
            answer_sdk_network_failed = 0x7f0b0007;
        }
    }

    /**
     * Style group. Here the values rise by one per line, from CustomDialog at 0x7f0c0002 to
     * transparentActivity at 0x7f0c0069, across 104 fields. A field's value is therefore
     * 0x7f0c0002 plus its position from the top; for example, dialog_button_right_style, 34 lines
     * down, is 0x7f0c0002 + 34 = 0x7f0c0024. No field here holds 0x7f0c0000 or 0x7f0c0001.
     */
    public final static class StyleIds {
        public static final int CustomDialog = 0x7f0c0002;
        public static final int CustomDialog_Checkin = 0x7f0c0003;
        public static final int DataSheetAnimation = 0x7f0c0004;
        public static final int MMTheme_DataSheet = 0x7f0c0005;
        public static final int ShareActivityStyle = 0x7f0c0006;
        public static final int Theme_CustomDialog = 0x7f0c0007;
        public static final int ToastTextAppearance = 0x7f0c0008;
        /**
         * answer_sdk_AppTheme and answer_sdk_FullScreenTheme come before
         * answer_sdk_bottom_in_dialog_style because 'A' and 'F' sort before lowercase 'b'. Their
         * values, 0x7f0c0009 and 0x7f0c000a, keep to the one-per-line pattern.
         */
        public static final int answer_sdk_AppTheme = 0x7f0c0009;
        public static final int answer_sdk_FullScreenTheme = 0x7f0c000a;
        /**
         * Blank final set to 0x7f0c000b in the static block, with
         * answer_sdk_bottom_in_dialog_theme on the next line getting 0x7f0c000c. Both keep the
         * one-per-line sequence even though their values are written below.
         */
        public static final int answer_sdk_bottom_in_dialog_style;
        public static final int answer_sdk_bottom_in_dialog_theme;
        public static final int answer_sdk_common_button_dialog = 0x7f0c000d;
        public static final int answer_sdk_common_button_dialog_negative = 0x7f0c000e;
        public static final int answer_sdk_common_button_dialog_negative_white = 0x7f0c000f;
        public static final int answer_sdk_common_button_dialog_positive = 0x7f0c0010;
        public static final int answer_sdk_common_button_dialog_positive_red = 0x7f0c0011;
        public static final int answer_sdk_common_title_color333_size15 = 0x7f0c0012;
        public static final int answer_sdk_dialog_theme_full = 0x7f0c0013;
        public static final int answer_sdk_fade = 0x7f0c0014;
        public static final int answer_sdk_theme_dialog_btn_negative = 0x7f0c0015;
        public static final int answer_sdk_theme_dialog_btn_positive = 0x7f0c0016;
        /**
         * bottom_in_dialog_style (0x7f0c0017) and bottom_in_dialog_theme (0x7f0c0018) are
         * constants with their own numbers. The answer_sdk_ prefixed fields of the same tail name
         * are different fields, at 0x7f0c000b and 0x7f0c000c.
         */
        public static final int bottom_in_dialog_style = 0x7f0c0017;
        public static final int bottom_in_dialog_theme = 0x7f0c0018;
        public static final int chat_text_style = 0x7f0c0019;
        public static final int checkin_anim_style = 0x7f0c001a;
        public static final int command_share_image = 0x7f0c001b;
        public static final int comment_chat_notice_img_share_style = 0x7f0c001c;
        public static final int comment_chat_text_notice_style = 0x7f0c001d;
        public static final int comment_chat_text_notice_style_large = 0x7f0c001e;
        public static final int comment_chat_text_peopleup_style = 0x7f0c001f;
        public static final int comment_chat_text_peopleup_style_large = 0x7f0c0020;
        public static final int comment_chat_text_style = 0x7f0c0021;
        public static final int comment_chat_text_style_large = 0x7f0c0022;
        public static final int comment_chat_text_style_large_username = 0x7f0c0023;
        public static final int dialog_button_right_style = 0x7f0c0024;
        public static final int dialog_content_style = 0x7f0c0025;
        public static final int dialog_left_button_style = 0x7f0c0026;
        /**
         * Shares its name with LayoutIds.dialog_share and its lower half 0x0027 with that field's
         * value. dialog_share_land on the next line is 0x7f0c0028.
         */
        public static final int dialog_share = 0x7f0c0027;
        public static final int dialog_share_land = 0x7f0c0028;
        public static final int dialog_title_style = 0x7f0c0029;
        public static final int live_top_text_style = 0x7f0c002a;
        public static final int plugin_dialog_anim = 0x7f0c002b;
        public static final int plugin_dialog_theme = 0x7f0c002c;
        public static final int progress_bar_dialog = 0x7f0c002d;
        public static final int share_dialog_text = 0x7f0c002e;
        /**
         * A style field whose name also appears in ViewIds, where share_view_item_img is
         * 0x7f0900c4. Here it is 0x7f0c002f, between share_dialog_text and share_view_item_layout.
         */
        public static final int share_view_item_img = 0x7f0c002f;
        public static final int share_view_item_layout = 0x7f0c0030;
        public static final int share_view_item_text = 0x7f0c0031;
        public static final int text_style_black_larger_larger = 0x7f0c0032;
        public static final int text_style_black_larger_larger0 = 0x7f0c0033;
        public static final int text_style_black_normal0 = 0x7f0c0034;
        public static final int text_style_black_normal_new = 0x7f0c0035;
        public static final int text_style_black_smile = 0x7f0c0036;
        public static final int text_style_black_text1 = 0x7f0c0037;
        public static final int text_style_black_title = 0x7f0c0038;
        public static final int text_style_grey_larger = 0x7f0c0039;
        public static final int text_style_grey_larger0 = 0x7f0c003a;
        public static final int text_style_grey_larger_larger = 0x7f0c003b;
        public static final int text_style_grey_larger_larger_larger = 0x7f0c003c;
        public static final int text_style_grey_larger_smail = 0x7f0c003d;
        public static final int text_style_grey_larger_smail0 = 0x7f0c003e;
        public static final int text_style_grey_normal = 0x7f0c003f;
        public static final int text_style_grey_normal0 = 0x7f0c0040;
        public static final int text_style_grey_normal_new = 0x7f0c0041;
        public static final int text_style_grey_smail = 0x7f0c0042;
        public static final int text_style_grey_smail0 = 0x7f0c0043;
        public static final int text_style_grey_smail_new = 0x7f0c0044;
        public static final int text_style_grey_smile = 0x7f0c0045;
        public static final int text_style_grey_smile0 = 0x7f0c0046;
        public static final int text_style_grey_smile00 = 0x7f0c0047;
        public static final int text_style_grey_text = 0x7f0c0048;
        public static final int text_style_grey_title = 0x7f0c0049;
        public static final int text_style_grey_title0 = 0x7f0c004a;
        public static final int text_style_red_larger_larger_larger = 0x7f0c004b;
        public static final int text_style_red_normal = 0x7f0c004c;
        public static final int text_style_red_smail = 0x7f0c004d;
        public static final int text_style_red_text = 0x7f0c004e;
        public static final int text_style_red_title = 0x7f0c004f;
        public static final int text_style_white_larger = 0x7f0c0050;
        public static final int text_style_white_larger0 = 0x7f0c0051;
        public static final int text_style_white_larger_larger = 0x7f0c0052;
        public static final int text_style_white_larger_larger_larger = 0x7f0c0053;
        public static final int text_style_white_larger_larger_larger_larger = 0x7f0c0054;
        public static final int text_style_white_larger_larger_larger_larger_larger = 0x7f0c0055;
        public static final int text_style_white_larger_smail0 = 0x7f0c0056;
        public static final int text_style_white_normal = 0x7f0c0057;
        public static final int text_style_white_normal0 = 0x7f0c0058;
        public static final int text_style_white_shader_larger_larger0 = 0x7f0c0059;
        public static final int text_style_white_shader_normal0 = 0x7f0c005a;
        public static final int text_style_white_shader_text1 = 0x7f0c005b;
        public static final int text_style_white_smail = 0x7f0c005c;
        public static final int text_style_white_smail0 = 0x7f0c005d;
        public static final int text_style_white_smail_shadow = 0x7f0c005e;
        public static final int text_style_white_smail_smail = 0x7f0c005f;
        public static final int text_style_white_smail_smail_trans = 0x7f0c0060;
        public static final int text_style_white_smail_trans = 0x7f0c0061;
        public static final int text_style_white_text = 0x7f0c0062;
        public static final int text_style_white_text1 = 0x7f0c0063;
        public static final int text_style_white_transparent50_normal0 = 0x7f0c0064;
        public static final int text_style_yellow_larger_larger = 0x7f0c0065;
        public static final int text_style_yellow_smail = 0x7f0c0066;
        public static final int text_style_yellow_smile = 0x7f0c0067;
        public static final int toast_dialog_theme = 0x7f0c0068;
        public static final int transparentActivity = 0x7f0c0069;
        static {
            // Fills the two style blank finals when StyleIds is first initialized. If either were
            // moved into its declaration with the same number, it would become a constant copied
            // into readers. Code compiled against the old form would still read it at run time.
            answer_sdk_bottom_in_dialog_style = 0x7f0c000b;
            answer_sdk_bottom_in_dialog_theme = 0x7f0c000c;
        }
    }
}
