/*
 * Gets one callback telling whether a share succeeded.
 */
package com.netease.ntunisdk.base;

/**
 * Share results.
 */
public interface OnShareListener {
    void onShareFinished(boolean success);
}
