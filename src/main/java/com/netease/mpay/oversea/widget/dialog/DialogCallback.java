package com.netease.mpay.oversea.widget.dialog;

import com.netease.mpay.oversea.widget.Alerter;

/**
 * Told when the user confirms a message built by DialogBuilder, or at once when the message shows
 * no button (no message, a toast, or no alert at all).
 */
public interface DialogCallback extends Alerter.DialogCallback {
}
