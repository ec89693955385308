/*
 * Holds fixed integer identifiers, sorted into nested classes whose names give the kind of each
 * identifier, so callers can refer to them by a qualified name such as
 * AppResourceIds.ViewIds.share_btn. Every field is a public static final int with a literal value,
 * except the two int arrays in StyleableIds. The int fields are constant variables, so javac
 * copies their values into every class that uses them. There are no methods, no call order to
 * follow and no mutable fields besides those arrays, and nothing here checks that a value is
 * valid.
 */
package com.qihoo.usershare;

/**
 * Works only as a namespace: it declares no fields or methods of its own, and the nested classes
 * are static, so no outer instance is needed to reach them. Each nested class uses its own value
 * range, and no range overlaps another. In ascending order they are: the StyleableIds arrays
 * (2130771968 to 2130771983), DrawableIds, LayoutIds, AnimIds, ColorIds, DimenIds, ViewIds,
 * StringIds and StyleIds (up to 2131492969). So any value shown here belongs to exactly one nested
 * class.
 */
public final class AppResourceIds {
    /**
     * Fifteen constants, listed in name order, with values rising from 2131034112 to 2131034130 in
     * the same order. So the listing position also shows the relative size of each value.
     */
    public static final class AnimIds {
        /**
         * Because this is a constant variable, a caller that reads AnimIds.alpha_in gets the
         * literal compiled into its own bytecode. Such a read does not even initialise AnimIds. If
         * you edit a value here, every class that uses it must be recompiled; otherwise the caller
         * keeps the old number without any error.
         */
        public static final int alpha_in = 2131034112;
        public static final int alpha_out = 2131034113;
        /**
         * The values step by one up to here, then jump from 2131034114 to 2131034119 on the next
         * line. No constant in this class takes 2131034115 to 2131034118, so code that walks the
         * class by adding one to a value would land on numbers that are not declared here.
         */
        public static final int alpha_out_long = 2131034114;
        /**
         * From this entry to slide_out_right, the values rise by exactly one per line (2131034119
         * to 2131034130), so each value is 2131034119 plus its position after this line.
         */
        public static final int checkin_scale_anim_in = 2131034119;
        public static final int dialog_enter = 2131034120;
        public static final int dialog_exit = 2131034121;
        public static final int popup_down = 2131034122;
        public static final int popup_up = 2131034123;
        public static final int push_up_in = 2131034124;
        public static final int push_up_out = 2131034125;
        public static final int refresh_code_rotate_anim = 2131034126;
        public static final int slide_in_left = 2131034127;
        public static final int slide_in_right = 2131034128;
        public static final int slide_out_left = 2131034129;
        public static final int slide_out_right = 2131034130;
    }

    /**
     * The values span 2131165184 to 2131165355. They follow name order, except for five entries
     * that sit at the top of the range as their own run, 2131165351 to 2131165355. The first of
     * these is account_safe_yellow_btn_text_color_selector, listed first but holding the
     * third-largest value in the class. Don't infer an entry's value from its listing position
     * here.
     */
    public static final class ColorIds {
        /**
         * Listed first by name, but its value 2131165351 is above white (2131165349), the largest
         * value among the name-ordered entries. It opens the separate run that
         * pink_btn_text_color, sms_code_text_color, top_bar_right_btn_text_color and
         * topic_join_btn_textcolor continue in name order at 352, 353, 354 and 355.
         */
        public static final int account_safe_yellow_btn_text_color_selector = 2131165351;
        /**
         * From here through white, the values rise with the listing. The order is character order,
         * not numeric order inside names: the alpha entries are ranked by comparing characters, so
         * alpha10 comes before alpha5.
         */
        public static final int alpha10_black = 2131165184;
        public static final int alpha10_white = 2131165185;
        public static final int alpha15_white = 2131165186;
        public static final int alpha18_black = 2131165187;
        public static final int alpha20_black = 2131165188;
        public static final int alpha20_white = 2131165189;
        public static final int alpha25_black = 2131165190;
        public static final int alpha30_black = 2131165191;
        public static final int alpha35_black = 2131165192;
        public static final int alpha40_black = 2131165193;
        public static final int alpha40_white = 2131165194;
        public static final int alpha45_white = 2131165195;
        public static final int alpha50_black = 2131165196;
        public static final int alpha50_white = 2131165197;
        /**
         * Worked example of character ordering: "alpha5_" sorts after "alpha50" because the
         * underscore character (95) is greater than the digit 0 (48). So alpha5_white gets
         * 2131165198, between alpha50_white at 2131165197 and alpha60_black at 2131165199.
         */
        public static final int alpha5_white = 2131165198;
        public static final int alpha60_black = 2131165199;
        public static final int alpha60_white = 2131165200;
        public static final int alpha70_black = 2131165201;
        public static final int alpha70_white = 2131165202;
        public static final int alpha80_black = 2131165203;
        public static final int alpha80_white = 2131165204;
        public static final int alpha85_black = 2131165205;
        public static final int alpha85_white = 2131165206;
        public static final int alpha90_white = 2131165207;
        public static final int alpha95_white = 2131165208;
        public static final int alpha96_white = 2131165209;
        /**
         * The last entry of the alpha run. The value then jumps from 2131165210 to 2131165215 for
         * black, so 2131165211 to 2131165214 belong to no constant in this class.
         */
        public static final int alpha99_comment_bg = 2131165210;
        /**
         * blue follows at 2131165217, leaving 2131165216 unassigned. Values that look adjacent by
         * name are not always adjacent by number.
         */
        public static final int black = 2131165215;
        public static final int blue = 2131165217;
        public static final int border_black = 2131165218;
        public static final int border_red = 2131165219;
        public static final int chat_color_bg6 = 2131165221;
        public static final int chat_color_bg7 = 2131165222;
        public static final int choose_videocover_chosen = 2131165223;
        public static final int circle = 2131165224;
        /**
         * The color_ entries with upper-case letters come first (2131165228 to 2131165239), then
         * the lower-case ones begin with color_adadad at 2131165240. Upper-case letters (65 to 90)
         * sort before lower-case (97 to 122), so color_T5 is the last upper-case entry and the
         * value simply continues.
         */
        public static final int color_B1 = 2131165228;
        public static final int color_B2 = 2131165229;
        public static final int color_F7 = 2131165230;
        public static final int color_F8 = 2131165231;
        public static final int color_L1 = 2131165232;
        public static final int color_L3 = 2131165233;
        public static final int color_L4 = 2131165234;
        public static final int color_T1 = 2131165235;
        public static final int color_T2 = 2131165236;
        public static final int color_T3 = 2131165237;
        public static final int color_T4 = 2131165238;
        public static final int color_T5 = 2131165239;
        public static final int color_adadad = 2131165240;
        public static final int color_alphe = 2131165241;
        public static final int color_black = 2131165242;
        public static final int color_red = 2131165243;
        public static final int color_translucent = 2131165244;
        public static final int color_white = 2131165245;
        public static final int common_result_battery = 2131165254;
        public static final int common_result_clean = 2131165255;
        public static final int cpb_blue = 2131165256;
        public static final int cpb_blue_dark = 2131165257;
        public static final int cpb_green = 2131165258;
        public static final int cpb_green_dark = 2131165259;
        public static final int cpb_grey = 2131165260;
        public static final int cpb_red = 2131165261;
        public static final int cpb_red_dark = 2131165262;
        public static final int cpb_white = 2131165263;
        public static final int darkgrey = 2131165264;
        public static final int dialog_color_content = 2131165266;
        public static final int dialog_color_line = 2131165267;
        public static final int dialog_color_pressed = 2131165268;
        public static final int dialog_color_yellow = 2131165269;
        public static final int divider_color = 2131165270;
        public static final int empty_error_bg = 2131165273;
        public static final int fbutton_color_transparent = 2131165274;
        public static final int fbutton_default_color = 2131165275;
        public static final int fbutton_default_shadow_color = 2131165276;
        public static final int font_color_grey = 2131165277;
        public static final int grey = 2131165278;
        public static final int host_color = 2131165279;
        /**
         * layer_color_1 is 2131165280 and layer_color_10 is 2131165281, before layer_color_3 at
         * 2131165282. This is the same character ordering as the alpha entries, so a name's
         * trailing number does not predict its value.
         */
        public static final int layer_color_1 = 2131165280;
        public static final int layer_color_10 = 2131165281;
        public static final int layer_color_3 = 2131165282;
        public static final int layer_color_4 = 2131165283;
        public static final int layer_color_5 = 2131165284;
        public static final int layer_color_6 = 2131165285;
        public static final int layer_color_8 = 2131165286;
        public static final int layer_color_9 = 2131165287;
        public static final int leak_level_high = 2131165288;
        public static final int leak_level_middle = 2131165289;
        public static final int lightgrey = 2131165290;
        public static final int lightransparent = 2131165291;
        public static final int line_color_top = 2131165292;
        public static final int main_content_bg = 2131165293;
        public static final int main_topbar_bg = 2131165294;
        public static final int navpage = 2131165295;
        public static final int partial_transparent_black = 2131165296;
        /**
         * This value lies outside the surrounding run. partial_transparent_black above is
         * 2131165296 and pull_to_refresh_black below is 2131165297, so this entry's 2131165352
         * belongs to the separate top run rather than between its neighbours.
         */
        public static final int pink_btn_text_color = 2131165352;
        public static final int pull_to_refresh_black = 2131165297;
        public static final int rect = 2131165298;
        /**
         * The value skips from rect at 2131165298 to 2131165300 here; 2131165299 has no constant
         * in this class.
         */
        public static final int semitransparent = 2131165300;
        public static final int serach_edittext_back = 2131165301;
        public static final int serach_line_back = 2131165302;
        public static final int setting_item_color_normal = 2131165303;
        public static final int setting_item_color_pressed = 2131165304;
        public static final int shadow = 2131165305;
        public static final int share_guide_circle_select_color = 2131165306;
        public static final int share_item_text_color = 2131165307;
        public static final int share_view_bg_color = 2131165308;
        /**
         * Another member of the separate top run, at 2131165353. The neighbouring entries are
         * share_view_bg_color at 2131165308 and text_color_1 at 2131165313.
         */
        public static final int sms_code_text_color = 2131165353;
        /**
         * text_color_1, text_color_13, text_color_15 and text_color_16 take 2131165313 to
         * 2131165316 before text_color_2 at 2131165317, again by character order. text_color_1 to
         * text_color_16 with a gap is not a numeric sequence, and stepping from one name's value
         * to the next by index won't follow the digits.
         */
        public static final int text_color_1 = 2131165313;
        public static final int text_color_13 = 2131165314;
        public static final int text_color_15 = 2131165315;
        public static final int text_color_16 = 2131165316;
        public static final int text_color_2 = 2131165317;
        public static final int text_color_3 = 2131165318;
        public static final int text_color_4 = 2131165319;
        public static final int text_color_5 = 2131165320;
        public static final int text_color_7 = 2131165321;
        public static final int text_color_8 = 2131165322;
        public static final int text_gray_new = 2131165323;
        public static final int text_pink_bingbing = 2131165324;
        public static final int text_pink_new = 2131165325;
        public static final int text_safe_tips = 2131165326;
        /**
         * The theme_ entries run without a break from 2131165329 to 2131165342 in name order. So
         * each theme constant equals 2131165329 plus its position after this line; for example,
         * theme_pink is 10 lines later at 2131165339.
         */
        public static final int theme_black = 2131165329;
        public static final int theme_blue = 2131165330;
        public static final int theme_boy = 2131165331;
        public static final int theme_dark_bg = 2131165332;
        public static final int theme_female = 2131165333;
        public static final int theme_green = 2131165334;
        public static final int theme_light_bg = 2131165335;
        public static final int theme_male = 2131165336;
        public static final int theme_old = 2131165337;
        public static final int theme_orange = 2131165338;
        public static final int theme_pink = 2131165339;
        public static final int theme_purple = 2131165340;
        public static final int theme_red = 2131165341;
        public static final int theme_yellow = 2131165342;
        public static final int toasterro = 2131165343;
        /**
         * Fourth member of the top run, at 2131165354, while its listed neighbours toasterro and
         * transparent hold 2131165343 and 2131165344.
         */
        public static final int top_bar_right_btn_text_color = 2131165354;
        public static final int topic_join_btn_textcolor = 2131165355;
        /**
         * The name transparent also appears in DrawableIds with the value 2130837792. The two are
         * different numbers, so the enclosing class must be named explicitly; importing both
         * nested classes' members statically would make a bare transparent ambiguous.
         */
        public static final int transparent = 2131165344;
        public static final int triangle = 2131165345;
        public static final int tv_focus_gray = 2131165346;
        public static final int tv_focus_red = 2131165347;
        public static final int view_bg = 2131165348;
        /**
         * The largest value among the name-ordered entries. 2131165350 is held by no constant, and
         * the five out-of-order entries continue from 2131165351.
         */
        public static final int white = 2131165349;
    }

