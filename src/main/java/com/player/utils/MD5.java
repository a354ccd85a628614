package com.player.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 for request signatures (the quiz and visitor-coin requests).
 */
public class MD5 {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * The MD5 of the bytes as 32 upper-case hex digits ("" for null). Callers that need lower case
     * call toLowerCase() on the result.
     */
    public static String getMD5(byte[] data) {
        if (data == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 is not available", e);
        }
    }
}
