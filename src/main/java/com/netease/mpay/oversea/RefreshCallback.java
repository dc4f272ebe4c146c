package com.netease.mpay.oversea;

/**
 * The game's callback for refresh().
 */
public interface RefreshCallback {
    void onSuccess(User user);

    /**
     * Called without a reason or a user.
     */
    void onFailure();

    void onLogout();
}
