/*
 * Stand-in for the Sina Weibo SDK's share response (com.sina.weibo.sdk.api.share.BaseResponse).
 * Plain stand-in: errCode uses the values of WBConstants.ErrorCode (0 ok, 1 cancel, 2 fail).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
}
