package com.netease.mpay.oversea;

/**
 * Answers whether a channel's own sign-in is still valid (code 300 valid, 301-304 not).
 */
public interface CheckApiAuthCallback {
    /**
     * Both arguments describe one answer; code tells which case applies.
     */
    void isAuthValid(int code, boolean valid);
}
