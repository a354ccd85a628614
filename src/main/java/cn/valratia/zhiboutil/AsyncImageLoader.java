/*
 * Holds an initially empty map from string keys to soft references of drawables, so cached images
 * can be reclaimed under memory pressure.
 */
package cn.valratia.zhiboutil;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AsyncImageLoader {

	private HashMap<String, SoftReference<Drawable>> imageCache;

	public AsyncImageLoader() {
		imageCache = new HashMap<String, SoftReference<Drawable>>();
	}

}