    /**
     * Forty-eight constants with values 2131230721 to 2131230768, one per line in name order with
     * no gaps. The nth entry therefore equals 2131230720 plus n. For example, the 33rd entry,
     * one_share_layout_height, is 2131230753. A new entry added in the middle would have to shift
     * every later value to keep that rule.
     */
    public static final class DimenIds {
        /**
         * The lowest value in the class, 2131230721. No constant here uses 2131230720.
         */
        public static final int capture_share_other_layout_height = 2131230721;
        public static final int chat_comment_textsize_large = 2131230722;
        public static final int chat_comment_textsize_large_username = 2131230723;
        public static final int chat_comment_textsize_normal = 2131230724;
        public static final int common_dialog_body_margining_bottom = 2131230725;
        public static final int common_dialog_body_margining_left = 2131230726;
        public static final int common_dialog_body_margining_right = 2131230727;
        public static final int common_dialog_body_padding_left = 2131230728;
        public static final int common_dialog_body_padding_right = 2131230729;
        public static final int common_dialog_circle_height = 2131230730;
        public static final int common_dialog_circle_width = 2131230731;
        public static final int common_dialog_content_margin_bottom = 2131230732;
        public static final int common_dialog_content_margin_top = 2131230733;
        public static final int common_dialog_custom_view_margin_bottom = 2131230734;
        public static final int common_dialog_custom_view_margin_top = 2131230735;
        public static final int common_dialog_title_margin_top = 2131230736;
        public static final int common_dialog_top_img_default_height = 2131230737;
        public static final int common_dialog_top_img_height = 2131230738;
        public static final int cpb_btn_stroke_width = 2131230739;
        public static final int cpb_stroke_width = 2131230740;
        public static final int fab_action_icon_size = 2131230741;
        public static final int fab_inner_circle_offset = 2131230742;
        public static final int fbutton_default_conner_radius = 2131230743;
        public static final int fbutton_default_padding_bottom = 2131230744;
        public static final int fbutton_default_padding_left = 2131230745;
        public static final int fbutton_default_padding_right = 2131230746;
        public static final int fbutton_default_padding_top = 2131230747;
        public static final int fbutton_default_shadow_height = 2131230748;
        public static final int local_record_video_progress_left = 2131230749;
        public static final int local_record_video_progress_right = 2131230750;
        public static final int local_record_video_view_hot_height = 2131230751;
        public static final int local_record_video_view_hot_width = 2131230752;
        /**
         * one_share_layout_height and one_share_margin_top are consecutive at 2131230753 and
         * 2131230754, matching the +1 per line rule from the start of the class.
         */
        public static final int one_share_layout_height = 2131230753;
        public static final int one_share_margin_top = 2131230754;
        public static final int oval_drawable_shadow_height = 2131230755;
        public static final int phone_num_location_max_width = 2131230756;
        public static final int share_item_height = 2131230757;
        public static final int share_layout_height = 2131230758;
        public static final int share_layout_height_single = 2131230759;
        public static final int share_layout_land_width = 2131230760;
        public static final int share_layout_margin_top = 2131230761;
        public static final int speech_drawable_iconsize = 2131230762;
        public static final int speech_drawable_iconsize_bottom = 2131230763;
        public static final int speech_drawable_radius = 2131230764;
        public static final int speech_drawable_text_padding_bottom = 2131230765;
        public static final int speech_drawable_textsize = 2131230766;
        /**
         * top_bar_height (2131230767) and topbar_height (2131230768) differ only by an underscore
         * but are distinct constants. Using one where the other was meant still compiles and
         * yields a valid-looking value, so the mistake only shows in behaviour.
         */
        public static final int top_bar_height = 2131230767;
        public static final int topbar_height = 2131230768;
    }

