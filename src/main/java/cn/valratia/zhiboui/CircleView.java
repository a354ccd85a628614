/*
 * A TextView drawn on top of a filled circle. onMeasure forces a square as large as the bigger
 * side, draw paints the circle in the paint colour before the text, and setBackgroundColor
 * recolours that circle instead of setting a view background.
 */
package cn.valratia.zhiboui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 尝试让TextView变圆
 */

public class CircleView extends TextView {
    private Paint paint = new Paint();
    /**
     * Applied to the canvas in draw so that the circle edge is smoothed.
     */
    PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public CircleView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }

    /**
     * This constructor does not set a colour or anti-aliasing, so the circle keeps Paint's default
     * black until setBackgroundColor is called.
     */
    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        // With the square from onMeasure, the circle touches all four edges; a 40x40 view gives
        // centre (20,20) and radius 20.
        canvas.drawCircle(getWidth()/2, getHeight()/2, Math.max(getWidth(), getHeight())/2, paint);
        super.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int length = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(length, length);
    }

    @Override
    public void setBackgroundColor(int color) {
        paint.setColor(color);
    }

    public void setNotifiText(int num) {
        // The count is shown as plain decimal, so 5 becomes "5".
        setText(num+"");
    }
}
