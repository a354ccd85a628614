/*
 * Stand-in for the Sina Weibo SDK's app credentials for sign-in (com.sina.weibo.sdk.auth.AuthInfo).
 * Plain stand-in: keeps what the caller passes.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
