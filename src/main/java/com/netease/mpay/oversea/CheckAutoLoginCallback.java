/*
 * One-method callback that delivers the auto-login decision as a boolean.
 */
package com.netease.mpay.oversea;

/**
 * Answers shouldAutoLogin().
 */
public interface CheckAutoLoginCallback {
    void shouldAutoLogin(boolean autoLogin);
}
