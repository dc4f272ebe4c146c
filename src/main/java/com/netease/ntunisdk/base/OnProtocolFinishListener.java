package com.netease.ntunisdk.base;

/**
 * Told when the user protocol screen is done.
 */
public interface OnProtocolFinishListener {
    void onProtocolFinish(int code);
}
