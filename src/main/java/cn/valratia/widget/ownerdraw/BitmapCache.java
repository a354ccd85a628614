/*
 * Keeps one process-wide map of decoded bitmaps, keyed by resource id and by whether the bitmap
 * was circle-cropped, so repeated loads return the same Bitmap object. loadBitmap decodes on a
 * miss, optionally crops the result to a circle through circleCrop, and stores only non-null
 * results. circleCrop can also be called on its own for bitmaps that did not come from resources.
 */
package cn.valratia.widget.ownerdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.ArrayMap;

/**
 * Bitmap缓存
 */
public class BitmapCache {
    ArrayMap<String, Bitmap> bitmaps = new ArrayMap<>();
    private static BitmapCache instance = null;

    /**
     * The instance is created on the first call.
     */
    public static BitmapCache getInstance()
    {
        if (instance == null)
            instance = new BitmapCache();
        return instance;
    }

    private BitmapCache()
    {
    }

    /**
     * Example: resource 7, cropped, gives "7_1". The sample size is not part of the key.
     */
    private String buildKey(int id, boolean isCircleCrop)
    {
        return "" + id + "_" + (isCircleCrop ? 1 : 0);
    }

    public Bitmap loadBitmap(Context context, int resId,
                             int inSampleSize, boolean isCircleCrop)
    {
        // Because inSampleSize is not in the key, the first successful load of an id decides the
        // resolution that every later caller gets, whatever sample size they pass.
        String key = buildKey(resId, isCircleCrop);
        if (bitmaps.containsKey(key))
        {
            return bitmaps.get(key);
        }
        else
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            Bitmap bitmap = BitmapFactory.decodeResource(context .getResources(), resId, options);
            if (isCircleCrop && bitmap != null) {
                // The radius is half the shorter side, so a 200x120 bitmap gets radius 60 and
                // comes out 120x120.
                bitmap = circleCrop(bitmap, (bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth()) / 2);
            }
            // A failed decode, or a failed crop that returned null, is not cached, so the next
            // call tries again.
            if (bitmap != null)
            {
                bitmaps.put(key, bitmap);
            }
            return bitmap;
        }
    }

    public Bitmap circleCrop(Bitmap bitmap) {
        return circleCrop(bitmap, (bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth()) / 2);
    }

    /**
     * Center-crops to a square of the shorter side, scales it to 2*radius, then draws a filled
     * circle and paints the bitmap over it with SRC_IN, so only pixels inside the circle remain.
     * Any exception is logged and yields null.
     */
    public Bitmap circleCrop(Bitmap bitmap, int radius) {
        Bitmap output = null;
        try {

            int nWidthAndHeight = radius * 2;
            Bitmap createScaledBitmap = bitmap;

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Example: a 100x160 bitmap keeps rows 30 to 129, a 100x100 square.
            if (height > width) {
                createScaledBitmap = Bitmap.createBitmap(bitmap, 0,
                        (height - width) / 2, width, width);
            } else if (height < width) {
                createScaledBitmap = Bitmap.createBitmap(bitmap,
                        (width - height) / 2, 0, height, height);
            }

            // Scaling is skipped when the square already measures 2*radius.
            if (createScaledBitmap.getWidth() != nWidthAndHeight
                    || createScaledBitmap.getHeight() != nWidthAndHeight) {
                createScaledBitmap = Bitmap.createScaledBitmap(
                        createScaledBitmap, nWidthAndHeight, nWidthAndHeight,
                        true);
            }

            output = Bitmap.createBitmap(createScaledBitmap.getWidth(),
                    createScaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, createScaledBitmap.getWidth(),
                    createScaledBitmap.getHeight());

            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawCircle(createScaledBitmap.getWidth() / 2,
                    createScaledBitmap.getHeight() / 2,
                    createScaledBitmap.getWidth() / 2, paint);
            // SRC_IN keeps the source only where the circle drawn just before has alpha, so the
            // order of the two draws matters.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(createScaledBitmap, rect, rect, paint);
        } catch (Exception e) {
            e.printStackTrace();
            output = null;
        }
        return output;
    }
}
