/*
 * Stand-in for the Sina Weibo SDK's share entry point (com.sina.weibo.sdk.api.share.WeiboShareSDK).
 * Sharing is a third-party service that is not rebuilt here. There is no Weibo client behind this
 * stand-in, so the API it hands out behaves as the SDK does without the client: registerApp() and
 * sendRequest() report false (not registered / not sent), and handleWeiboResponse() finds no
 * Weibo result in any intent and calls nothing.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class WeiboShareSDK {

    private static final String TAG = "WeiboShareSDK";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                Log.i(TAG, "registerApp: Weibo client not installed");
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                Log.i(TAG, "sendRequest: Weibo client not installed, share not sent");
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                return false;
            }
        };
    }
}
