package com.netease.mpay.oversea;

/**
 * The game's callback for unBind(loginType).
 */
public interface UnBindCallback {
    /**
     * Called with the user as it is after unbinding.
     */
    void onSuccess(User user);

    void onFailure(int code, String message);

    void onLogout();
}
