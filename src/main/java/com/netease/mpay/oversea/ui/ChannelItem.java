/*
 * Turns a login channel into the text, drawable and text color of a button on the login or account
 * switch screen. createChannelButton and createIconButton each map UNKNOWN to GUEST, ask the user
 * settings for a custom drawable, label and color, and fill any gap from a ChannelStyle picked by
 * selectStyle. Fallback drawables come from the skin resources when SkinManager reports a skin
 * ready and returns non-null skin resources, otherwise from the context resources. Labels and
 * colors come from the default resources in the skin case and from the context resources
 * otherwise. ChannelItem, ButtonHolder and ButtonState are holders that pair a channel or a
 * ButtonSpec with more data.
 */
package com.netease.mpay.oversea.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.widget.DrawableUtils;

/**
 * Pairs a login channel, fixed at construction, with a payload of any type.
 */
public class ChannelItem<Data> {
    final public LoginType channel;
    /**
     * Not final, unlike channel, so callers can replace the payload while the channel stays fixed.
     */
    public Data data;

    public ChannelItem(LoginType channel, Data data) {
        this.data = data;
        this.channel = channel;
    }

    /**
     * Immutable result of the two factory methods: label, drawable and text color. The drawable is
     * null when neither the user settings nor the style supply one.
     */
    public static class ButtonSpec {
        private String text;
        private Drawable icon;
        private int textColor;

        /**
         * Stores -1 as the text color; createIconButton builds its specs this way, so their color
         * carries no value from the settings or the style.
         */
        public ButtonSpec(String text, Drawable icon) {
            this(text, icon, -1);
        }

        public ButtonSpec(String text, Drawable icon, int textColor) {
            this.icon = icon;
            this.text = text;
            this.textColor = textColor;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getText() {
            return text;
        }

        public int getTextColor() {
            return textColor;
        }
    }

    /**
     * Builds the full-size channel button; loginOrSwitch true takes the login screen styles, false
     * the account switch styles. Drawable, label and color each come from the user settings first
     * and from the style only when the setting is null (drawable, color) or empty (label).
     * Example: UNKNOWN on the login screen with no settings becomes GUEST, so the result holds the
     * channel_login_guest drawable, the guest string and the button_font_03 color.
     */
    public static ButtonSpec createChannelButton(Context context, LoginType channel, boolean loginOrSwitch) {
        // UNKNOWN is treated as GUEST both for the settings lookups and for the style, so from
        // here it never reaches a style table's default case.
        if (LoginType.UNKNOWN == channel) {
            channel = LoginType.GUEST;
        }

        // The button size is read from the default resources even when no skin is ready, and is
        // passed with the game id to the user settings' drawable lookup.
        int width = SkinManager.getInstance().getDefaultResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__channel_btn_size_135);
        int height = SkinManager.getInstance().getDefaultResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__channel_btn_size_42);
        Drawable background = SdkContext.getUserSettings().getBackgroundDrawable(context, SdkContext.getInstance().getGameId(), loginOrSwitch, channel, width, height);

        ChannelStyle style = ChannelStyle.selectStyle(channel, loginOrSwitch);
        // style.iconRes stays the id known to the default and context resources; icon may be
        // replaced below by its skin-mapped id, so both are kept.
        int icon = style.iconRes;

        // mppr supplies the mapped drawable, hostr the label, the color and the unmapped drawable;
        // without a skin both are the context resources.
        Resources mppr = null;
        Resources hostr = null;

        // Checked on each call, so the same channel can resolve to skin or non-skin drawables
        // depending on when the button is built.
        if (SkinManager.getInstance().isSkinReady()) {
            icon = SkinManager.getInstance().mapResourceId(icon);
            mppr = SkinManager.getInstance().getSkinResources();
            hostr = SkinManager.getInstance().getDefaultResources();
        } else {
            mppr = context.getResources();
            hostr = mppr;
        }

