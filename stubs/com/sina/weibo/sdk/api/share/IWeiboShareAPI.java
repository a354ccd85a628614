/*
 * Stand-in for the Sina Weibo SDK's share API (com.sina.weibo.sdk.api.share.IWeiboShareAPI).
 * Obtained from WeiboShareSDK.createWeiboAPI; see there for the stand-in's behaviour.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

    /** Registers the app with the Weibo client; false when it could not be registered. */
    boolean registerApp();

    /** Hands a share to the Weibo client; false when nothing was sent. */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    /**
     * Reads a share result that the Weibo client delivered in an intent and passes it to the
     * handler; false (and no callback) when the intent carries no Weibo result.
     */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
