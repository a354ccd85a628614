/*
 * Draws one bitmap, taken either from the shared cache by resource id or from a bitmap handed in,
 * scaled to cover the node's box and placed at the node's offset plus its parent's. A resource id
 * of 0 selects the handed-in bitmap, and setBitmap sets it. A bitmap given through setBitmap fades
 * in as draws advance fadeProgress, and an optional circular border is stroked around the node's
 * bounds. draw reads getParent() every time, so the node must have been added to a parent first.
 */
package cn.valratia.widget.ownerdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.lang.ref.WeakReference;

/**
 * 绘制图片的节点
 */
public class ImageNodeView extends BaseView {
    private Paint paint2;
    private WeakReference<Context> contextRef;
    Matrix matrix;
    private boolean circle;
    /**
     * Multiplies the paint alpha; 1 means fully faded in.
     */
    private float fadeProgress;
    private int resourceId;
    private Bitmap bitmap;
    private int borderWidth;
    private int borderColor;
    private float scale = 1;

    /**
     * contextRef must be set before setResourceId, which uses it at once. This first load decodes
     * at sample size 1 and is what the cache keeps, so the sample size 2 requested in draw returns
     * the same full-size bitmap.
     */
    public ImageNodeView(Context context, int resId,
                         int px, int py, float width, float height, boolean circle) {
        matrix = new Matrix();
        fadeProgress = 1;
        contextRef = new WeakReference<>(context);
        this.paint2 = new Paint();
        this.paint2.setAntiAlias(true);
        this.paint2.setDither(true);
        this.width = width;
        this.height = height;
        this.x = px;
        this.y = py;
        this.circle = circle;
        this.alpha = 1;
        setResourceId(resId);
    }

    /**
     * Takes the larger of the two ratios, so the image covers the whole box and may spill past it.
     * Example: box 100x50, bitmap 200x200 gives ratios 0.5 and 0.25, so scale 0.5 and the image is
     * drawn 100x100.
     */
    private float computeScale(Bitmap bitmap)
    {
        if (bitmap == null)
            return 1;
        float scaleWidth = width / bitmap.getWidth();
        float scaleHeight = height / bitmap.getHeight();
        this.scale = (scaleWidth > scaleHeight ? scaleWidth
                : scaleHeight);
        return this.scale;
    }

    /**
     * When alpha times fadeProgress reaches 1, the paint takes the parent's alpha. Otherwise it
     * uses the node's alpha scaled by fadeProgress and advances the fade by 0.08 per call,
     * reaching 1 after 13 calls from 0. Example: alpha 1 and fadeProgress 0.5 give paint alpha 127
     * and fadeProgress 0.58.
     */
    private void updatePaintAlpha()
    {
        if ((getAlpha() * fadeProgress) >= 1)
        {
            paint2.setAlpha((int) (getParent().getAlpha() * 255));
        }
        else
        {
            paint2.setAlpha((int) (getAlpha() * 255 * fadeProgress));
            if (fadeProgress < 1)
            {
                // 0.08 is a double; the compound assignment narrows the sum back to float.
                fadeProgress += 0.08;
                if (fadeProgress > 1)
                    fadeProgress = 1;
            }
        }
    }

    public void setResourceId(int resId)
    {
        this.resourceId = resId;
        computeScale(BitmapCache.getInstance().loadBitmap(contextRef.get(),
                resId, 1, circle));
    }

    public void setBorder(int borderWidth, int borderColor)
    {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    /**
     * Clears resourceId so draw uses this bitmap. A null bitmap leaves fadeProgress as it was, and
     * draw then paints nothing. A non-null one restarts the fade from 0. In circle mode a cropped
     * copy is made through the cache helper but is not stored in the cache.
     */
    public void setBitmap(Bitmap bitmap)
    {
        this.resourceId = 0;
        if (bitmap == null)
        {
            this.bitmap = null;
        }
        else
        {
            this.fadeProgress = 0;
            if (circle)
            {
                this.bitmap = BitmapCache.getInstance().circleCrop(bitmap);
            }
            else
            {
                this.bitmap = bitmap;
            }
            computeScale(this.bitmap);
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        Bitmap bitmap = null;
        if (resourceId != 0)
        {
            bitmap = BitmapCache.getInstance().loadBitmap(contextRef.get(),
                    resourceId, 2, circle);
        }
        else
        {
            bitmap = this.bitmap;
        }
        if (bitmap != null)
        {
            updatePaintAlpha();
            scale = computeScale(bitmap);
            // The pivot (0.5, 0.5) is in bitmap pixels, so scaling happens about the top-left
            // corner. The translate then moves the scaled image to the node's offset plus its
            // parent's x and y.
            matrix.setScale(this.scale * getScaleX(), this.scale * getScaleY(),
                    0.5f, 0.5f);
            matrix.postTranslate(this.x+getParent().getX(), this.y+getParent().y);
            canvas.drawBitmap(bitmap, matrix, paint2);
            if (borderWidth > 0)
            {
                // The border circle is centered on the node's bounds, with a diameter equal to the
                // bounds' width.
                RectF rectF = getBounds();
                paint2.setColor(borderColor);
                paint2.setXfermode(new PorterDuffXfermode(
                        PorterDuff.Mode.SRC_OVER));// 设置Xfermode为SRC_OVER模式
                paint2.setStrokeWidth(borderWidth);
                paint2.setStyle(Paint.Style.STROKE);
                // Called again so the stroke gets the same fading alpha; this also advances
                // fadeProgress a second time in this frame.
                updatePaintAlpha();
                canvas.drawCircle(rectF.centerX(), rectF.centerY(),
                        rectF.width() / 2, paint2);
            }
        }
    }

    /**
     * Drops only the handed-in bitmap reference; bitmaps loaded by resource stay in BitmapCache.
     */
    @Override
    public void recycle() {
        this.bitmap = null;
        super.recycle();
    }
}