        // A ready skin can still return null skin resources; then the mapped id is dropped and
        // everything falls back to the context resources, as if no skin were ready.
        if (mppr == null) {
            icon = style.iconRes;
            mppr = context.getResources();
            hostr = mppr;
        }

        // A background from the user settings wins, and neither icon id is used in that case. A
        // style without a drawable (-1) leaves the button without one.
        if (background == null && style.iconRes != -1) {
            // a skin without this resource maps it to 0, so use the default one
            if (icon == 0) {
                // With a skin, hostr is the default resources, so this loads the unmapped
                // style.iconRes from them.
                background = hostr.getDrawable(style.iconRes);
            } else {
                // Loads either the skin-mapped id from the skin resources or, without a skin,
                // style.iconRes from the context resources.
                background = mppr.getDrawable(icon);
            }
        }

        String label = SdkContext.getUserSettings().getIconText(loginOrSwitch, channel);
        // TextUtils.isEmpty treats both null and "" as missing, so a setting can never blank the
        // label out.
        if (TextUtils.isEmpty(label)) {
            label = hostr.getString(style.labelRes);
        }

        // Only null means no setting here; any Integer the settings return, 0 included, is used as
        // the color.
        Integer fontColorNullable = SdkContext.getUserSettings().getIconColor(loginOrSwitch, channel);
        if (fontColorNullable == null) {
            // DrawableUtils.getColor reads colorRes from hostr, so the fallback color follows the
            // default resources, never the skin resources.
            fontColorNullable = new Integer(DrawableUtils.getColor(hostr, style.colorRes));
        }

