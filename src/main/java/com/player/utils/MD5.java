package com.player.utils;

import java.util.Locale;

/**
 * MD5 for request signatures (the quiz and visitor-coin requests).
 */
public class MD5 {

    /**
     * The MD5 of the bytes as 32 upper-case hex digits ("" for null). Callers that need lower case
     * call toLowerCase() on the result.
     */
    public static String getMD5(byte[] data) {
        return com.brirovio.sina.libcommon.utils.MD5.getMD5String(data).toUpperCase(Locale.ROOT);
    }
}
