/*
 * Stand-in for the Naver login SDK's OAuthErrorCode.
 */
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE("none"),
    CLIENT_USER_CANCEL("user_cancel"),
    ACTIVITY_IS_SINGLE_TASK("activity_is_single_task"),
    NOT_INITIALIZED("not_initialized"),
    ERROR_NO_CATAGORIZED("error_no_catagorized");

    private final String desc;

    OAuthErrorCode(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