    /**
     * Values run from 2130837504 to 2130837799 and rise with the listing order, which is character
     * order by name. Apart from the StyleableIds arrays, this class holds the smallest numbers in
     * the outer class, all below LayoutIds' lowest value of 2130968576.
     */
    public static final class DrawableIds {
        public static final int account_frozenicon = 2130837504;
        public static final int account_thawicon = 2130837505;
        public static final int account_warning = 2130837506;
        /**
         * The value jumps from 2130837506 for account_warning to 2130837516 here. 2130837507 to
         * 2130837515 are not used by any constant in this class, and after this point the values
         * step by one until dialog_pay_bg.
         */
        public static final int arrow_right = 2130837516;
        public static final int arrow_right_normal = 2130837517;
        public static final int arrow_right_pressed = 2130837518;
        public static final int bg_index = 2130837519;
        public static final int bing_dialog_confirm_btn_selector = 2130837520;
        public static final int bing_generalbutton_strong_disable = 2130837521;
        public static final int bing_generalbutton_strong_normal = 2130837522;
        public static final int bing_generalbutton_strong_press = 2130837523;
        public static final int bing_generalbutton_weak_disable = 2130837524;
        public static final int bing_generalbutton_weak_normal = 2130837525;
        public static final int bing_generalbutton_weak_press = 2130837526;
        public static final int black_round_noborder_bg = 2130837527;
        public static final int bottom_line_bg = 2130837528;
        public static final int btn_chat_share_selector = 2130837529;
        public static final int cb_no = 2130837530;
        public static final int cb_yes = 2130837531;
        public static final int cb_yes_day = 2130837532;
        public static final int checkmark_off = 2130837533;
        public static final int checkmark_on = 2130837534;
        public static final int clear_btn_normal = 2130837535;
        public static final int clear_btn_pressed = 2130837536;
        public static final int clear_btn_selector = 2130837537;
        public static final int common_confirm_btn_selector = 2130837538;
        public static final int common_default_avatar = 2130837539;
        public static final int common_default_icon_1 = 2130837540;
        public static final int common_dialog_bg_corner_white = 2130837541;
        public static final int common_dialog_btn_selector = 2130837542;
        public static final int common_dialog_btn_selector1 = 2130837543;
        public static final int common_dialog_btn_selector2 = 2130837544;
        public static final int common_dialog_tip_alert = 2130837545;
        public static final int common_dialog_tip_hint = 2130837546;
        public static final int common_dialog_tip_question = 2130837547;
        public static final int common_dialog_tip_update = 2130837548;
        public static final int cursor = 2130837549;
        public static final int custom_dialog_bg = 2130837550;
        public static final int custom_dialog_bottom_btn = 2130837551;
        public static final int custom_dialog_left_btn = 2130837552;
        public static final int custom_dialog_right_btn = 2130837553;
        public static final int detail_comment_normal = 2130837554;
        public static final int detail_comment_pressed = 2130837555;
        public static final int detail_top_comment_selector = 2130837556;
        public static final int dialog_banned_close_normal = 2130837557;
        public static final int dialog_pay_bg = 2130837558;
        /**
         * Another jump: dialog_pay_bg is 2130837558 and ems_apk is 2130837568, so 2130837559 to
         * 2130837567 are unassigned in this class. The ems_ and explorer_ entries then continue
         * one by one up to ic_command_copy_sucess.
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
        public static final int explorer_default_fileicon = 2130837583;
        public static final int explorer_file_archive = 2130837584;
        public static final int explorer_folder = 2130837585;
        public static final int explorer_pdf = 2130837586;
        public static final int explorer_ppt = 2130837587;
        public static final int explorer_txt = 2130837588;
        public static final int explorer_word = 2130837589;
        public static final int explorer_xls = 2130837590;
        public static final int explorer_xml = 2130837591;
        public static final int eye_off_normal = 2130837592;
        public static final int eye_off_pressed = 2130837593;
        public static final int eye_on_normal = 2130837594;
        public static final int eye_on_pressed = 2130837595;
        public static final int float_notification_bg_black = 2130837596;
        public static final int float_notification_bg_white = 2130837597;
        public static final int forward_normal = 2130837598;
        public static final int forward_pressed = 2130837599;
        public static final int ic_command_copy_sucess = 2130837600;
        /**
         * ic_command_copy_sucess is 2130837600 and ic_logo is 2130837602. This one-value skip is
         * the only break between ems_apk and round4_gray_btn_bg_selector.
         */
        public static final int ic_logo = 2130837602;
        public static final int ic_msg_circle_indicator_bingbing = 2130837603;
        public static final int ic_pop_share_message = 2130837604;
        /**
         * Several families come in threes or more, such as a base name plus _normal and _pressed,
         * for example 2130837604, 2130837605 and 2130837606 here. Because the names sort together,
         * members of one family get consecutive values, but nothing in the code links them beyond
         * that numeric closeness.
         */
        public static final int ic_pop_share_message_normal = 2130837605;
        public static final int ic_pop_share_message_pressed = 2130837606;
        public static final int ic_pop_share_qq = 2130837607;
        public static final int ic_pop_share_qq_normal = 2130837608;
        public static final int ic_pop_share_qq_pressed = 2130837609;
        public static final int ic_pop_share_save = 2130837610;
        public static final int ic_pop_share_save_normal = 2130837611;
        public static final int ic_pop_share_save_pressed = 2130837612;
        public static final int ic_pop_share_weibo = 2130837613;
        public static final int ic_pop_share_weibo_normal = 2130837614;
        public static final int ic_pop_share_weibo_pressed = 2130837615;
        public static final int ic_pop_share_wx = 2130837616;
        public static final int ic_pop_share_wx_normal = 2130837617;
        public static final int ic_pop_share_wx_pressed = 2130837618;
        public static final int ic_pop_share_wxgroup = 2130837619;
        public static final int ic_pop_share_wxgroup_normal = 2130837620;
        public static final int ic_pop_share_wxgroup_pressed = 2130837621;
        public static final int ic_share_black_normal = 2130837622;
        public static final int ic_share_black_pressed = 2130837623;
        public static final int ic_share_command = 2130837624;
        /**
         * The _new variants sort after the plain names, so within ic_share_copy the order is plain
         * 2130837628, _normal 2130837629, _normal_new 2130837630, _pressed 2130837631,
         * _pressed_new 2130837632 and _selector_new 2130837633.
         */
        public static final int ic_share_command_normal_new = 2130837625;
        public static final int ic_share_command_pressed_new = 2130837626;
        public static final int ic_share_command_selector_new = 2130837627;
        public static final int ic_share_copy = 2130837628;
        public static final int ic_share_copy_normal = 2130837629;
        public static final int ic_share_copy_normal_new = 2130837630;
        public static final int ic_share_copy_pressed = 2130837631;
        public static final int ic_share_copy_pressed_new = 2130837632;
        public static final int ic_share_copy_selector_new = 2130837633;
        public static final int ic_share_huajiao_normal_new = 2130837634;
        public static final int ic_share_huajiao_pressed_new = 2130837635;
        public static final int ic_share_huajiao_selector_new = 2130837636;
        public static final int ic_share_huajiao_unclick_new = 2130837637;
        public static final int ic_share_message_normal_new = 2130837638;
        public static final int ic_share_message_pressed_new = 2130837639;
        public static final int ic_share_message_selector_new = 2130837640;
        public static final int ic_share_qq = 2130837641;
        public static final int ic_share_qq_normal = 2130837642;
        public static final int ic_share_qq_normal_new = 2130837643;
        public static final int ic_share_qq_pressed = 2130837644;
        public static final int ic_share_qq_pressed_new = 2130837645;
        public static final int ic_share_qq_selector_new = 2130837646;
        public static final int ic_share_qq_unclick_new = 2130837647;
        public static final int ic_share_qrcode_normal_new = 2130837648;
        public static final int ic_share_qrcode_pressed_new = 2130837649;
        public static final int ic_share_qrcode_selector_new = 2130837650;
        public static final int ic_share_qzone = 2130837651;
        public static final int ic_share_qzone_normal = 2130837652;
        public static final int ic_share_qzone_normal_new = 2130837653;
        public static final int ic_share_qzone_pressed = 2130837654;
        public static final int ic_share_qzone_pressed_new = 2130837655;
        public static final int ic_share_qzone_selector_new = 2130837656;
        public static final int ic_share_qzone_unclick_new = 2130837657;
        public static final int ic_share_weibo_normal_new = 2130837658;
        public static final int ic_share_weibo_pressed_new = 2130837659;
        public static final int ic_share_weibo_selector_new = 2130837660;
        public static final int ic_share_weibo_unclick_new = 2130837661;
        public static final int ic_share_white_normal = 2130837662;
        public static final int ic_share_white_pressed = 2130837663;
        public static final int ic_share_wx = 2130837664;
        public static final int ic_share_wx_normal = 2130837665;
        public static final int ic_share_wx_normal_new = 2130837666;
        public static final int ic_share_wx_pressed = 2130837667;
        public static final int ic_share_wx_pressed_new = 2130837668;
        public static final int ic_share_wx_selector_new = 2130837669;
        public static final int ic_share_wx_unclick_new = 2130837670;
        public static final int ic_share_wxgroup = 2130837671;
        public static final int ic_share_wxgroup_normal = 2130837672;
        public static final int ic_share_wxgroup_normal_new = 2130837673;
        public static final int ic_share_wxgroup_pressed = 2130837674;
        public static final int ic_share_wxgroup_pressed_new = 2130837675;
        public static final int ic_share_wxgroup_selector_new = 2130837676;
        public static final int ic_share_wxgroup_unclick_new = 2130837677;
        public static final int input_clear_bingbing = 2130837678;
        public static final int input_search_bingbing = 2130837679;
        public static final int live_arrow_newinfomation = 2130837680;
        /**
         * Worked example of character ordering: loading is 2130837681, loading2_bingbing
         * 2130837682 and loading_00000 2130837683. The digit 2 (50) sorts before the underscore
         * (95), and a name that is a prefix of another sorts before it.
         */
        public static final int loading = 2130837681;
        public static final int loading2_bingbing = 2130837682;
        /**
         * Fourteen frames, loading_00000 to loading_00013, hold 2130837683 to 2130837696 in step,
         * so frame k is 2130837683 plus k. For example, loading_00010 is 2130837693. Zero-padding
         * keeps character order equal to numeric order for these names.
         */
        public static final int loading_00000 = 2130837683;
        public static final int loading_00001 = 2130837684;
        public static final int loading_00002 = 2130837685;
        public static final int loading_00003 = 2130837686;
        public static final int loading_00004 = 2130837687;
        public static final int loading_00005 = 2130837688;
        public static final int loading_00006 = 2130837689;
        public static final int loading_00007 = 2130837690;
        public static final int loading_00008 = 2130837691;
        public static final int loading_00009 = 2130837692;
        public static final int loading_00010 = 2130837693;
        public static final int loading_00011 = 2130837694;
        public static final int loading_00012 = 2130837695;
        public static final int loading_00013 = 2130837696;
        /**
         * loading_1 to loading_7 continue straight on at 2130837697 to 2130837703, so loading_n
         * equals 2130837696 plus n. This numbering is separate from the zero-padded frames above,
         * even though both start with loading_.
         */
        public static final int loading_1 = 2130837697;
        public static final int loading_2 = 2130837698;
        public static final int loading_3 = 2130837699;
        public static final int loading_4 = 2130837700;
        public static final int loading_5 = 2130837701;
        public static final int loading_6 = 2130837702;
        public static final int loading_7 = 2130837703;
        public static final int login_agreement_bg_selector = 2130837704;
        public static final int login_back = 2130837705;
        public static final int login_back_nomal = 2130837706;
        public static final int login_back_pressed = 2130837707;
        public static final int login_bg = 2130837708;
        public static final int login_btn_gradient_bg_disable = 2130837709;
        public static final int login_btn_gradient_bg_normal = 2130837710;
        public static final int login_btn_gradient_bg_pressed = 2130837711;
        public static final int login_btn_gradient_bg_selector = 2130837712;
        /**
         * Despite "color" in its name, this constant is in DrawableIds, and its value 2130837713
         * lies in this class's range, far below ColorIds' lowest value of 2131165184. Code that
         * needs it must name DrawableIds.
         */
        public static final int login_btn_state_text_color = 2130837713;
        public static final int login_dialog_close_icon_normal = 2130837714;
        public static final int login_dialog_close_icon_pressed = 2130837715;
        public static final int login_dialog_logo = 2130837716;
        public static final int login_edit_white_round_bg = 2130837717;
        public static final int login_loading_white = 2130837718;
        public static final int login_logo_icon = 2130837719;
        public static final int login_more_normal = 2130837720;
        public static final int login_more_press = 2130837721;
        public static final int login_more_selector = 2130837722;
        public static final int login_progress_bar = 2130837723;
        public static final int login_qihu_normal = 2130837724;
        public static final int login_qihu_press = 2130837725;
        public static final int login_qihu_selector = 2130837726;
        public static final int login_qq = 2130837727;
        public static final int login_reg_phone_icon_normal = 2130837728;
        public static final int login_reg_phone_icon_pressed = 2130837729;
        public static final int login_reg_phone_icon_selector = 2130837730;
        public static final int login_reg_qq_icon_normal = 2130837731;
        public static final int login_reg_qq_icon_pressed = 2130837732;
        public static final int login_reg_qq_icon_selector = 2130837733;
        public static final int login_reg_weibo_icon_normal = 2130837734;
        public static final int login_reg_weibo_icon_pressed = 2130837735;
        public static final int login_reg_weibo_icon_selector = 2130837736;
        public static final int login_reg_weixin_icon_normal = 2130837737;
        public static final int login_reg_weixin_icon_pressed = 2130837738;
        public static final int login_reg_weixin_icon_selector = 2130837739;
        public static final int login_suc_icon = 2130837740;
        public static final int login_wechat = 2130837741;
        public static final int login_weibo = 2130837742;
        public static final int logo180 = 2130837743;
        public static final int logo_iphonex = 2130837744;
        public static final int me_top_share_selector_bingbing = 2130837745;
        public static final int million_big_icon = 2130837746;
        public static final int mobile_num_arrow_right = 2130837747;
        public static final int nav_back_black_normal = 2130837748;
        public static final int nav_back_black_press = 2130837749;
        public static final int nav_back_white = 2130837750;
        public static final int nav_back_white_press = 2130837751;
        public static final int nav_search_white = 2130837752;
        public static final int new_logo = 2130837753;
        public static final int oval_choose = 2130837754;
        public static final int oval_un_choose_bingbing = 2130837755;
        public static final int page_loading_anim = 2130837756;
        public static final int progress_bar_dialog_bg = 2130837757;
        public static final int progress_bar_drawable2_bingbing = 2130837758;
        public static final int progress_bar_drawable_login_white = 2130837759;
        public static final int progress_horizontal_green = 2130837760;
        public static final int progress_horizontal_male = 2130837761;
        public static final int pwd_eye_off_selector = 2130837762;
        public static final int pwd_eye_on_selector = 2130837763;
        public static final int recycle_icon = 2130837764;
        public static final int refresh_code_btn = 2130837765;
        public static final int retry_btn_default = 2130837766;
        public static final int retry_btn_press = 2130837767;
        public static final int retry_btn_selector = 2130837768;
        public static final int round4_blue_btn_bg_normal = 2130837769;
        public static final int round4_blue_btn_bg_pressed = 2130837770;
        public static final int round4_blue_btn_bg_selector = 2130837771;
        public static final int round4_gray_btn_bg_normal = 2130837772;
        public static final int round4_gray_btn_bg_pressed = 2130837773;
        public static final int round4_gray_btn_bg_selector = 2130837774;
        /**
         * Jump from round4_gray_btn_bg_selector at 2130837774 to 2130837780 here, leaving
         * 2130837775 to 2130837779 unassigned. From this line to the end of the class, values rise
         * by one per line.
         */
        public static final int serach_edittext = 2130837780;
        public static final int setting_item_background_color_selector = 2130837781;
        public static final int share_btn_live_normal = 2130837782;
        public static final int share_btn_live_pressed = 2130837783;
        public static final int sms_code_btn_bg_countdown = 2130837784;
        public static final int sms_code_btn_bg_false = 2130837785;
        public static final int sms_code_btn_bg_selector = 2130837786;
        public static final int state_empty_bingbing = 2130837787;
        public static final int state_error_bingbing = 2130837788;
        public static final int toast_frame = 2130837789;
        public static final int top_back_selector = 2130837790;
        public static final int top_back_selector_black = 2130837791;
        /**
         * Same simple name as ColorIds.transparent but a different value (2130837792 against
         * 2131165344). Because the ranges don't overlap, a value alone shows which of the two it
         * is.
         */
        public static final int transparent = 2130837792;
        public static final int tv_color_close = 2130837793;
        public static final int video_btn_play_big_normal = 2130837794;
        public static final int weibosdk_common_shadow_top = 2130837795;
        public static final int weibosdk_empty_failed = 2130837796;
        public static final int white_rect_bg = 2130837797;
        public static final int white_round20_bg = 2130837798;
        /**
         * The largest value in this class, 2130837799.
         */
        public static final int white_round_bg = 2130837799;
    }

