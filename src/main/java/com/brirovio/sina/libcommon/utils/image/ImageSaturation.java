package com.brirovio.sina.libcommon.utils.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Colour saturation adjustment.
 */
public class ImageSaturation {

	/**
	 * A copy of the bitmap with its saturation changed by percent: 0 keeps it, 30 makes the
	 * colours 30% stronger, -100 gives grey. A null bitmap gives null.
	 */
	public static Bitmap adjustSaturation(Bitmap src, int percent) {
		if (src == null) {
			return null;
		}
		float saturation = Math.max(0f, 1f + percent / 100f);
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(saturation);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(out).drawBitmap(src, 0, 0, paint);
		return out;
	}
}
