package com.netease.ntunisdk.base;

/**
 * Login results: 0 is success, other codes are the failure codes.
 */
public interface OnLoginDoneListener {
    void loginDone(int code);
}
