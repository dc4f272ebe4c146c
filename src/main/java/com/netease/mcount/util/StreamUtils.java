package com.netease.mcount.util;

import android.util.Base64;

public class StreamUtils {

    /**
     * Base64 text to bytes; flags are android.util.Base64's.
     */
    public static byte[] decode(String text, int flags) {
        // Text with bad padding throws IllegalArgumentException.
        return Base64.decode(text, flags);
    }
}
