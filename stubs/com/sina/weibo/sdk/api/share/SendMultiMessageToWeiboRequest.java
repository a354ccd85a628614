/*
 * Stand-in for the Sina Weibo SDK's share request (com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest).
 * Plain stand-in: a holder for the transaction id and the message.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {

    /** Caller-chosen id that a response would carry back. */
    public String transaction;

    public WeiboMultiMessage multiMessage;
}
