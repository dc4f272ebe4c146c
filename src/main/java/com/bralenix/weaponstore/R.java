package com.bralenix.weaponstore;

public final class R {

    public static final class string {
        public static final int app_name = 2131230720;
        public static final int default_web_client_id = 2131230721;
        public static final int game_view_content_description = 2131230722;
        public static final int gcm_defaultSenderId = 2131230723;
        public static final int google_api_key = 2131230724;
        public static final int google_app_id = 2131230725;
        public static final int google_crash_reporting_api_key = 2131230726;
        public static final int google_storage_bucket = 2131230727;
        public static final int kilobytes_per_second = 2131230728;
        public static final int notification_download_complete = 2131230729;
        public static final int notification_download_failed = 2131230730;
        public static final int project_id = 2131230731;
        public static final int state_completed = 2131230732;
        public static final int state_connecting = 2131230733;
        public static final int state_downloading = 2131230734;
        public static final int state_failed = 2131230735;
        public static final int state_failed_cancelled = 2131230736;
        public static final int state_failed_fetching_url = 2131230737;
        public static final int state_failed_sdcard_full = 2131230738;
        public static final int state_failed_unlicensed = 2131230739;
        public static final int state_fetching_url = 2131230740;
        public static final int state_idle = 2131230741;
        public static final int state_paused_by_request = 2131230742;
        public static final int state_paused_network_setup_failure = 2131230743;
        public static final int state_paused_network_unavailable = 2131230744;
        public static final int state_paused_roaming = 2131230745;
        public static final int state_paused_sdcard_unavailable = 2131230746;
        public static final int state_paused_wifi_disabled = 2131230747;
        public static final int state_paused_wifi_unavailable = 2131230748;
        public static final int state_unknown = 2131230749;
        public static final int text_button_cancel = 2131230750;
        public static final int text_button_cancel_verify = 2131230751;
        public static final int text_button_pause = 2131230752;
        public static final int text_button_resume = 2131230753;
        public static final int text_button_resume_cellular = 2131230754;
        public static final int text_button_wifi_settings = 2131230755;
        public static final int text_paused_cellular = 2131230756;
        public static final int text_paused_cellular_2 = 2131230757;
        public static final int text_validation_complete = 2131230758;
        public static final int text_validation_failed = 2131230759;
        public static final int text_verifying_download = 2131230760;
        public static final int time_remaining = 2131230761;
        public static final int time_remaining_notification = 2131230762;
        public static final int unisdk_alert_dialog_info = 2131230763;
        public static final int unisdk_alert_dialog_positive = 2131230764;
        public static final int unisdk_alert_dialog_tips = 2131230765;
        public static final int unisdk_protocol_accept = 2131230766;
        public static final int unisdk_protocol_confirm = 2131230767;
        public static final int unisdk_protocol_reject = 2131230768;
        public static final int unisdk_protocol_title = 2131230769;
    }

    public static final class mipmap {
        public static final int app_icon = 2131165184;
        public static final int app_icon_round = 2131165185;
    }

    public static final class layout {
        public static final int main = 2131099648;
        public static final int status_bar_ongoing_event_progress_bar = 2131099649;
        public static final int unisdk_alert_dialog_view = 2131099650;
        public static final int unisdk_protocol_view = 2131099651;
        public static final int unisdk_webview_progressdialog = 2131099652;
    }

