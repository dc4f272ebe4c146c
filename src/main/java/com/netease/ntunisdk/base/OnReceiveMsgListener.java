package com.netease.ntunisdk.base;

/**
 * Notifications and game launches from a message.
 */
public interface OnReceiveMsgListener {
    void onReceivedNotification();
    void onEnterGame(String gameData, String extra);
}
