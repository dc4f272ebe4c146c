/*
 * Lists the kinds of login flow, each carrying the action string sent with it. Several constants
 * share one action; for example, four flows use "switch_account" and four use "bind_user". The
 * static predicates group flows by constant identity, not by action.
 */
package com.netease.mpay.oversea.login;

public enum LoginType {
    BIND_USER(1, "bind_user"),
    API_BIND(2, "api_bind"),
    LOGIN(3, "login"),
    AUTO_LOGIN(4, "auto_login"),
    QUERY(5, "query"),
    SWITCH_ACCOUNT(6, "switch_account"),
    START_NEW_GAME(7, "switch_account"),
    START_NEW_GAME_WITHOUT_GUIDE(14, "switch_account"),
    START_NEW_GAME_WITH_LAST(20, "switch_account"),
    PAYMENT(8, "pay"),
    DYNAMIC_WEB(9, "web"),
    INHERIT_LOGIN(10, "inherit"),
    REFRESH(11, "refresh"),
    LOGIN_BIND(12, "login_bind"),
    USER_CENTER(13, "user_center"),
    QUICK_LOGIN(15, "quick_login"),
    QUICK_LOGIN_GUIDE(16, "quick_login"),
    QUICK_LOGIN_GUIDE_UC(21, "quick_login"),
    QUICK_LOGIN_BIND(17, "bind_user"),
    BIND_VERIFY_EMAIL(22, "bind_user"),
    BIND_RESET_PWD(24, "bind_user"),
    SECURITY_EMAIL(18, "security_email"),
    RESTORE_ACCOUNT(19, "restore_account"),
    HYDRA_LOGIN(20, "login"),
    API_BIND_VERIFY(23, "api_bind");

    public final String action;

    LoginType(int code, String action) {
        this.action = action;
    }

    /**
     * Example: BIND_VERIFY_EMAIL has action "bind_user" yet is not a bind type here, because
     * membership is decided by constant. A null argument gives false.
     */
    public static boolean isBindType(LoginType type) {
        return BIND_USER == type || API_BIND == type || QUICK_LOGIN_BIND == type || API_BIND_VERIFY == type || BIND_RESET_PWD == type;
    }

    public static boolean isUserCenterType(LoginType type) {
        // BIND_USER and BIND_RESET_PWD belong to this group and to the bind group. START_NEW_GAME
        // shares SWITCH_ACCOUNT's action but is excluded.
        return USER_CENTER == type || BIND_USER == type || QUICK_LOGIN_GUIDE_UC == type || SWITCH_ACCOUNT == type || BIND_VERIFY_EMAIL == type || HYDRA_LOGIN == type || BIND_RESET_PWD == type;
    }

    public static boolean isQuickLoginType(LoginType type) {
        // QUICK_LOGIN_BIND counts as both a quick-login type and a bind type.
        return QUICK_LOGIN == type || QUICK_LOGIN_GUIDE == type || QUICK_LOGIN_BIND == type || QUICK_LOGIN_GUIDE_UC == type;
    }

    public static boolean isRestoreAccountType(LoginType type) {
        return RESTORE_ACCOUNT == type;
    }
}
