/*
 * Receives the results of sending push and local notifications, cancelling a local push, and
 * reading or setting whether the user allows pushes.
 */
package com.netease.ntunisdk.base;

/**
 * Push and local notification results.
 */
public interface OnPushListener {
    void onSendPushNotificationFinished(boolean success);
    void onSendLocalNotificationFinished(int id);
    void onCancelLocalPushFinished(boolean success);
    void onGetUserPushFinished(boolean enable);
    void onSetUserPushFinished(boolean success);
}