    /**
     * Values run from 2130968576 to 2130968634 in name order. There are gaps at 2130968578,
     * 2130968584, 2130968595 to 2130968603 and 2130968627, so the count of constants is smaller
     * than the span of values.
     */
    public static final class LayoutIds {
        public static final int activity_asocial_demo = 2130968576;
        public static final int activity_do_unsuspend_account = 2130968577;
        /**
         * 2130968578 is skipped, so activity_do_unsuspend_account at 2130968577 and this entry at
         * 2130968579 are not adjacent numbers.
         */
        public static final int activity_forget_pwd_view = 2130968579;
        public static final int activity_h5_inner = 2130968580;
        public static final int activity_huajiao_safety_center = 2130968581;
        public static final int activity_login_register_view_new = 2130968582;
        public static final int activity_login_view = 2130968583;
        /**
         * Skips 2130968584: activity_login_view is 2130968583 and this entry is 2130968585.
         */
        public static final int activity_modify_pwd_view = 2130968585;
        public static final int activity_nickname = 2130968586;
        public static final int activity_qihoo_login = 2130968587;
        public static final int activity_register_view = 2130968588;
        public static final int activity_set_pwd_view = 2130968589;
        public static final int activity_sms_login_view = 2130968590;
        public static final int activity_start_suspend_account = 2130968591;
        public static final int activity_start_unsuspend_account = 2130968592;
        public static final int activity_suspend_account = 2130968593;
        public static final int activity_warning_suspend_account = 2130968594;
        /**
         * The largest jump in this class, from activity_warning_suspend_account at 2130968594 to
         * 2130968604 here. After it, values step by one through popup_menu_share_land.
         */
        public static final int black_bg_loading_view = 2130968604;
        public static final int black_bg_loading_view_bingbing = 2130968605;
        public static final int common_dialog = 2130968606;
        public static final int common_empty_view = 2130968607;
        public static final int common_error_view = 2130968608;
        public static final int common_loading_view = 2130968609;
        public static final int dialog_account_locked = 2130968610;
        public static final int dialog_command_share = 2130968611;
        public static final int dialog_common = 2130968612;
        public static final int dialog_common_confirm = 2130968613;
        public static final int dialog_layout_progress_bar_dialog = 2130968614;
        /**
         * The name dialog_share is shared with StyleIds.dialog_share (2131492903), while this one
         * is 2130968615. Qualify the class whenever both are in use.
         */
        public static final int dialog_share = 2130968615;
        public static final int dialog_validate_code_view = 2130968616;
        public static final int phonenumber_listview_item = 2130968617;
        public static final int phonenumberlistactivity = 2130968618;
        public static final int phonenumberlistsview = 2130968619;
        public static final int phonenumberlistsviewserach = 2130968620;
        public static final int phonenumberserach_listview_item = 2130968621;
        public static final int phonenumberserachview = 2130968622;
        public static final int plugin_download_dialog = 2130968623;
        public static final int popup_content_share = 2130968624;
        public static final int popup_menu_share = 2130968625;
        public static final int popup_menu_share_land = 2130968626;
        /**
         * Skips 2130968627: popup_menu_share_land is 2130968626, so this entry continues at
         * 2130968628 and the rest step by one to views_pager_browser_layout at 2130968634.
         */
        public static final int share_container = 2130968628;
        public static final int share_gridview = 2130968629;
        public static final int share_gridview_item = 2130968630;
        public static final int share_listview_item = 2130968631;
        public static final int toast = 2130968632;
        public static final int top_bar = 2130968633;
        public static final int views_pager_browser_layout = 2130968634;
    }

