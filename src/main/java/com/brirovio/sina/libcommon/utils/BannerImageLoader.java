package com.brirovio.sina.libcommon.utils;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

/**
 * Loads banner pictures (URL strings) with Universal-Image-Loader.
 */
public class BannerImageLoader extends ImageLoader {

	@Override
	public void displayImage(Context context, Object path, ImageView imageView) {
		if (path == null) {
			return;
		}
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(path.toString(), imageView);
	}
}
