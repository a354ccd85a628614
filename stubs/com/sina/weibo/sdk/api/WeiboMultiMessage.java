/*
 * Stand-in for the Sina Weibo SDK's multi-part share message (com.sina.weibo.sdk.api.WeiboMultiMessage).
 * Plain stand-in: a holder for the text and image parts of a share.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;

    public ImageObject imageObject;
}