    /**
     * Values run from 2131427328 to 2131427556 in character order by name, so the upper-case TKN_
     * entries come first, at 2131427328 and 2131427329. There are many gaps, for example
     * 2131427330 to 2131427336 before app_name.
     */
    public static final class StringIds {
        public static final int TKN_copy_link_msg = 2131427328;
        public static final int TKN_copy_link_msg_failed = 2131427329;
        /**
         * app_name is 2131427337, seven above TKN_copy_link_msg_failed, and auth_result_canceled,
         * auth_result_failed and auth_result_success follow at 2131427338 to 2131427340.
         */
        public static final int app_name = 2131427337;
        public static final int auth_result_canceled = 2131427338;
        public static final int auth_result_failed = 2131427339;
        public static final int auth_result_success = 2131427340;
        public static final int back_support_string = 2131427342;
        public static final int can_not_receive_vericode = 2131427345;
        public static final int change_mobile_fail_text = 2131427348;
        public static final int cloud_app_name = 2131427349;
        public static final int complete_bind_text = 2131427350;
        public static final int complete_modify_vertify_text = 2131427351;
        /**
         * Jump from complete_modify_vertify_text at 2131427351 to dialog_title at 2131427356, and
         * then a much wider one to download_dlg_tip_no_network at 2131427381. This is the largest
         * gap in the class, 2131427357 to 2131427380.
         */
        public static final int dialog_title = 2131427356;
        public static final int download_dlg_tip_no_network = 2131427381;
        /**
         * errcode_cancel to few_years_ago (2131427415 to 2131427428) form an unbroken run, so each
         * entry here equals 2131427415 plus its position after this line.
         */
        public static final int errcode_cancel = 2131427415;
        public static final int errcode_deny = 2131427416;
        public static final int errcode_success = 2131427417;
        public static final int errcode_unknown = 2131427418;
        public static final int error_successful = 2131427419;
        public static final int fail_insufficient_space = 2131427420;
        public static final int fail_net_error = 2131427421;
        public static final int feed_total_comment = 2131427423;
        /**
         * few_days_ago, few_hours_ago, few_minute_ago, few_month_ago and few_years_ago get
         * 2131427424 to 2131427428. This is the alphabetical order of days, hours, minute, month,
         * years, not the size of the time unit, so code must not treat their numeric order as an
         * order of durations.
         */
        public static final int few_days_ago = 2131427424;
        public static final int few_hours_ago = 2131427425;
        public static final int few_minute_ago = 2131427426;
        public static final int few_month_ago = 2131427427;
        public static final int few_years_ago = 2131427428;
        public static final int forget_phone_number = 2131427430;
        public static final int get_sms_code_text = 2131427432;
        public static final int global_date_one_years_ago = 2131427433;
        public static final int goto_huajiao_text = 2131427435;
        public static final int id_num_pattern_error_text = 2131427438;
        public static final int image_upload_failed = 2131427439;
        public static final int image_upload_success = 2131427440;
        public static final int image_uploading = 2131427441;
        public static final int kefu_modify_vertify_text = 2131427443;
        public static final int launcher_plugin_failed = 2131427444;
        public static final int load_plugin_failed = 2131427446;
        public static final int login_fail_text = 2131427447;
        public static final int mobile_bind_fail_text = 2131427448;
        public static final int mobile_bind_ok_text = 2131427449;
        public static final int mobile_num_empty_text = 2131427450;
        public static final int mobile_num_pattern_error_text = 2131427451;
        public static final int mobile_num_same_error_text = 2131427452;
        public static final int modify_pwd_fail_text = 2131427453;
        public static final int modify_pwd_ok_text = 2131427454;
        public static final int modify_vertify_fail_text = 2131427455;
        public static final int network_disabled = 2131427456;
        public static final int network_disabled_exit_retry = 2131427457;
        public static final int network_server_disable = 2131427458;
        /**
         * The two next_time_ entries differ by one inserted word and sit at 2131427459 and
         * 2131427460. The one with "new_new" sorts second because "new_n" follows "new_a".
         */
        public static final int next_time_use_new_acount_login_text = 2131427459;
        public static final int next_time_use_new_new_acount_login_text = 2131427460;
        public static final int no_focus_tips = 2131427461;
        public static final int open_in_freeze_hint_unfreeze = 2131427463;
        public static final int open_in_freeze_room = 2131427464;
        public static final int open_in_private_room = 2131427465;
        public static final int open_in_safety_field_new = 2131427466;
        public static final int open_in_sandbox = 2131427467;
        public static final int out_download_notsafe = 2131427468;
        public static final int password_safety_text = 2131427469;
        public static final int plugin_data_net_download = 2131427470;
        public static final int plugin_data_net_notdownload = 2131427471;
        public static final int plugin_data_net_notify_msg = 2131427472;
        public static final int plugin_download_cancel = 2131427473;
        public static final int plugin_downloading_text = 2131427474;
        public static final int plugin_initing = 2131427475;
        public static final int pwd_pattern_error_text = 2131427476;
        public static final int pwd_reset_ok_text = 2131427477;
        /**
         * Jump from pwd_reset_ok_text at 2131427477 to 2131427481 here; 2131427478 to 2131427480
         * are not held by any constant in this class.
         */
        public static final int recommend_card_entertainment_more = 2131427481;
        public static final int register_fail_text = 2131427482;
        public static final int reset_pwd_fail_text = 2131427483;
        public static final int safety_ask_info = 2131427484;
        public static final int safety_ask_info2 = 2131427485;
        public static final int safety_ask_title = 2131427486;
        /**
         * Further skips continue: safety_ask_title is 2131427486, this entry is 2131427491, and
         * set_pwd_error_text then moves from 2131427492 to 2131427494.
         */
        public static final int send_img_file_not_exist = 2131427491;
        public static final int send_share_intent_error = 2131427492;
        public static final int set_pwd_error_text = 2131427494;
        public static final int set_pwd_ok_text = 2131427495;
        public static final int share_qq_app_not_installed = 2131427500;
        public static final int share_qq_qzone_bitmap_deny = 2131427501;
        public static final int share_title_copy = 2131427502;
        public static final int share_title_qq = 2131427503;
        public static final int share_title_qzone = 2131427504;
        public static final int share_title_weibo = 2131427505;
        public static final int share_title_wx = 2131427506;
        public static final int share_title_wxgroup = 2131427507;
        public static final int share_wb_app_not_installed = 2131427508;
        public static final int share_wb_app_version_unsurppot = 2131427509;
        public static final int share_wb_context_must_be_activity = 2131427510;
        public static final int share_wx_app_not_installed = 2131427511;
        public static final int sms_code_pattern_error_text = 2131427518;
        public static final int sms_code_send_fail_text = 2131427519;
        public static final int sms_code_send_ok_text = 2131427520;
        /**
         * Skips from sms_code_send_ok_text at 2131427520 to 2131427524. From here to the end of
         * the class the values rise by one per line without a gap.
         */
        public static final int ten_thousand = 2131427524;
        public static final int text_loading = 2131427525;
        public static final int text_loading0 = 2131427526;
        public static final int text_loading1 = 2131427527;
        public static final int text_loading_error = 2131427528;
        public static final int text_loading_later = 2131427529;
        public static final int text_not_same_signature = 2131427530;
        public static final int title_bind_mobile_text = 2131427531;
        public static final int title_change_mobile_text = 2131427532;
        public static final int title_fill_sms_code_text = 2131427533;
        public static final int title_forget_pwd_text = 2131427534;
        public static final int title_login_text = 2131427535;
        public static final int title_modify_pwd_text = 2131427536;
        public static final int title_register_text = 2131427537;
        public static final int title_set_pwd_text = 2131427538;
        public static final int title_sms_code_login_text = 2131427539;
        public static final int tow_times_pwd_different = 2131427540;
        public static final int update_text_hot = 2131427541;
        public static final int update_text_install_in_oneday = 2131427542;
        public static final int update_text_often_update = 2131427543;
        public static final int update_text_reason_big = 2131427544;
        public static final int update_text_reason_downloaded = 2131427545;
        public static final int update_text_reason_oftenuse = 2131427546;
        public static final int validate_code_empty_text = 2131427547;
        public static final int video_share_title = 2131427548;
        public static final int video_upload_failed = 2131427549;
        public static final int video_uploading = 2131427550;
        public static final int weibo_auth_token_empty = 2131427551;
        public static final int wp_reset_dialog_cancel = 2131427552;
        public static final int wp_reset_dialog_cnt = 2131427553;
        public static final int wp_reset_dialog_ok = 2131427554;
        public static final int wp_reset_dialog_title = 2131427555;
        /**
         * The largest value in this class, 2131427556, which is 33 above ten_thousand at
         * 2131427524. That matches the 33 lines from that entry to this one.
         */
        public static final int wx_auth_failed_result_null = 2131427556;
    }

