package com.netease.mpay.oversea.error;

/**
 * How an error is shown to the player.
 */
public enum ErrorDisplayMode {
    DIALOG,
    SCROLL_DIALOG,
    TOAST,
    NO_ALERTER,
}
