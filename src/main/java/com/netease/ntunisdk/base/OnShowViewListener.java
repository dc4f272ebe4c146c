package com.netease.ntunisdk.base;

/**
 * Events of a shown (reward) view.
 */
public interface OnShowViewListener {
    void onRewarded();
    void onOpened();
    void onFailed();
    void onClosed();
}
