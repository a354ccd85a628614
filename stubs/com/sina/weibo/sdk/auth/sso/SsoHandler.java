/*
 * Stand-in for the Sina Weibo SDK's sign-in handler (com.sina.weibo.sdk.auth.sso.SsoHandler).
 * Sign-in is a third-party service that is not rebuilt here: there is no Weibo client and no
 * Weibo authorization page behind this stand-in, so authorize() never signs anyone in. It ends,
 * on the main thread, with the listener's error path (onWeiboException).
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException("Weibo sign-in is not available: Weibo client not installed"));
            }
        });
    }

    /** Nothing was started for a result, so there is nothing to deliver here. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
