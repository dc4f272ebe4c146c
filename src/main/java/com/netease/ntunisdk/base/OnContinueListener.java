package com.netease.ntunisdk.base;

/**
 * Told when the game may go on.
 */
public interface OnContinueListener {
    void continueGame();
}
