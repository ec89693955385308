package com.valtano.imageloader;

public final class R {
    public static final class drawable {
        public static final int common_default_avatar=0x7f020023;
        public static final int common_default_icon_1=0x7f020024;
    }
    
    public static final class id {
        public static final int tag_unsign_mask=0x7f090000;
    }
    
    public static final class string {
        public static final int app_name=0x7f0b0009;
        public static final int back_support_string=0x7f0b000e;
        public static final int few_days_ago=0x7f0b0060;
        public static final int few_hours_ago=0x7f0b0061;
        public static final int few_minute_ago=0x7f0b0062;
        public static final int few_month_ago=0x7f0b0063;
        public static final int few_years_ago=0x7f0b0064;
        public static final int global_date_one_years_ago=0x7f0b0069;
        public static final int open_in_freeze_hint_unfreeze=0x7f0b0087;
        public static final int open_in_freeze_room=0x7f0b0088;
        public static final int open_in_private_room=0x7f0b0089;
        public static final int open_in_safety_field_new=0x7f0b008a;
        public static final int open_in_sandbox=0x7f0b008b;
        public static final int safety_ask_info=0x7f0b009c;
        public static final int safety_ask_info2=0x7f0b009d;
        public static final int safety_ask_title=0x7f0b009e;
        public static final int send_share_intent_error=0x7f0b00a4;
        public static final int ten_thousand=0x7f0b00c4;
        public static final int text_not_same_signature=0x7f0b00ca;
        public static final int update_text_hot=0x7f0b00d5;
        public static final int update_text_install_in_oneday=0x7f0b00d6;
        public static final int update_text_often_update=0x7f0b00d7;
        public static final int update_text_reason_big=0x7f0b00d8;
        public static final int update_text_reason_downloaded=0x7f0b00d9;
        public static final int update_text_reason_oftenuse=0x7f0b00da;
    }
    
    public static final class style {
        public static final int toast_dialog_theme=0x7f0c0068;
    }
    
}
