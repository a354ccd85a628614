/*
 * Stand-in for the Sina Weibo SDK's image share object (com.sina.weibo.sdk.api.ImageObject).
 * Plain stand-in: keeps the bitmap a caller wants to post; nothing here talks to Weibo.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    private Bitmap image;

    public void setImageObject(Bitmap bitmap) {
        this.image = bitmap;
    }
}
