package com.netease.ntunisdk.base.utils;

import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signing and encryption for the channel layer's servers. Keys are Base64 text: AES keys are the
 * raw key bytes, RSA keys the X.509 public key.
 */
public final class Crypto {

    private Crypto() {
    }

    /** HMAC-SHA256 of src under key, as lower-case hex. */
    public static String hmacSHA256Signature(String key, String src) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // This key is used as UTF-8 text, unlike the Base64 AES and RSA keys.
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return HashUtil.toHex(mac.doFinal(src.getBytes(StandardCharsets.UTF_8)));
    }

    /** What a client signature covers: the method, the URL's path and query, and the body. */
    public static String getSignSrc(String method, String url, String body) {
        Uri uri = Uri.parse(url);
        String path = uri.getEncodedPath() == null ? "/" : uri.getEncodedPath();
        String query = uri.getEncodedQuery();
        // The host is not covered and the query stays encoded: POST to path /a/b, query x=1, body
        // {} signs "POST/a/b?x=1{}".
        return method.toUpperCase() + path + (query == null ? "" : "?" + query) + (body == null ? "" : body);
    }

    public static String genAESKey() {
        // 16 bytes, an AES-128 key, which is 24 characters of Base64.
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    /** AES/ECB/PKCS5Padding under the Base64 key. */
    public static byte[] aesEncrypt(byte[] data, String keyBase64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(keyBase64, Base64.DEFAULT), "AES"));
        return cipher.doFinal(data);
    }

    /** RSA/ECB/PKCS1Padding in as many blocks as the text needs, as Base64. */
    public static String rsaEncrypt(String data, String publicKeyBase64) throws Exception {
        RSAPublicKey key = (RSAPublicKey) publicKey(publicKeyBase64);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 v1.5 padding takes 11 bytes per block: a 2048-bit key carries 245 bytes each, so
        // 500 bytes become three blocks and 768 output bytes.
        int block = key.getModulus().bitLength() / 8 - 11;
        // Blocks split bytes, not characters, so the receiver must join the decrypted blocks
        // before decoding UTF-8.
        byte[] plain = data.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty text makes no blocks and gives "".
        for (int i = 0; i < plain.length; i += block) {
            out.write(cipher.doFinal(plain, i, Math.min(block, plain.length - i)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Checks a SHA256withRSA signature (Base64) of content against the public key. */
    public static boolean rsaVerify(byte[] content, String signBase64, String publicKeyBase64) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(publicKey(publicKeyBase64));
        signature.update(content);
        return signature.verify(Base64.decode(signBase64, Base64.DEFAULT));
    }

    private static PublicKey publicKey(String base64) throws Exception {
        // Expects a DER X.509 public key; a bare PKCS#1 RSA key is rejected.
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64, Base64.DEFAULT)));
    }
}
