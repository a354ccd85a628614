/*
 * Draws a View into an ARGB_8888 bitmap on a white background and saves bitmaps to files, picking
 * PNG or JPEG from the file extension. It also reports whether external storage is mounted.
 * captureView sets the drawing-cache options around the call to drawViewToBitmap and destroys the
 * cache afterwards.
 */
package cn.valratia.zhiboutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShowBitmapUtil {

	/** 截图 */
	public static Bitmap captureView(View view) {
		view.setDrawingCacheEnabled(true);
		view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		view.setDrawingCacheBackgroundColor(Color.BLACK);
		// The returned bitmap comes from drawing the view onto a fresh canvas, not from the
		// drawing cache configured above.
		Bitmap bitmap = drawViewToBitmap(view);
		view.destroyDrawingCache();

		return bitmap;
	}

	/** 保存Bitmap */
	public static void saveBitmap(String filepath, String fileName,
			Bitmap bitmap) {
		File _filePath = new File(filepath);
		if (!_filePath.exists()) {
			_filePath.mkdirs();
		}
		// The two arguments are joined as plain strings, so filepath must end with a separator, as
		// in "/sdcard/shots/" plus "a.png". An existing file with that name is deleted first.
		File savePicFile = new File(filepath + fileName);
		if (savePicFile.exists()) {
			savePicFile.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(savePicFile);
			// The format comes from the text after the last dot, compared case-insensitively.
			// "A.PNG" gives PNG at quality 100, and "b.jpg" or "b.jpeg" gives JPEG at quality 75.
			// Any other extension, or none at all, writes no data, which leaves an empty file
			// behind.
			if (fileName != null && !"".equals(fileName)) {
				int index = fileName.lastIndexOf(".");
				if (index != -1 && index + 1 < fileName.length()) {
					String type = fileName.substring(index + 1).toLowerCase();
					if ("png".equals(type)) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					} else if ("jpg".equals(type) || "jpeg".equals(type)) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed in finally. Open and close failures are printed, not thrown to
			// the caller.
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 判断SD卡是否存在及是否可写 */
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/** 得到具体截图  这个函数才是真正截图的实现*/
	private static Bitmap drawViewToBitmap(View view) {
		int w = view.getWidth();// 得到view的宽、高
		int h = view.getHeight();

		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		// The view must already be laid out, because Bitmap.createBitmap needs a width and a
		// height above zero.
		Bitmap bitmap = Bitmap.createBitmap(w, h, config); // 创建一个view宽、高的bitmap
		Canvas canvas = new Canvas(bitmap);                //创建一个canvas的画布，绘制
		// The white fill sits under the view, so its transparent areas come out white.
		canvas.drawColor(Color.WHITE);
		view.layout(view.getLeft(), view.getTop(), view.getLeft() + w, view.getTop() + h); //将view布局在原位置，大小为(w,h)
		view.draw(canvas);
		return bitmap;
	}

}
