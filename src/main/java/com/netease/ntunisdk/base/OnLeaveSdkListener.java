package com.netease.ntunisdk.base;

/**
 * Told when the player leaves the channel's screens.
 */
public interface OnLeaveSdkListener {
    void leaveSdk(int flag);
}
