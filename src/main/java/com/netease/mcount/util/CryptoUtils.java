package com.netease.mcount.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encrypted mapping file's cipher: AES (ECB, PKCS5 padding) under the MD5 digest of the
 * appKey.
 */
public class CryptoUtils {

    public static byte[] decrypt(byte[] data, String key) throws GeneralSecurityException {
        // The MD5 digest is 16 bytes, so the key is an AES-128 key.
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));

        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));

        // A wrong key or a length that is not a multiple of 16 throws a GeneralSecurityException.
        return cipher.doFinal(data);
    }
}
