package com.netease.ntunisdk.base.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Digests as lower-case hex.
 */
public final class HashUtil {

    private HashUtil() {
    }

    /** The digest ("MD5", "SHA-256", ...) of the text's UTF-8 bytes, or "" for an unknown algorithm. */
    public static String calculateStrHash(String algorithm, String str) {
        // An unknown algorithm or a null text both end up in the catch and return "".
        try {
            return toHex(MessageDigest.getInstance(algorithm).digest(str.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x keeps the leading zero, so each byte gives two characters; 0x0a becomes 0a, not
            // a.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
