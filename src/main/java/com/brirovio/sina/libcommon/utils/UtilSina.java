package com.brirovio.sina.libcommon.utils;

import android.content.Context;
import android.util.Base64;

import com.brirovio.sina.libcommon.crs.CrsAwardPropNotify;

import java.io.UnsupportedEncodingException;

/**
 * The transport encoding of the secrets the app sends (passwords, tokens, ids, names) and award
 * texts.
 * <p>
 * Encoding: {@link #encrypt} is standard Base64 (RFC 4648 alphabet with padding, no line breaks) of
 * the text's UTF-8 bytes. It takes no key, so the stand-in server decodes it the same way. Every
 * password and token the app sends goes through it: register, phone login, password reset, the
 * "show" login (which encodes time + password) and the web pages' user info.
 */
public class UtilSina {

    /** Base64 of the UTF-8 bytes; "" for null. */
    public static String encrypt(Context context, String text) {
        if (text == null) {
            return "";
        }
        try {
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The lucky-gift award line shown in the room, e.g. "Nick 中了500倍大奖". */
    public static String buildAwardText(Context context, CrsAwardPropNotify notify) {
        String nick = notify.getNickname() == null ? "" : notify.getNickname();
        return nick + "中了" + notify.getTimes() + "倍大奖";
    }
}
