/*
 * Stand-in for the Sina Weibo SDK's share entry point (com.sina.weibo.sdk.api.share.WeiboShareSDK).
 * Sharing is a third-party service that is not rebuilt here. There is no Weibo client behind this
 * stand-in, so the API it hands out behaves as the SDK does without the client: registerApp() and
 * sendRequest() report false (not registered / not sent). handleWeiboResponse() reads a result
 * that a Weibo client hands back as the int extra RESP_ERRCODE (0 ok, 1 cancel, 2 fail); an
 * intent without it calls nothing.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class WeiboShareSDK {

    private static final String TAG = "WeiboShareSDK";

    /** The intent extra that carries a share result's error code. */
    public static final String RESP_ERRCODE = "weibo_resp_errcode";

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
                if (intent == null || !intent.hasExtra(RESP_ERRCODE) || handler == null) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(RESP_ERRCODE, 2);
                handler.onResponse(response);
                return true;
            }
        };
    }
}