    /**
     * Values run from 2131492866 to 2131492969. The seven names beginning with an upper-case
     * letter come first, at 2131492866 to 2131492872. After a gap of 2131492873 to 2131492886, the
     * lower-case names run one per line from 2131492887 to the end.
     */
    public static final class StyleIds {
        public static final int CustomDialog = 2131492866;
        public static final int CustomDialog_Checkin = 2131492867;
        public static final int DataSheetAnimation = 2131492868;
        public static final int MMTheme_DataSheet = 2131492869;
        public static final int ShareActivityStyle = 2131492870;
        public static final int Theme_CustomDialog = 2131492871;
        public static final int ToastTextAppearance = 2131492872;
        /**
         * The first lower-case style, at 2131492887. From here the nth lower-case entry equals
         * 2131492886 plus n; for example, text_style_white_larger_larger_larger_larger_larger is
         * the 63rd and holds 2131492949.
         */
        public static final int bottom_in_dialog_style = 2131492887;
        public static final int bottom_in_dialog_theme = 2131492888;
        public static final int chat_text_style = 2131492889;
        public static final int checkin_anim_style = 2131492890;
        public static final int command_share_image = 2131492891;
        public static final int comment_chat_notice_img_share_style = 2131492892;
        public static final int comment_chat_text_notice_style = 2131492893;
        public static final int comment_chat_text_notice_style_large = 2131492894;
        public static final int comment_chat_text_peopleup_style = 2131492895;
        public static final int comment_chat_text_peopleup_style_large = 2131492896;
        public static final int comment_chat_text_style = 2131492897;
        public static final int comment_chat_text_style_large = 2131492898;
        public static final int comment_chat_text_style_large_username = 2131492899;
        public static final int dialog_button_right_style = 2131492900;
        public static final int dialog_content_style = 2131492901;
        public static final int dialog_left_button_style = 2131492902;
        /**
         * Same simple name as LayoutIds.dialog_share but a separate value, 2131492903 against
         * 2130968615. Passing the wrong one to a consumer still type-checks, since both are plain
         * ints.
         */
        public static final int dialog_share = 2131492903;
        public static final int dialog_share_land = 2131492904;
        public static final int dialog_title_style = 2131492905;
        public static final int live_top_text_style = 2131492906;
        public static final int plugin_dialog_anim = 2131492907;
        public static final int plugin_dialog_theme = 2131492908;
        public static final int progress_bar_dialog = 2131492909;
        public static final int share_dialog_text = 2131492910;
        /**
         * share_view_item_img also appears in ViewIds with the value 2131296452. Only the
         * enclosing class tells them apart in source, and these constants carry no type beyond
         * int.
         */
        public static final int share_view_item_img = 2131492911;
        public static final int share_view_item_layout = 2131492912;
        public static final int share_view_item_text = 2131492913;
        /**
         * Names that differ only by a trailing 0 or 00 sort directly after the base name, so
         * text_style_black_larger_larger is 2131492914 and text_style_black_larger_larger0 is
         * 2131492915.
         */
        public static final int text_style_black_larger_larger = 2131492914;
        public static final int text_style_black_larger_larger0 = 2131492915;
        public static final int text_style_black_normal0 = 2131492916;
        public static final int text_style_black_normal_new = 2131492917;
        public static final int text_style_black_smile = 2131492918;
        public static final int text_style_black_text1 = 2131492919;
        public static final int text_style_black_title = 2131492920;
        public static final int text_style_grey_larger = 2131492921;
        public static final int text_style_grey_larger0 = 2131492922;
        public static final int text_style_grey_larger_larger = 2131492923;
        public static final int text_style_grey_larger_larger_larger = 2131492924;
        public static final int text_style_grey_larger_smail = 2131492925;
        public static final int text_style_grey_larger_smail0 = 2131492926;
        public static final int text_style_grey_normal = 2131492927;
        public static final int text_style_grey_normal0 = 2131492928;
        public static final int text_style_grey_normal_new = 2131492929;
        public static final int text_style_grey_smail = 2131492930;
        public static final int text_style_grey_smail0 = 2131492931;
        public static final int text_style_grey_smail_new = 2131492932;
        public static final int text_style_grey_smile = 2131492933;
        public static final int text_style_grey_smile0 = 2131492934;
        public static final int text_style_grey_smile00 = 2131492935;
        public static final int text_style_grey_text = 2131492936;
        public static final int text_style_grey_title = 2131492937;
        public static final int text_style_grey_title0 = 2131492938;
        public static final int text_style_red_larger_larger_larger = 2131492939;
        public static final int text_style_red_normal = 2131492940;
        public static final int text_style_red_smail = 2131492941;
        public static final int text_style_red_text = 2131492942;
        public static final int text_style_red_title = 2131492943;
        public static final int text_style_white_larger = 2131492944;
        public static final int text_style_white_larger0 = 2131492945;
        public static final int text_style_white_larger_larger = 2131492946;
        public static final int text_style_white_larger_larger_larger = 2131492947;
        /**
         * The repeated larger_ suffixes sort by length because each longer name extends the
         * shorter one. So the four- and five-fold variants take 2131492948 and 2131492949, right
         * after the three-fold one at 2131492947.
         */
        public static final int text_style_white_larger_larger_larger_larger = 2131492948;
        public static final int text_style_white_larger_larger_larger_larger_larger = 2131492949;
        public static final int text_style_white_larger_smail0 = 2131492950;
        public static final int text_style_white_normal = 2131492951;
        public static final int text_style_white_normal0 = 2131492952;
        public static final int text_style_white_shader_larger_larger0 = 2131492953;
        public static final int text_style_white_shader_normal0 = 2131492954;
        public static final int text_style_white_shader_text1 = 2131492955;
        public static final int text_style_white_smail = 2131492956;
        public static final int text_style_white_smail0 = 2131492957;
        public static final int text_style_white_smail_shadow = 2131492958;
        public static final int text_style_white_smail_smail = 2131492959;
        public static final int text_style_white_smail_smail_trans = 2131492960;
        public static final int text_style_white_smail_trans = 2131492961;
        public static final int text_style_white_text = 2131492962;
        public static final int text_style_white_text1 = 2131492963;
        public static final int text_style_white_transparent50_normal0 = 2131492964;
        public static final int text_style_yellow_larger_larger = 2131492965;
        public static final int text_style_yellow_smail = 2131492966;
        public static final int text_style_yellow_smile = 2131492967;
        public static final int toast_dialog_theme = 2131492968;
        /**
         * The largest value of any int constant here, 2131492969. This is 15990678 below
         * Integer.MAX_VALUE, and any literal above 2147483647 assigned to an int field would not
         * compile.
         */
        public static final int transparentActivity = 2131492969;
    }