    public static final class id {
        public static final int appIcon = 2131034112;
        public static final int approveCellular = 2131034113;
        public static final int buttonRow = 2131034114;
        public static final int cancelButton = 2131034115;
        public static final int description = 2131034116;
        public static final int downloaderDashboard = 2131034117;
        public static final int notificationLayout = 2131034118;
        public static final int pauseButton = 2131034119;
        public static final int progressAsFraction = 2131034120;
        public static final int progressAsPercentage = 2131034121;
        public static final int progressAverageSpeed = 2131034122;
        public static final int progressBar = 2131034123;
        public static final int progressBar1 = 2131034124;
        public static final int progressTimeRemaining = 2131034125;
        public static final int progress_bar = 2131034126;
        public static final int protocol_agree_tv = 2131034127;
        public static final int protocol_center_layout = 2131034128;
        public static final int resumeOverCellular = 2131034129;
        public static final int splashImage = 2131034130;
        public static final int statusText = 2131034131;
        public static final int textPausedParagraph1 = 2131034132;
        public static final int textPausedParagraph2 = 2131034133;
        public static final int time_remaining = 2131034134;
        public static final int title = 2131034135;
        public static final int unisdk__alert_btn_divider = 2131034136;
        public static final int unisdk__alert_dialog_footer = 2131034137;
        public static final int unisdk__alert_dialog_selector = 2131034138;
        public static final int unisdk__alert_message = 2131034139;
        public static final int unisdk__alert_negative = 2131034140;
        public static final int unisdk__alert_positive = 2131034141;
        public static final int unisdk__alert_title = 2131034142;
        public static final int unisdk_protocol_accept_btn = 2131034143;
        public static final int unisdk_protocol_accept_ll = 2131034144;
        public static final int unisdk_protocol_botttom_layout = 2131034145;
        public static final int unisdk_protocol_confirm_btn = 2131034146;
        public static final int unisdk_protocol_confirm_ll = 2131034147;
        public static final int unisdk_protocol_left_btn = 2131034148;
        public static final int unisdk_protocol_logo_iv = 2131034149;
        public static final int unisdk_protocol_page_tv = 2131034150;
        public static final int unisdk_protocol_reject_btn = 2131034151;
        public static final int unisdk_protocol_reject_ll = 2131034152;
        public static final int unisdk_protocol_right_btn = 2131034153;
        public static final int unisdk_protocol_title_tv = 2131034154;
        public static final int unisdk_protocol_top_layout = 2131034155;
        public static final int unisdk_protocol_tv = 2131034156;
        public static final int unitySurfaceView = 2131034157;
        public static final int wifiSettingsButton = 2131034158;
    }

    public static final class drawable {
        public static final int notify_panel_notification_icon_bg = 2130968576;
        public static final int unisdk_alert_dialog__img_bg = 2130968577;
        public static final int unisdk_alert_dialog__negative_btn = 2130968578;
        public static final int unisdk_alert_dialog__negative_btn_normal = 2130968579;
        public static final int unisdk_alert_dialog__negative_btn_pressed = 2130968580;
        public static final int unisdk_alert_dialog__positive_btn = 2130968581;
        public static final int unisdk_alert_dialog__positive_btn_normal = 2130968582;
        public static final int unisdk_alert_dialog__positive_btn_pressed = 2130968583;
        public static final int unisdk_protocol_green_btn_selector = 2130968584;
        public static final int unisdk_protocol_left = 2130968585;
        public static final int unisdk_protocol_left_white = 2130968586;
        public static final int unisdk_protocol_line = 2130968587;
        public static final int unisdk_protocol_logo = 2130968588;
        public static final int unisdk_protocol_logo_envoy = 2130968589;
        public static final int unisdk_protocol_logo_long = 2130968590;
        public static final int unisdk_protocol_red_btn_selector = 2130968591;
        public static final int unisdk_protocol_right = 2130968592;
        public static final int unisdk_protocol_right_white = 2130968593;
        public static final int unisdk_webview_close = 2130968594;
    }
    public static final class style {
        public static final int BaseUnityTheme = 2131296256;
        public static final int ButtonBackground = 2131296257;
        public static final int C4CatNotchThemeForAndroidP = 2131296258;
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
        public static final int NeteaseUniSDK_Window_02_Dialog = 2131296271;
        public static final int NotificationText = 2131296273;
        public static final int NotificationTextSecondary = 2131296274;
        public static final int NotificationTextShadow = 2131296275;
        public static final int NotificationTitle = 2131296276;
        public static final int UnityThemeSelector = 2131296277;
        public static final int UnityThemeSelector_Translucent = 2131296278;
        public static final int unisdk_protocol_dialog = 2131296279;
        public static final int unisdk_webview_dialog = 2131296280;
    }

    public static final class dimen {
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
        public static final int unisdk_protocol_view_btn_width = 2130903059;
        public static final int unisdk_protocol_view_top_height = 2130903060;
    }

    public static final class color {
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
        public static final int unisdk_protocol_color_white = 2130837515;
    }

    public static final class bool {
        public static final int unisdk__config_landscape = 2130771968;
        public static final int unisdk_common_isTablet = 2130771969;
    }
}
