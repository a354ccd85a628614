/*
 * Stand-in for the youth banner library's image loader base (com.youth.banner.loader.ImageLoader).
 * The served banner (io.github.youth5201314:banner:2.2.2) needs androidx and has a different
 * API, so the app's banner runs on this plain stand-in. A subclass puts one picture (one entry
 * of the banner's list, e.g. a URL) into the ImageView the banner made for it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Makes the view for one page; the default is a plain ImageView. */
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