    /**
     * Holds two kinds of member. The int fields are small indices, not identifiers, and each int[]
     * holds identifiers. An index field is named after its array plus an underscore and a suffix,
     * and its value is a position in that array.
     */
    public static final class StyleableIds {
        /**
         * The twelve RoundProgressBar_ indices are listed by name but cover each of 0 to 11
         * exactly once, which matches the twelve elements of the RoundProgressBar array. Adding an
         * element to the array without a matching index, or repeating an index, would break that
         * one-to-one mapping, and nothing checks it.
         */
        public static final int RoundProgressBar_lineColor = 9;
        public static final int RoundProgressBar_lineWidth = 10;
        /**
         * roundColor is index 0, so it selects the first array element, 2130771968.
         */
        public static final int RoundProgressBar_roundColor = 0;
        /**
         * Worked example: index 6 selects RoundProgressBar[6], which is 2130771968 plus 6, so
         * 2130771974.
         */
        public static final int RoundProgressBar_roundMax = 6;
        public static final int RoundProgressBar_roundMaxColor = 2;
        public static final int RoundProgressBar_roundProgressColor = 1;
        public static final int RoundProgressBar_roundTextColor = 4;
        public static final int RoundProgressBar_roundTextSize = 5;
        public static final int RoundProgressBar_roundWidth = 3;
        /**
         * The highest index, 11, is the last valid position; RoundProgressBar has length 12, so a
         * value of 12 here would throw ArrayIndexOutOfBoundsException when used to index the
         * array.
         */
        public static final int RoundProgressBar_rpTextSize = 11;
        public static final int RoundProgressBar_style = 8;
        public static final int RoundProgressBar_textIsDisplayable = 7;
        /**
         * The four TouchIndexView_ indices cover 0 to 3 exactly once, matching the four elements
         * of the TouchIndexView array. widthOffset (0) is the first element, even though it is
         * listed last.
         */
        public static final int TouchIndexView_fontColor = 1;
        /**
         * Worked example: index 3 selects TouchIndexView[3], which is 2130771980 plus 3, so
         * 2130771983, the last element.
         */
        public static final int TouchIndexView_tipConstChar = 3;
        public static final int TouchIndexView_tipFontColor = 2;
        public static final int TouchIndexView_widthOffset = 0;
        /**
         * Unlike the int fields, an array is not a constant expression, so its value is not copied
         * into callers. Reading it runs the static initialiser of StyleableIds, and every reader
         * then shares the same array object. The elements rise by one, so element k is 2130771968
         * plus k, for k from 0 to 11.
         */
        public static final int[] RoundProgressBar = new int[]{2130771968, 2130771969, 2130771970, 2130771971,
                2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979};
        /**
         * Continues exactly one past RoundProgressBar's last element, 2130771979, so the two
         * arrays never share a value. Element k here is 2130771980 plus k, for k from 0 to 3.
         */
        public static final int[] TouchIndexView = new int[]{2130771980, 2130771981, 2130771982, 2130771983};
    }

