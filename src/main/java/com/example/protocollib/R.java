package com.example.protocollib;

/**
 *  wrapper to hold the R IDs
 */
public final class R {
    private R() {}

    public static final class style {
        private style() {}

        public static final int NeteaseUniSDK = 2131296259;
        public static final int NeteaseUniSDK_AlertDialog = 2131296272;
        public static final int NeteaseUniSDK_AntiAddiction = 2131296260;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme = 2131296261;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H13 = 2131296262;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H15 = 2131296263;
        public static final int NeteaseUniSDK_FontTheme = 2131296264;
        public static final int NeteaseUniSDK_FontTheme_H15 = 2131296265;
        public static final int NeteaseUniSDK_FontTheme_H16 = 2131296266;
        public static final int NeteaseUniSDK_Shadow = 2131296267;
        public static final int NeteaseUniSDK_Shadow_02 = 2131296268;
        public static final int NeteaseUniSDK_Window = 2131296269;
        public static final int NeteaseUniSDK_Window_02 = 2131296270;

        /** 弹窗 */
        public static final int NeteaseUniSDK_Window_02_Dialog = 2131296271;

        /** 弹窗 */
        public static final int unisdk_protocol_dialog = 2131296279;

        /** WebView 弹窗 */
        public static final int unisdk_webview_dialog = 2131296280;
    }

    public static final class string {
        private string() {}

        public static final int unisdk_alert_dialog_info = 2131230763;
        public static final int unisdk_alert_dialog_positive = 2131230764;
        public static final int unisdk_alert_dialog_tips = 2131230765;
        public static final int unisdk_protocol_accept = 2131230766;
        public static final int unisdk_protocol_confirm = 2131230767;
        public static final int unisdk_protocol_reject = 2131230768;
        public static final int unisdk_protocol_reject_confirm_back = 2131231011;
        public static final int unisdk_protocol_reject_confirm_msg = 2131231012;
        public static final int unisdk_protocol_reject_confirm_ok = 2131231013;
        public static final int unisdk_protocol_title = 2131230769;
    }

    public static final class layout {
        private layout() {}

        public static final int uni_p_view = 2131099747;
        public static final int unisdk_alert_dialog_view = 2131099650;
        public static final int unisdk_webview_progressdialog = 2131099652;
    }

    public static final class id {
        private id() {}

        public static final int progressBar1 = 2131034124;
        public static final int protocol_agree_tv = 2131034127;

        /** 层叠布局 */
        public static final int protocol_center_layout = 2131034128;

        public static final int uni_p_accept_btn = 2131034427;
        public static final int uni_p_accept_ll = 2131034428;
        public static final int uni_p_botttom_layout = 2131034429;
        public static final int uni_p_confirm_btn = 2131034430;
        public static final int uni_p_confirm_ll = 2131034431;
        public static final int uni_p_left_btn = 2131034432;
        public static final int uni_p_logo_iv = 2131034433;
        public static final int uni_p_page_tv = 2131034434;
        public static final int uni_p_reject_btn = 2131034435;
        public static final int uni_p_reject_ll = 2131034436;
        public static final int uni_p_right_btn = 2131034437;
        public static final int uni_p_title_line = 2131034438;
        public static final int uni_p_title_tv = 2131034439;
        public static final int uni_p_top_layout = 2131034440;
        public static final int uni_p_tv = 2131034441;
        public static final int unisdk__alert_btn_divider = 2131034136;
        public static final int unisdk__alert_dialog_footer = 2131034137;
        public static final int unisdk__alert_dialog_selector = 2131034138;
        public static final int unisdk__alert_message = 2131034139;
        public static final int unisdk__alert_negative = 2131034140;
        public static final int unisdk__alert_positive = 2131034141;
        public static final int unisdk__alert_title = 2131034142;
    }

    public static final class drawable {
        private drawable() {}

        public static final int unisdk_alert_dialog__img_bg = 2130968577;
        public static final int unisdk_alert_dialog__negative_btn = 2130968578;
        public static final int unisdk_alert_dialog__negative_btn_normal = 2130968579;
        public static final int unisdk_alert_dialog__negative_btn_pressed = 2130968580;
        public static final int unisdk_alert_dialog__positive_btn = 2130968581;
        public static final int unisdk_alert_dialog__positive_btn_normal = 2130968582;
        public static final int unisdk_alert_dialog__positive_btn_pressed = 2130968583;

        /** 按钮选择器 */
        public static final int unisdk_protocol_green_btn_selector = 2130968584;

        public static final int unisdk_protocol_left = 2130968585;
        public static final int unisdk_protocol_left_white = 2130968586;
        public static final int unisdk_protocol_line = 2130968587;
        public static final int unisdk_protocol_logo = 2130968588;
        public static final int unisdk_protocol_logo_envoy = 2130968589;
        public static final int unisdk_protocol_logo_long = 2130968590;

        /** 按钮选择器 */
        public static final int unisdk_protocol_red_btn_selector = 2130968591;

        public static final int unisdk_protocol_right = 2130968592;
        public static final int unisdk_protocol_right_white = 2130968593;
        public static final int unisdk_webview_close = 2130968594;
    }

    public static final class dimen {
        private dimen() {}

        public static final int unisdk__anti_addiction_dialog_width = 2130903040;
        public static final int unisdk__anti_addiction_font_13 = 2130903041;
        public static final int unisdk__anti_addiction_font_15 = 2130903042;
        public static final int unisdk__btn_02_height = 2130903043;
        public static final int unisdk__btn_02_width = 2130903044;
        public static final int unisdk__dialog_content_max_height = 2130903045;
        public static final int unisdk__font_h15 = 2130903046;
        public static final int unisdk__font_h16 = 2130903047;
        public static final int unisdk__shadow_btn_02_landscape_height = 2130903048;
        public static final int unisdk__space_10 = 2130903049;
        public static final int unisdk__space_15 = 2130903050;
        public static final int unisdk__space_20 = 2130903051;
        public static final int unisdk__space_5 = 2130903052;
        public static final int unisdk__space_53 = 2130903053;
        public static final int unisdk__space_6 = 2130903054;
        public static final int unisdk__space_9 = 2130903055;
        public static final int unisdk__window_inner_02_height = 2130903056;
        public static final int unisdk__window_inner_02_width = 2130903057;
        public static final int unisdk_protocol_view_bottom_height = 2130903058;

        /** 按钮宽度 */
        public static final int unisdk_protocol_view_btn_width = 2130903059;

        public static final int unisdk_protocol_view_top_height = 2130903060;
    }

    public static final class color {
        private color() {}

        public static final int unisdk__anti_addiction_font_13 = 2130837504;
        public static final int unisdk__anti_addiction_font_15 = 2130837505;
        public static final int unisdk__font_h15 = 2130837506;
        public static final int unisdk__font_h15_pressed = 2130837507;
        public static final int unisdk__font_h16 = 2130837508;
        public static final int unisdk__transparent = 2130837509;
        public static final int unisdk_alert_dialog__selector_font_h15 = 2130837510;
        public static final int unisdk_protocol_color_dark_green = 2130837511;
        public static final int unisdk_protocol_color_dark_red = 2130837512;
        public static final int unisdk_protocol_color_light_green = 2130837513;
        public static final int unisdk_protocol_color_light_red = 2130837514;

        /** 白色 */
        public static final int unisdk_protocol_color_white = 2130837515;
    }

    public static final class bool {
        private bool() {}

        /** 横屏 */
        public static final int unisdk__config_landscape = 2130771968;

        public static final int unisdk_common_isTablet = 2130771969;
    }
}
