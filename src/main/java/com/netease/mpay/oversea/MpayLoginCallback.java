package com.netease.mpay.oversea;

/**
 * The game's callback for login, the user center and the other account screens.
 */
public interface MpayLoginCallback {
    /**
     * Called once sign-in has finished with a user.
     */
    void onLoginSuccess(User user);

    /** The screen was closed; user is the signed-in user, or null. */
    void onDialogFinish(User user);

    void onFailure(int code, String message, int errorType);

    void onUserLogout();
}
