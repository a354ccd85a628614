/*
 * Stand-in for the Sina Weibo SDK's access token (com.sina.weibo.sdk.auth.Oauth2AccessToken).
 * Plain value class: a token is valid while it is non-empty and its lifetime has not run out.
 */
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

public class Oauth2AccessToken {

    private final String token;
    /** Expiry time in epoch milliseconds; 0 when unknown. */
    private final long expiresTime;

    /**
     * @param token     the access token
     * @param expiresIn its lifetime in seconds, as text
     */
    public Oauth2AccessToken(String token, String expiresIn) {
        this.token = token;
        long expires = 0;
        if (!TextUtils.isEmpty(expiresIn)) {
            try {
                long seconds = Long.parseLong(expiresIn.trim());
                if (seconds > 0) {
                    expires = System.currentTimeMillis() + seconds * 1000L;
                }
            } catch (NumberFormatException ignored) {
                expires = 0;
            }
        }
        this.expiresTime = expires;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
    }
}
