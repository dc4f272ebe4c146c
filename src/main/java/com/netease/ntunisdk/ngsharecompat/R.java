package com.netease.ntunisdk.ngsharecompat;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int unisdk_alert_dialog__img_bg = 0x7f040001;
        public static final int unisdk_webview_close = 0x7f040012;
        public static final int unishare_compat_floating_circle = 0x7f040248;
        public static final int unisdk_alert_dialog__negative_btn = 0x7f040002;
        public static final int unisdk_alert_dialog__negative_btn_normal = 0x7f040003;
        public static final int unisdk_alert_dialog__negative_btn_pressed = 0x7f040004;
        public static final int unisdk_alert_dialog__positive_btn = 0x7f040005;
        public static final int unisdk_alert_dialog__positive_btn_normal = 0x7f040006;
        public static final int unisdk_alert_dialog__positive_btn_pressed = 0x7f040007;

        private drawable() {
        }
    }

    public static final class string {
        public static final int unisdk_alert_dialog_info = 0x7f08002b;
        public static final int unishare_compat_float_message = 0x7f080171;
        public static final int unishare_compat_noapp_btn_download = 0x7f080173;
        public static final int unishare_compat_noapp_message = 0x7f080174;
        public static final int unishare_compat_noapp_title = 0x7f080175;
        public static final int unisdk_alert_dialog_positive = 0x7f08002c;
        public static final int unisdk_alert_dialog_tips = 0x7f08002d;
        public static final int unishare_compat_float_again_to_back = 0x7f08016f;
        public static final int unishare_compat_float_reject = 0x7f080172;
        public static final int unishare_compat_float_agree = 0x7f080170;

        private string() {
        }
    }

    public static final class layout {
        public static final int unisdk_webview_progressdialog = 0x7f060004;
        public static final int unisdk_alert_dialog_view = 0x7f060002;

        private layout() {
        }
    }

    public static final class id {
        public static final int unisdk__alert_dialog_selector = 0x7f05001a;
        public static final int progressBar1 = 0x7f05000c;
        public static final int unisdk__alert_negative = 0x7f05001c;
        public static final int unisdk__alert_positive = 0x7f05001d;
        public static final int unisdk__alert_title = 0x7f05001e;
        public static final int unisdk__alert_message = 0x7f05001b;
        public static final int unisdk__alert_dialog_footer = 0x7f050019;
        public static final int unisdk__alert_btn_divider = 0x7f050018;

        private id() {
        }
    }

    public static final class bool {
        public static final int unisdk_common_isTablet = 0x7f010001;
        public static final int unisdk__config_landscape = 0x7f010000;

        private bool() {
        }
    }

    public static final class color {
        public static final int unisdk__anti_addiction_font_15 = 0x7f020001;
        public static final int unisdk__font_h15 = 0x7f020002;
        public static final int unisdk__font_h15_pressed = 0x7f020003;
        public static final int unisdk_alert_dialog__selector_font_h15 = 0x7f020006;
        public static final int unisdk__transparent = 0x7f020005;
        public static final int unisdk__anti_addiction_font_13 = 0x7f020000;
        public static final int unisdk__font_h16 = 0x7f020004;

        private color() {
        }
    }

    public static final class dimen {
        public static final int unisdk__space_20 = 0x7f03000b;
        public static final int unisdk__anti_addiction_font_15 = 0x7f030002;
        public static final int unisdk__window_inner_02_height = 0x7f030010;
        public static final int unisdk__font_h16 = 0x7f030007;
        public static final int unisdk__anti_addiction_dialog_width = 0x7f030000;
        public static final int unisdk__btn_02_height = 0x7f030003;
        public static final int unisdk__space_15 = 0x7f03000a;
        public static final int unisdk__space_5 = 0x7f03000c;
        public static final int unisdk__window_inner_02_width = 0x7f030011;
        public static final int unisdk__space_9 = 0x7f03000f;
        public static final int unisdk__space_10 = 0x7f030009;
        public static final int unisdk__space_53 = 0x7f03000d;
        public static final int unisdk__shadow_btn_02_landscape_height = 0x7f030008;
        public static final int unisdk__font_h15 = 0x7f030006;
        public static final int unisdk__dialog_content_max_height = 0x7f030005;
        public static final int unisdk__anti_addiction_font_13 = 0x7f030001;
        public static final int unisdk__btn_02_width = 0x7f030004;
        public static final int unisdk__space_6 = 0x7f03000e;

        private dimen() {
        }
    }

    public static final class style {
        public static final int NeteaseUniSDK_FontTheme = 0x7f090008;
        public static final int NeteaseUniSDK_Shadow_02 = 0x7f09000c;
        public static final int NeteaseUniSDK_AntiAddiction = 0x7f090004;
        public static final int NeteaseUniSDK_FontTheme_H16 = 0x7f09000a;
        public static final int unisdk_webview_dialog = 0x7f090018;
        public static final int NeteaseUniSDK_Window_02 = 0x7f09000e;
        public static final int NeteaseUniSDK = 0x7f090003;
        public static final int NeteaseUniSDK_Window = 0x7f09000d;
        public static final int NeteaseUniSDK_Window_02_Dialog = 0x7f09000f;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme = 0x7f090005;
        public static final int NeteaseUniSDK_Shadow = 0x7f09000b;
        public static final int NeteaseUniSDK_AlertDialog = 0x7f090010;
        public static final int NeteaseUniSDK_FontTheme_H15 = 0x7f090009;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H13 = 0x7f090006;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H15 = 0x7f090007;

        private style() {
        }
    }

    public static final class xml {
        public static final int sharecompat_file_paths = 0x7f0f0003;

        private xml() {
        }
    }
}
