/*
 * Stand-in for the Sina Weibo SDK's callback interfaces (com.sina.weibo.sdk.api.share.IWeiboHandler).
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    /** Receives the result of a share sent to the Weibo client. */
    interface Response {
        void onResponse(BaseResponse response);
    }
}
