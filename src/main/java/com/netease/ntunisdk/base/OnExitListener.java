package com.netease.ntunisdk.base;

/**
 * Exit view results.
 */
public interface OnExitListener {
    void exitApp();
    void onOpenExitViewFailed();
}
