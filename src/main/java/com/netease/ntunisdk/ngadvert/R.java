package com.netease.ntunisdk.ngadvert;

public final class R {
	public static final class string {
		public static final int app_name=0x7f080000;
		public static final int export_ef_alert_cancel=0x7f08012c;
		public static final int export_ef_alert_confirm=0x7f08012b;
		public static final int export_ef_alert_message=0x7f08012a;
		public static final int export_ef_alert_title=0x7f080129;
		public static final int unisdk_alert_dialog_info=0x7f08002b;
		public static final int unisdk_alert_dialog_positive=0x7f08002c;
		public static final int unisdk_alert_dialog_tips=0x7f08002d;
	}
	public static final class layout {
		public static final int unisdk_alert_dialog_view=0x7f060002;
		public static final int unisdk_webview_progressdialog=0x7f060004;
	}
	public static final class id {
		public static final int progressBar1=0x7f05000c;
		public static final int unisdk__alert_btn_divider=0x7f050018;
		public static final int unisdk__alert_dialog_footer=0x7f050019;
		public static final int unisdk__alert_dialog_selector=0x7f05001a;
		public static final int unisdk__alert_message=0x7f05001b;
		public static final int unisdk__alert_negative=0x7f05001c;
		public static final int unisdk__alert_positive=0x7f05001d;
		public static final int unisdk__alert_title=0x7f05001e;
	}
	public static final class drawable {
		public static final int ic_launcher=0x7f04019f;
		public static final int unisdk_alert_dialog__img_bg=0x7f040001;
		public static final int unisdk_alert_dialog__negative_btn=0x7f040002;
		public static final int unisdk_alert_dialog__negative_btn_normal=0x7f040003;
		public static final int unisdk_alert_dialog__negative_btn_pressed=0x7f040004;
		public static final int unisdk_alert_dialog__positive_btn=0x7f040005;
		public static final int unisdk_alert_dialog__positive_btn_normal=0x7f040006;
		public static final int unisdk_alert_dialog__positive_btn_pressed=0x7f040007;
		public static final int unisdk_webview_close=0x7f040012;
	}
	public static final class dimen {
		public static final int unisdk__anti_addiction_dialog_width=0x7f030000;
		public static final int unisdk__anti_addiction_font_13=0x7f030001;
		public static final int unisdk__anti_addiction_font_15=0x7f030002;
		public static final int unisdk__btn_02_height=0x7f030003;
		public static final int unisdk__btn_02_width=0x7f030004;
		public static final int unisdk__dialog_content_max_height=0x7f030005;
		public static final int unisdk__font_h15=0x7f030006;
		public static final int unisdk__font_h16=0x7f030007;
		public static final int unisdk__shadow_btn_02_landscape_height=0x7f030008;
		public static final int unisdk__space_10=0x7f030009;
		public static final int unisdk__space_15=0x7f03000a;
		public static final int unisdk__space_20=0x7f03000b;
		public static final int unisdk__space_5=0x7f03000c;
		public static final int unisdk__space_53=0x7f03000d;
		public static final int unisdk__space_6=0x7f03000e;
		public static final int unisdk__space_9=0x7f03000f;
		public static final int unisdk__window_inner_02_height=0x7f030010;
		public static final int unisdk__window_inner_02_width=0x7f030011;
	}
	public static final class color {
        public static final int unisdk__anti_addiction_font_13 = 0x7f020000;
        public static final int unisdk__anti_addiction_font_15 = 0x7f020001;
        public static final int unisdk__font_h15 = 0x7f020002;
        public static final int unisdk__font_h15_pressed = 0x7f020003;
        public static final int unisdk__font_h16 = 0x7f020004;
        public static final int unisdk__transparent = 0x7f020005;
        public static final int unisdk_alert_dialog__selector_font_h15 = 0x7f020006;
    }
	public static final class bool {
		public static final int unisdk__config_landscape=0x7f010000;
		public static final int unisdk_common_isTablet=0x7f010001;
	}
    public static final class attr {
    }
    public static final class array {
        public static final int unisdk_country_codes=0x7f0b0001;
    }
	public static final class style {
        public static final int AppBaseTheme = 0x7f09018d;
        public static final int AppTheme = 0x7f09018e;
        public static final int UniAlertDialog = 0x7f09018f;
        public static final int UniAlertDialog_AlertDialog = 0x7f090193;
        public static final int UniAlertDialog_AntiAddiction = 0x7f090199;
        public static final int UniAlertDialog_AntiAddiction_FontTheme = 0x7f09019a;
        public static final int UniAlertDialog_AntiAddiction_FontTheme_H13 = 0x7f09019b;
        public static final int UniAlertDialog_AntiAddiction_FontTheme_H15 = 0x7f09019c;
        public static final int UniAlertDialog_FontTheme = 0x7f090194;
        public static final int UniAlertDialog_FontTheme_H15 = 0x7f090195;
        public static final int UniAlertDialog_FontTheme_H16 = 0x7f090196;
        public static final int UniAlertDialog_Shadow = 0x7f090197;
        public static final int UniAlertDialog_Shadow_02 = 0x7f090198;
        public static final int UniAlertDialog_Window = 0x7f090190;
        public static final int UniAlertDialog_Window_02 = 0x7f090191;
        public static final int UniAlertDialog_Window_02_Dialog = 0x7f090192;
        public static final int unisdk_webview_dialog = 0x7f090018;
    }
}