    /**
     * Values run from 2131296256 to 2131296464. Unlike the other int classes, listing order here
     * does not follow value order, so neither an entry's position nor its name predicts its value.
     * The fields are constants, so they can serve as switch case labels, but a switch with two
     * labels of equal value will not compile.
     */
    public static final class ViewIds {
        /**
         * FILL and STROKE are 2131296257 and 2131296258, two of the smallest values in the class;
         * only tag_unsign_mask, at 2131296256, is lower.
         */
        public static final int FILL = 2131296257;
        public static final int STROKE = 2131296258;
        public static final int actionbar_view_layout = 2131296262;
        /**
         * activity_webview_error (2131296289) is listed before activity_webview_loading
         * (2131296288) but is one larger. This is the first place in this class where neighbours
         * are out of numeric order.
         */
        public static final int activity_webview_error = 2131296289;
        public static final int activity_webview_loading = 2131296288;
        public static final int again_new_pwd_et = 2131296317;
        public static final int agreement = 2131296327;
        public static final int agreement1 = 2131296329;
        public static final int agreement2 = 2131296330;
        /**
         * agreement_layout is 2131296311, lower than agreement, agreement1 and agreement2 above it
         * (2131296327, 2131296329, 2131296330). Similar prefixes do not mean nearby or ordered
         * values.
         */
        public static final int agreement_layout = 2131296311;
        public static final int agreement_tv = 2131296312;
        public static final int agreement_tv2 = 2131296313;
        public static final int back_button = 2131296322;
        public static final int black_loading_text = 2131296371;
        public static final int btn_cancel = 2131296415;
        public static final int btn_suspend = 2131296334;
        public static final int btn_suspend_account = 2131296333;
        public static final int btn_unsuspend = 2131296335;
        /**
         * btn_unsuspend_account (2131296263) and btn_unsuspend (2131296335) have similar names but
         * values 72 apart. Meanwhile btn_suspend_account (2131296333) and btn_suspend (2131296334)
         * are adjacent, so closeness of names says nothing reliable about closeness of values.
         */
        public static final int btn_unsuspend_account = 2131296263;
        public static final int cancel_text = 2131296439;
        public static final int center_layout = 2131296292;
        public static final int center_tv_indicator = 2131296457;
        public static final int change_mobile_tv = 2131296271;
        public static final int check_box_bg = 2131296379;
        public static final int checkbox = 2131296380;
        public static final int checkbox_container = 2131296378;
        public static final int checkbox_desc = 2131296381;
        public static final int circle_on_oval_shadow = 2131296384;
        public static final int clear_code_tv = 2131296277;
        public static final int clear_mobile_tv = 2131296275;
        public static final int clear_pwd_tv = 2131296281;
        public static final int code_et = 2131296276;
        public static final int code_iv = 2131296307;
        public static final int code_layout = 2131296306;
        public static final int command_btn_cancel = 2131296396;
        public static final int command_share_qq = 2131296400;
        public static final int command_share_sms = 2131296401;
        public static final int command_share_weibo = 2131296399;
        public static final int command_share_wx = 2131296398;
        /**
         * The common_dialog_ entries span 2131296343 to 2131296383 but are interleaved with other
         * names' values. For example, custom_dialog_content at 2131296344 sits between
         * common_dialog_title (2131296343) and common_dialog_content_scroll (2131296345).
         */
        public static final int common_dialog_body_background_layout = 2131296373;
        public static final int common_dialog_btn_desc = 2131296383;
        public static final int common_dialog_btn_layout = 2131296348;
        public static final int common_dialog_content = 2131296346;
        public static final int common_dialog_content_and_title_layout = 2131296375;
        public static final int common_dialog_content_paddingView = 2131296374;
        public static final int common_dialog_content_scroll = 2131296345;
        public static final int common_dialog_image = 2131296377;
        public static final int common_dialog_negative_btn = 2131296349;
        public static final int common_dialog_position_mask = 2131296382;
        public static final int common_dialog_positive_btn = 2131296351;
        public static final int common_dialog_title = 2131296343;
        public static final int common_dialog_title_layout = 2131296376;
        public static final int common_loading_text = 2131296392;
        public static final int complete_btn = 2131296284;
        public static final int container = 2131296436;
        public static final int copy_link = 2131296414;
        public static final int crop_progress_bar = 2131296406;
        public static final int custom_dialog_content = 2131296344;
        public static final int custom_dialog_view_below_content = 2131296347;
        public static final int danger_tv_tips = 2131296315;
        public static final int dialog_command_content = 2131296397;
        public static final int dlg_divider = 2131296394;
        public static final int dlg_ok = 2131296395;
        public static final int dlg_title0 = 2131296393;
        public static final int download_progressbar_plugin = 2131296438;
        public static final int edit_signture = 2131296320;
        public static final int empty_iv = 2131296385;
        public static final int empty_text = 2131296386;
        public static final int empty_view = 2131296426;
        public static final int error_iv = 2131296388;
        public static final int error_tv = 2131296389;
        public static final int error_view = 2131296427;
        public static final int forget_pwd_tv = 2131296310;
        public static final int full_custom_dialog_content = 2131296352;
        public static final int goto_phone_btn = 2131296302;
        public static final int goto_phone_layout = 2131296301;
        public static final int goto_qihoo_layout = 2131296304;
        public static final int goto_qq_layout = 2131296296;
        public static final int goto_weibo_btn = 2131296299;
        public static final int goto_weibo_layout = 2131296298;
        public static final int goto_weixin_layout = 2131296294;
        public static final int gridview = 2131296451;
        public static final int h5_inner_container = 2131296286;
        public static final int image_icon = 2131296370;
        public static final int img_back = 2131296318;
        public static final int jump_btn = 2131296387;
        public static final int layout_suspend_accout = 2131296290;
        public static final int layout_unsuspend_accout = 2131296291;
        public static final int line_bingbing = 2131296462;
        /**
         * loading here is 2131296369, while DrawableIds.loading is 2130837681. Both are ints, so
         * passing one where the other is expected compiles; the enclosing class name is the only
         * guard.
         */
        public static final int loading = 2131296369;
        public static final int loading_anim = 2131296391;
        public static final int loading_view = 2131296285;
        public static final int login_btn = 2131296260;
        public static final int login_user_agreement = 2131296305;
        public static final int message = 2131296454;
        public static final int mobile_et = 2131296274;
        public static final int new_pwd_et = 2131296316;
        public static final int next_btn = 2131296326;
        public static final int no_mobile_num_tv = 2131296332;
        public static final int phone_space = 2131296300;
        public static final int phonenumber_barlayout_serach = 2131296428;
        public static final int phonenumber_listview_item_text_catetory = 2131296418;
        public static final int phonenumber_listview_item_text_code = 2131296420;
        public static final int phonenumber_listview_item_text_s = 2131296419;
        public static final int phonenumberlistactivity_viewflipper = 2131296421;
        public static final int phonenumberlistsview_bar = 2131296424;
        public static final int phonenumberlistsview_fragment_topbar = 2131296422;
        public static final int phonenumberlistsview_indexview = 2131296425;
        public static final int phonenumberlistsview_listview = 2131296423;
        public static final int phonenumberserach_barlayout_dialogtype = 2131296429;
        public static final int phonenumberserach_barlayout_textview_cancle = 2131296433;
        public static final int phonenumberserach_edittext_serach = 2131296430;
        public static final int phonenumberserach_empty = 2131296435;
        public static final int phonenumberserach_image_delete = 2131296432;
        public static final int phonenumberserach_image_serach = 2131296431;
        public static final int phonenumberserach_listview = 2131296434;
        public static final int play_share_title = 2131296443;
        public static final int point_container = 2131296464;
        public static final int progress_bar = 2131296324;
        public static final int progress_bar_dialog_tv = 2131296407;
        public static final int pwd_et = 2131296280;
        public static final int pwd_layout = 2131296279;
        public static final int pwd_safey_tv = 2131296283;
        public static final int pwd_visible_tv = 2131296282;
        public static final int qihoo_space = 2131296303;
        public static final int qq = 2131296413;
        public static final int qq_space = 2131296295;
        public static final int qqzone = 2131296412;
        public static final int refresh_btn = 2131296390;
        public static final int refresh_code_iv = 2131296308;
        public static final int reg_agreement_tv = 2131296328;
        public static final int right_btn = 2131296417;
        public static final int root_layout = 2131296416;
        public static final int select_mobile_location_layout = 2131296272;
        public static final int select_mobile_location_tv = 2131296273;
        /**
         * share_btn is 2131296259, near the bottom of the range beside FILL and STROKE, although
         * it is listed far down by name.
         */
        public static final int share_btn = 2131296259;
        public static final int share_content_layout = 2131296441;
        public static final int share_loading = 2131296372;
        public static final int share_menu_view = 2131296440;
        public static final int share_title = 2131296408;
        public static final int share_view = 2131296442;
        public static final int share_view_item_img = 2131296452;
        public static final int share_view_item_txt = 2131296453;
        public static final int share_view_land = 2131296444;
        public static final int sms_code_et = 2131296325;
        public static final int sms_code_tv = 2131296278;
        public static final int sms_login_btn = 2131296331;
        public static final int sms_login_tv = 2131296309;
        /**
         * The smallest value in this class, 2131296256, listed near the end by name. A scan that
         * stops at the first entry's value would miss it.
         */
        public static final int tag_unsign_mask = 2131296256;
        public static final int text_no_phone_number = 2131296336;
        public static final int textview = 2131296261;
        public static final int tip_text = 2131296437;
        public static final int title_bar = 2131296321;
        public static final int title_tv = 2131296270;
        public static final int top_bar_center_top_tv = 2131296456;
        public static final int top_bar_left_btn = 2131296455;
        public static final int top_bar_msg_indicator = 2131296460;
        public static final int top_bar_right_btn = 2131296458;
        public static final int top_bar_right_img = 2131296459;
        public static final int top_bar_unread_num = 2131296461;
        public static final int topbar_view = 2131296269;
        public static final int tv_cancel = 2131296404;
        public static final int tv_complete = 2131296319;
        public static final int tv_content = 2131296403;
        public static final int tv_sure = 2131296405;
        public static final int tv_title = 2131296402;
        public static final int user_agreen_webview_container = 2131296287;
        /**
         * views_pager_browser (2131296450) and views_pager_browser_viewpager (2131296463) differ
         * by 13 despite being listed together. point_container, at 2131296464, is the largest
         * value in the class.
         */
        public static final int views_pager_browser = 2131296450;
        public static final int views_pager_browser_viewpager = 2131296463;
        public static final int web_view = 2131296323;
        public static final int weibo_share = 2131296409;
        public static final int weibo_space = 2131296297;
        public static final int weixin_space = 2131296293;
        /**
         * wx (2131296411) is listed before wx_circle (2131296410) but is one larger, so the
         * listing order of the last two entries is also not their numeric order.
         */
        public static final int wx = 2131296411;
        public static final int wx_circle = 2131296410;
    }
}
