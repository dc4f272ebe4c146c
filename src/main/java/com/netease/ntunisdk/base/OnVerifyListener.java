package com.netease.ntunisdk.base;

/**
 * Mobile or e-mail verification results.
 */
public interface OnVerifyListener {
    void onSuccess(int code, String msg);
    void onFailure(int code, String msg);
}
