/*
 * Plain data holder for a signed-in account: its uid, token, device id, login type, bound types,
 * security email and minor status. The LOGIN_TYPE_* constants give the integer codes for each
 * sign-in channel.
 */
package com.netease.mpay.oversea;

public class User {

    public static final int LOGIN_TYPE_UNKNOWN = 0;

    public static final int LOGIN_TYPE_GUEST = 1;
    public static final int LOGIN_TYPE_GAMECENTER = 2;
    public static final int LOGIN_TYPE_GOOGLE = 3;

    public static final int LOGIN_TYPE_FACEBOOK = 4;
    public static final int LOGIN_TYPE_TWITTER = 5;
    public static final int LOGIN_TYPE_DMM = 6;
    public static final int LOGIN_TYPE_STEAM = 7;
    public static final int LOGIN_TYPE_AMAZON = 8;
    public static final int LOGIN_TYPE_LINE = 9;

    public static final int LOGIN_TYPE_LINE_GAME = 10;
    public static final int LOGIN_TYPE_PSN = 11;
    /**
     * The numbering has gaps: no constant is defined for 12, 15 or 16.
     */
    public static final int LOGIN_TYPE_NINTENDO = 13;
    public static final int LOGIN_TYPE_WECHAT = 14;
    public static final int LOGIN_TYPE_VK = 17;
    public static final int LOGIN_TYPE_HUAWEI = 18;

    public static final int LOGIN_TYPE_KAKAO = 19;
    public static final int LOGIN_TYPE_NAVER = 20;
    public static final int LOGIN_TYPE_HYDRA_EMAIL = 21;

    public String token;
    public String uid;
    public String deviceId;
    public int[] boundTypes;
    /**
     * This default is always overwritten, because the only constructor assigns loginType.
     */
    public int loginType = LOGIN_TYPE_UNKNOWN;
    public String securityEmail;
    public int minorStatus;

    /**
     * The argument order (uid, token, loginType, deviceId, …) differs from the field order. The
     * boundTypes array is stored by reference, so later changes by the caller show through.
     */
    public User(String uid, String token, int loginType, String deviceId, String securityEmail, int minorStatus, int[] boundTypes) {
        this.uid = uid;
        this.token = token;
        this.deviceId = deviceId;
        this.boundTypes = boundTypes;
        this.loginType = loginType;
        this.securityEmail = securityEmail;
        this.minorStatus = minorStatus;
    }
}
