package com.netease.ntunisdk.base;

/**
 * Init results: 0 and 2 are success.
 */
public interface OnFinishInitListener {
    void finishInit(int code);
}
