/*
 * Reports connect and disconnect result codes, and whether choosing a channel option succeeded.
 */
package com.netease.ntunisdk.base;

/**
 * Channel connection results.
 */
public interface OnConnectListener {
    void onConnectToChannelFinished(int code);
    void onDisConnectToChannelFinished(int code);
    void onSelectChannelOptionFinished(boolean success);
}
