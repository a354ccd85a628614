/*
 * Stand-in for the Sina Weibo SDK's exception type (com.sina.weibo.sdk.exception.WeiboException),
 * handed to WeiboAuthListener.onWeiboException.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
