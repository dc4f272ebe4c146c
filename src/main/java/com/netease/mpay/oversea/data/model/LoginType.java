package com.netease.mpay.oversea.data.model;

import com.netease.mpay.oversea.User;

import java.util.List;

/**
 * The account type (sign-in channel) of an account. The code is the one the game sees in
 * User.LOGIN_TYPE_* and the account server uses for account_type; INHERIT, TOKEN, MORE and
 * QUICK_LOGIN have no User code and take numbers User leaves free. apiPath is the channel's login
 * path on the account server, named by its key in the server's config (account_type.&lt;key&gt;).
 */
public enum LoginType {
    UNKNOWN(User.LOGIN_TYPE_UNKNOWN, null),
    GUEST(User.LOGIN_TYPE_GUEST, "guest"),
    GOOGLE(User.LOGIN_TYPE_GOOGLE, "google"),
    FACEBOOK(User.LOGIN_TYPE_FACEBOOK, "facebook"),
    TWITTER(User.LOGIN_TYPE_TWITTER, "twitter"),
    DMM(User.LOGIN_TYPE_DMM, "dmm"),
    STEAM(User.LOGIN_TYPE_STEAM, "steam"),
    AMAZON(User.LOGIN_TYPE_AMAZON, "amazon"),
    LINE(User.LOGIN_TYPE_LINE, "line"),
    LINE_GAME(User.LOGIN_TYPE_LINE_GAME, "line_v1"),
    PSN(User.LOGIN_TYPE_PSN, "psn"),
    INHERIT(12, "migrate_code"),
    NINTENDO(User.LOGIN_TYPE_NINTENDO, "nintendo"),
    WECHAT(User.LOGIN_TYPE_WECHAT, "wechat"),
    TOKEN(15, "token"),
    MORE(16, null),
    VK(User.LOGIN_TYPE_VK, "vk"),
    HUAWEI(User.LOGIN_TYPE_HUAWEI, "huawei"),
    KAKAO(User.LOGIN_TYPE_KAKAO, "kakao"),
    NAVER(User.LOGIN_TYPE_NAVER, "naver"),
    HYDRA_EMAIL(User.LOGIN_TYPE_HYDRA_EMAIL, "hydra_email"),
    QUICK_LOGIN(22, null);

    private final int code;
    public final String apiPath;

    LoginType(int code, String key) {
        this.code = code;
        this.apiPath = key == null ? null : "/api/users/login/v2/" + key;
    }

    public int getCode() {
        return code;
    }

    public int getValue() {
        return code;
    }

    public int getId() {
        return code;
    }

    public int getChannelId() {
        return code;
    }

    public int getAccountType() {
        return code;
    }

    /**
     * The channels that can sign in through the e-mail account service alone (its /auth knows
     * google, facebook and the guest UUID), used when the game runs in local-only mode.
     */
    public boolean isLocalOnly() {
        return this == GUEST || this == GOOGLE || this == FACEBOOK;
    }

    /**
     * Channels whose provider refreshes the sign-in and that log in again with the bare credential
     * (the others send channel-specific params).
     */
    public boolean isRefreshable() {
        return this == VK;
    }

    /** An unknown code gives UNKNOWN. */
    public static LoginType fromCode(int code) {
        for (LoginType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public static LoginType fromValue(int value) {
        return fromCode(value);
    }

    public static LoginType fromId(int id) {
        return fromCode(id);
    }

    /** The codes of the types, in order, as User.boundTypes holds them; null gives null. */
    public static int[] toCodes(List<LoginType> types) {
        if (types == null) {
            return null;
        }
        int[] codes = new int[types.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = types.get(i) == null ? UNKNOWN.code : types.get(i).code;
        }
        return codes;
    }

    public static int[] toUserTypes(List<LoginType> types) {
        return toCodes(types);
    }

    public static int[] fromList(List<LoginType> types) {
        return toCodes(types);
    }
}
