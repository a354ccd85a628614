/*
 * Stand-in for the Sina Weibo SDK's text share object (com.sina.weibo.sdk.api.TextObject).
 * Plain stand-in: holds the text a caller wants to post; nothing here talks to Weibo.
 */
package com.sina.weibo.sdk.api;

public class TextObject {

    /** The text to post. */
    public String text;
}
