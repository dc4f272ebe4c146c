package com.netease.ntunisdk.base;

/**
 * Startup, splash and notice results.
 */
public interface OnStartupListener {
    void startupDone();
    void onClickSplash();
    void getNoticeMsgDone(String msg);
}
