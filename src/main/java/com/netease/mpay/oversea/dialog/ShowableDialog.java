package com.netease.mpay.oversea.dialog;

/**
 * A dialog that can be shown without throwing when its window is gone, and dismissed.
 */
public interface ShowableDialog {
    void showSafely();

    void dismiss();
}
