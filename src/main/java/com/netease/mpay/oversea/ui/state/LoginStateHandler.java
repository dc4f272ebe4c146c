package com.netease.mpay.oversea.ui.state;

import com.netease.mpay.oversea.ui.callback.LoginCallback;

/**
 * A login controller's state: how it starts the sign-in, and how it takes the server's answer.
 */
public interface LoginStateHandler extends LoginCallback {
    /**
     * Begins this state's sign-in. The answer arrives through the LoginCallback methods.
     */
    void start();
}