        // The Integer is never null here, since the null case was replaced above, so unboxing
        // cannot throw.
        return new ButtonSpec(label, background, fontColorNullable.intValue());
    }

    /**
     * Builds the small icon button in the same order as createChannelButton, with the settings'
     * small icon at the icon dimension for both width and height and style.smallIconRes as its
     * fallback. It sets no text color, and its label lookup always passes true as the first
     * argument. Example: INHERIT with no settings icon gets a null icon, since its smallIconRes is
     * -1, but still gets the inherit label.
     */
    public static ButtonSpec createIconButton(Context context, LoginType channel, boolean loginOrSwitch) {
        if (LoginType.UNKNOWN == channel) {
            channel = LoginType.GUEST;
        }

        // Only the icon size comes from these default resources; the drawable fallbacks below go
        // through mppr and hostr.
        Resources res = SkinManager.getInstance().getDefaultResources();
        int iconSize = res.getDimensionPixelOffset(R.dimen.netease_mpay_oversea__icon_30);
        Drawable icon = SdkContext.getUserSettings().getSmallIconDrawable(context, SdkContext.getInstance().getGameId(), loginOrSwitch, channel, iconSize, iconSize);

        ChannelStyle style = ChannelStyle.selectStyle(channel, loginOrSwitch);
        int cornerIcon = style.smallIconRes;

        // Same resource choice as in createChannelButton: skin and default resources when a skin
        // is ready, the context resources otherwise or when the skin resources are null.
        Resources mppr = null;
        Resources hostr = null;

        // cornerIcon is remapped only when a skin is ready; the -1 check below reads
        // style.smallIconRes, not the mapped value.
        if (SkinManager.getInstance().isSkinReady()) {
            cornerIcon = SkinManager.getInstance().mapResourceId(cornerIcon);
            mppr = SkinManager.getInstance().getSkinResources();
            hostr = SkinManager.getInstance().getDefaultResources();
        } else {
            mppr = context.getResources();
            hostr = mppr;
        }

        if (mppr == null) {
            cornerIcon = style.smallIconRes;
            mppr = context.getResources();
            hostr = mppr;
        }

        // Styles such as INHERIT and the default case carry -1 as smallIconRes: no icon then.
        if (icon == null && style.smallIconRes != -1) {
            // a skin without this resource maps it to 0, so use the default one
            if (cornerIcon == 0) {
                // With a skin, hostr is the default resources, so this loads the unmapped small
                // icon id from them.
                icon = hostr.getDrawable(style.smallIconRes);
            } else {
                // Loads the skin-mapped small icon from the skin resources, or style.smallIconRes
                // from the context resources without a skin.
                icon = mppr.getDrawable(cornerIcon);
            }
        }

        String label = SdkContext.getUserSettings().getIconText(true, channel);
        if (TextUtils.isEmpty(label)) {
            label = hostr.getString(style.labelRes);
        }

        // Uses the two-argument ButtonSpec, so getTextColor on this spec returns -1 rather than a
        // style or settings color.
        return new ButtonSpec(label, icon);
    }

    /**
     * Holds one ButtonSpec in a final field set at construction.
     */
    public static class ButtonHolder {
        final public ButtonSpec button;

        public ButtonHolder(ButtonSpec spec) {
            this(spec, null);
        }

        public ButtonHolder(ButtonSpec spec, String description) {
            button = spec;
        }
    }

    /**
     * Resource ids for one channel on one screen: small icon, full button drawable, label string
     * and text color. -1 in a drawable field marks a missing drawable and makes the factories skip
     * that fallback; every case below sets labelRes and colorRes.
     */
    public static class ChannelStyle {
        final public int iconRes;
        final public int labelRes;
        final public int colorRes;
        final public int smallIconRes;

        /**
         * The argument order is small icon, full drawable, label, color, which differs from the
         * field order above.
         */
        ChannelStyle(int smallIconRes, int iconRes, int labelRes, int colorRes) {
            this.smallIconRes = smallIconRes;
            this.iconRes = iconRes;
            this.labelRes = labelRes;
            this.colorRes = colorRes;
        }

        // true selects the login screen styles, false the account switch styles
        private static ChannelStyle selectStyle(LoginType channel, boolean loginOrSwitch) {
            if(loginOrSwitch) {
                return loginStyle(channel);
            } else {
                return switchStyle(channel);
            }
        }

        /**
         * Account switch styles. Channels named in no case here, such as MORE and QUICK_LOGIN,
         * which only the login table lists, get the unknown style.
         */
        private static ChannelStyle switchStyle(LoginType channel) {
            ChannelStyle style = null;
            switch (channel) {
                case GUEST:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__switch_login_guest_small, R.drawable.netease_mpay_oversea__switch_login_guest, R.string.netease_mpay_oversea__guest, R.color.netease_mpay_oversea__button_font_03);
                    break;
                // Decided on each call from the user settings: Play Games has its own drawables,
                // label and button_font_03, while plain Google uses button_font_02.
                case GOOGLE:
                    if (SdkContext.getUserSettings().useGooglePlayGames()) {
                        style = new ChannelStyle(R.drawable.netease_mpay_oversea__switch_login_playgames_small, R.drawable.netease_mpay_oversea__switch_login_playgames, R.string.netease_mpay_oversea__google_play_games, R.color.netease_mpay_oversea__button_font_03);
                    } else {
                        style = new ChannelStyle(R.drawable.netease_mpay_oversea__switch_login_google_small, R.drawable.netease_mpay_oversea__switch_login_google, R.string.netease_mpay_oversea__google, R.color.netease_mpay_oversea__button_font_02);
                    }
                    break;
                case FACEBOOK:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__switch_login_facebook_small, R.drawable.netease_mpay_oversea__switch_login_facebook, R.string.netease_mpay_oversea__facebook, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case VK:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__switch_login_vk_small, R.drawable.netease_mpay_oversea__switch_login_vk, R.string.netease_mpay_oversea__vk, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case TWITTER:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__switch_login_twitter_small, R.drawable.netease_mpay_oversea__switch_login_twitter, R.string.netease_mpay_oversea__twitter, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case LINE:
                // LINE and LINE_GAME share one style, so both channels get the same button.
                case LINE_GAME:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__switch_login_line_small, R.drawable.netease_mpay_oversea__switch_login_line, R.string.netease_mpay_oversea__line, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case STEAM:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__switch_login_steam_small, R.drawable.netease_mpay_oversea__switch_login_steam, R.string.netease_mpay_oversea__steam, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case PSN:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__switch_login_psn_small, R.drawable.netease_mpay_oversea__switch_login_psn, R.string.netease_mpay_oversea__psn, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case NINTENDO:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__switch_login_nintendo_small, R.drawable.netease_mpay_oversea__switch_login_nintendo, R.string.netease_mpay_oversea__nintendo, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case WECHAT:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__switch_login_wechat_small, R.drawable.netease_mpay_oversea__switch_login_wechat, R.string.netease_mpay_oversea__wechat, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case DMM:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__switch_login_dmm_small, R.drawable.netease_mpay_oversea__switch_login_dmm, R.string.netease_mpay_oversea__dmm, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case AMAZON:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__switch_login_amazon_small, R.drawable.netease_mpay_oversea__switch_login_amazon, R.string.netease_mpay_oversea__amazon, R.color.netease_mpay_oversea__button_font_01);
                    break;
                case HUAWEI:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__switch_login_huawei_small, R.drawable.netease_mpay_oversea__switch_login_huawei, R.string.netease_mpay_oversea__huawei, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case KAKAO:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__switch_login_kakao_small, R.drawable.netease_mpay_oversea__switch_login_kakao, R.string.netease_mpay_oversea__kakao, R.color.netease_mpay_oversea__button_font_04);
                    break;
                case NAVER:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__switch_login_naver_small, R.drawable.netease_mpay_oversea__switch_login_naver, R.string.netease_mpay_oversea__naver, R.color.netease_mpay_oversea__button_font_03);
                    break;
                // INHERIT has a full drawable but no small icon, so createIconButton shows no icon
                // for it unless the settings supply one.
                case INHERIT:
                    style = new ChannelStyle(-1, R.drawable.netease_mpay_oversea__switch_login_transfer, R.string.netease_mpay_oversea__inherit, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case HYDRA_EMAIL:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__switch_login_email_small, R.drawable.netease_mpay_oversea__switch_login_email, R.string.netease_mpay_oversea__hydra_email, R.color.netease_mpay_oversea__button_font_03);
                    break;
                default:
                    // The fallback has -1 for both drawables: its buttons show no icon.
                    style = new ChannelStyle(-1, -1, R.string.netease_mpay_oversea__unknown, R.color.netease_mpay_oversea__button_font_01);
                    break;
            }
            return style;
        }

        /**
         * Login screen styles; besides the channels of the switch table it has its own entries for
         * MORE and QUICK_LOGIN.
         */
        private static ChannelStyle loginStyle(LoginType channel) {
            ChannelStyle style = null;
            switch (channel) {
                case GUEST:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__channel_login_guest_small, R.drawable.netease_mpay_oversea__channel_login_guest, R.string.netease_mpay_oversea__guest, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case GOOGLE:
                    if (SdkContext.getUserSettings().useGooglePlayGames()) {
                        style = new ChannelStyle(R.drawable.netease_mpay_oversea__channel_login_playgames_small, R.drawable.netease_mpay_oversea__channel_login_playgames, R.string.netease_mpay_oversea__google_play_games, R.color.netease_mpay_oversea__button_font_03);
                    } else {
                        style = new ChannelStyle(R.drawable.netease_mpay_oversea__channel_login_google_small, R.drawable.netease_mpay_oversea__channel_login_google, R.string.netease_mpay_oversea__google, R.color.netease_mpay_oversea__button_font_02);
                    }
                    break;
                case FACEBOOK:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__channel_login_facebook_small, R.drawable.netease_mpay_oversea__channel_login_facebook, R.string.netease_mpay_oversea__facebook, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case VK:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__channel_login_vk_small, R.drawable.netease_mpay_oversea__channel_login_vk, R.string.netease_mpay_oversea__vk, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case TWITTER:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__channel_login_twitter_small, R.drawable.netease_mpay_oversea__channel_login_twitter, R.string.netease_mpay_oversea__twitter, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case LINE:
                case LINE_GAME:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__channel_login_line_small, R.drawable.netease_mpay_oversea__channel_login_line, R.string.netease_mpay_oversea__line, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case STEAM:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__channel_login_steam_small, R.drawable.netease_mpay_oversea__channel_login_steam, R.string.netease_mpay_oversea__steam, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case PSN:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__channel_login_psn_small, R.drawable.netease_mpay_oversea__channel_login_psn, R.string.netease_mpay_oversea__psn, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case NINTENDO:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__channel_login_nintendo_small, R.drawable.netease_mpay_oversea__channel_login_nintendo, R.string.netease_mpay_oversea__nintendo, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case WECHAT:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__channel_login_wechat_small, R.drawable.netease_mpay_oversea__channel_login_wechat, R.string.netease_mpay_oversea__wechat, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case DMM:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__channel_login_dmm_small, R.drawable.netease_mpay_oversea__channel_login_dmm, R.string.netease_mpay_oversea__dmm, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case AMAZON:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__channel_login_amazon_small, R.drawable.netease_mpay_oversea__channel_login_amazon, R.string.netease_mpay_oversea__amazon, R.color.netease_mpay_oversea__button_font_01);
                    break;
                case HUAWEI:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__channel_login_huawei_small, R.drawable.netease_mpay_oversea__channel_login_huawei, R.string.netease_mpay_oversea__huawei, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case KAKAO:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__channel_login_kakao_small, R.drawable.netease_mpay_oversea__channel_login_kakao, R.string.netease_mpay_oversea__kakao, R.color.netease_mpay_oversea__button_font_04);
                    break;
                case NAVER:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__channel_login_naver_small, R.drawable.netease_mpay_oversea__channel_login_naver, R.string.netease_mpay_oversea__naver, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case INHERIT:
                    style = new ChannelStyle(-1, R.drawable.netease_mpay_oversea__channel_login_transfer, R.string.netease_mpay_oversea__inherit, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case HYDRA_EMAIL:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__channel_login_email_small, R.drawable.netease_mpay_oversea__channel_login_email, R.string.netease_mpay_oversea__hydra_email, R.color.netease_mpay_oversea__button_font_03);
                    break;
                case MORE:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__channel_login_more_small, R.drawable.netease_mpay_oversea__channel_login_more, R.string.netease_mpay_oversea__login_channel_more, R.color.netease_mpay_oversea__button_font_03);
                    break;
                // QUICK_LOGIN has only a small icon, so createChannelButton leaves its drawable
                // null unless the settings supply one.
                case QUICK_LOGIN:
                    style = new ChannelStyle(R.drawable.netease_mpay_oversea__channel_login_quicklogin_small, -1, R.string.netease_mpay_oversea__quick_login, R.color.netease_mpay_oversea__button_font_03);
                    break;
                default:
                    style = new ChannelStyle(-1, -1, R.string.netease_mpay_oversea__unknown, R.color.netease_mpay_oversea__button_font_01);
                    break;
            }
            return style;
        }
    }

    /**
     * Bundles a ButtonSpec with a label string and two flags; all four fields are final and set
     * only by the constructor.
     */
    public static class ButtonState {
        final public ButtonSpec button;
        final public String label;
        final public boolean flagOne;
        final public boolean flagTwo;

        public ButtonState(ButtonSpec button, String label, boolean flagOne, boolean flagTwo) {
            this.button = button;
            this.label = label;
            this.flagOne = flagOne;
            this.flagTwo = flagTwo;
        }
    }
}
