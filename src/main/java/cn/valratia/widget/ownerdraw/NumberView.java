/*
 * Shows a positive integer as a row of digit images. setNumber replaces the children with one
 * ImageNodeView per decimal digit, placed side by side, and draw then scales the whole group about
 * the node's center. The digit size comes from the node height in the constructor.
 */
package cn.valratia.widget.ownerdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import com.pink.live.R;

/**
 * 用数字图片绘制数字的View
 */
public class NumberView extends BaseView {
    private int[] digitResIds = new int[]{R.mipmap.number_0, R.mipmap.number_1, R.mipmap.number_2, R.mipmap.number_3, R.mipmap.number_4,
            R.mipmap.number_5, R.mipmap.number_6, R.mipmap.number_7, R.mipmap.number_8, R.mipmap.number_9};
    private int digitSpacing;
    private float digitHeight;
    private boolean showNumber;
    private int digitTop;
    private int digitWidth;
    /**
     * Digits are half the node height, centered vertically, and 0.7 times as wide as they are
     * tall. Example: height 80 gives digitHeight 40, digitTop 20 and digitWidth 28.
     */
    public NumberView(float x, float y, float width, float height) {
        super(x, y, width, height);
        alpha = 1;
        digitSpacing = 35;
        digitHeight = height/2;
        digitTop =(int) (height/2 - digitHeight/2);
        digitWidth = (int) (digitHeight*7/10f);
    }

    /**
     * save and restore confine the scale to this node's children. The draw filter clears no flags
     * and turns on anti-aliasing and bitmap filtering for the bitmaps drawn inside.
     */
    private void drawNumber(Canvas canvas)
    {
        if (getAlpha() != 0)
        {
            RectF rectF = getBounds();
            canvas.save();
            canvas.scale(getScaleX(), getScaleY(),rectF.centerX(),rectF.centerY());
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            super.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Numbers below 1 leave the current digits and showNumber unchanged. Example: 305 adds three
     * children at x 0, digitWidth and 2*digitWidth, using the images for 3, 0 and 5. Width becomes
     * digitWidth*3+1, since the multiplication binds before the +1.
     */
    public void setNumber(Context context, int num)
    {
        if (num > 0)
        {
            // Old digits are removed first so a shorter number leaves no extra images.
            clearChildren();
            showNumber = true;
            String digits = String.format("%d", num);
            int len = digits.length();
            for (int i = 0; i < len; i++)
            {
                int charVal = Character.getNumericValue(digits.charAt(i));
                int resId = digitResIds[charVal];
                // Child x is relative to this node; ImageNodeView adds the parent's x and y when
                // it draws.
                addChild(new ImageNodeView(context, resId, digitWidth * i, digitTop, digitWidth, digitHeight, false));
            }
            width = digitWidth * len+1;
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Before any number has been set, children are drawn unscaled through the base class.
        if (showNumber)
        {
            drawNumber(canvas);
        }
        else
        {
            super.draw(canvas);
        }
    }

    public void clearChildren()
    {
        // children stays null if nothing was ever added.
        if (children!=null)
            children.clear();
    }

}
