package com.netease.mpay.oversea;

/**
 * The game's callback for bind(loginType).
 */
public interface MpayBindCallback {
    void onBindSuccess(User user);

    void onFailure(int code, String message);

    void onUserLogout();
}
