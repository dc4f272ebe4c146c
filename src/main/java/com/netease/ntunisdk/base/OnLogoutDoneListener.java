/*
 * Gets one callback carrying the logout result code.
 */
package com.netease.ntunisdk.base;

/**
 * Logout results.
 */
public interface OnLogoutDoneListener {
    void logoutDone(int code);
}
