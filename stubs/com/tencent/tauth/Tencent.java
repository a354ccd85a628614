/*
 * Stand-in for the Tencent QQ SDK's entry point (com.tencent.tauth.Tencent).
 * Sign-in and sharing through QQ are third-party services that are not rebuilt here. There is no
 * QQ client behind this stand-in, so nobody is signed in and nothing is shared: login() and
 * shareToQQ() end, on the main thread, with the listener's error path (onError, "QQ client not
 * installed"). Nothing is started for a result, so onActivityResultData() has nothing to deliver.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

    /** Error code reported when the QQ client is missing. */
    private static final int ERROR_NOT_INSTALLED = -6;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        reportNotInstalled(listener, "login");
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        reportNotInstalled(listener, "shareToQQ");
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void reportNotInstalled(final IUiListener listener, final String call) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ client not installed", call));
            }
        });
    }
}
