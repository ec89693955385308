/*
 * Holds the integer Android resource IDs, grouped by kind, that CommonDialog uses to build its
 * dialog: the layout it inflates, the view IDs it looks up, the drawables for icons, checkbox
 * states and button backgrounds, and the theme and animation styles. The values are passed
 * straight to setContentView, findViewById, setImageResource, setBackgroundResource, the Dialog
 * constructor and setWindowAnimations, so each must equal the ID of the matching resource in the
 * packaged app.
 */
package com.norretro;

public final class AppResources {

    public static final class LayoutRes {
        /**
         * Inflated by CommonDialog.initViews before any of the IdRes lookups run.
         */
        public static final int common_dialog = 2130968606;
    }

    public static final class IdRes {
        public static final int checkbox_desc = 2131296381;
        public static final int checkbox_container = 2131296378;
        public static final int checkbox = 2131296380;
        public static final int common_dialog_content_paddingView = 2131296374;
        public static final int common_dialog_btn_desc = 2131296383;
        public static final int custom_dialog_view_below_content = 2131296347;
        public static final int full_custom_dialog_content = 2131296352;
        public static final int common_dialog_btn_layout = 2131296348;
        public static final int common_dialog_positive_btn = 2131296351;
        public static final int common_dialog_negative_btn = 2131296349;
        public static final int common_dialog_title = 2131296343;
        public static final int custom_dialog_content = 2131296344;
        public static final int common_dialog_content = 2131296346;
        public static final int common_dialog_title_layout = 2131296376;
        public static final int common_dialog_content_scroll = 2131296345;
        public static final int common_dialog_body_background_layout = 2131296373;
        public static final int common_dialog_image = 2131296377;
        public static final int common_dialog_position_mask = 2131296382;
        /**
         * CommonDialog treats the view with this ID as its icon ImageView.
         */
        public static final int circle_on_oval_shadow = 2131296384;
        public static final int check_box_bg = 2131296379;
        public static final int common_dialog_content_and_title_layout = 2131296375;
    }

    public static final class DrawableRes {
        public static final int common_dialog_bg_corner_white = 2130837541;
        public static final int common_dialog_btn_selector = 2130837542;
        public static final int common_dialog_btn_selector1 = 2130837543;
        public static final int common_dialog_btn_selector2 = 2130837544;
        /**
         * The four common_dialog_tip_* values also act as tip type codes in
         * CommonDialog.Builder.setTipType, and the same value is later passed to setImageResource
         * as the icon.
         */
        public static final int common_dialog_tip_hint = 2130837546;
        public static final int common_dialog_tip_alert = 2130837545;
        public static final int common_dialog_tip_question = 2130837547;
        public static final int common_dialog_tip_update = 2130837548;

        /**
         * CommonDialog.refreshCheckbox shows cb_yes_day when checked and cb_no otherwise.
         */
        public static final int cb_no = 2130837530;
        public static final int cb_yes = 2130837531;
        public static final int transparent = 2130837792;
        public static final int cb_yes_day = 2130837532;

    }

    public static final class StyleRes {

        /**
         * The theme below goes to the Dialog constructor, and this style becomes the window
         * animation in CommonDialog.setupWindow.
         */
        public static final int bottom_in_dialog_style = 2131492887;
        public static final int bottom_in_dialog_theme = 2131492888;
        public static final int toast_dialog_theme = 2131492968;

    }
}
