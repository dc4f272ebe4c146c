package com.netease.mpay.oversea.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts text on the system clipboard.
 */
public class ClipboardHelper {

    /** Returns whether the text is now on the clipboard. */
    public static boolean copy(Context context, String text) {
        // A null text is reported as not copied, and the clipboard is left unchanged.
        if (context == null || text == null) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        try {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
            return true;
        } catch (RuntimeException e) {
            // Any runtime failure of the clipboard service becomes false rather than a crash.
            return false;
        }
    }
}
