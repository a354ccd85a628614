package com.brirovio.sina.libcommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture inside a circle (avatars). The circle is the largest one
 * that fits the view's content area, centred; everything else about it is a plain ImageView, so
 * Universal-Image-Loader and setImageResource/Bitmap work as usual.
 */
public class RoundImageView extends ImageView {

	private final Path clipPath = new Path();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Ring colours drawn over the picture's edge (0 = none): the outer ring and one just inside it. */
	private int mBorderOutsideColor;
	private int mBorderInsideColor;

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0 || getDrawable() == null) {
			super.onDraw(canvas);
			return;
		}
		float radius = Math.min(w, h) / 2f;
		clipPath.reset();
		clipPath.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, radius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		float stroke = getResources().getDisplayMetrics().density;
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		drawRing(canvas, cx, cy, radius - stroke / 2, stroke, mBorderOutsideColor);
		drawRing(canvas, cx, cy, radius - stroke * 1.5f, stroke, mBorderInsideColor);
	}

	private void drawRing(Canvas canvas, float cx, float cy, float r, float stroke, int color) {
		if (color == 0 || r <= 0) {
			return;
		}
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(stroke);
		borderPaint.setColor(color);
		canvas.drawCircle(cx, cy, r, borderPaint);
	}

	public void setmBorderOutsideColor(int color) {
		mBorderOutsideColor = color;
		invalidate();
	}

	public void setmBorderInsideColor(int color) {
		mBorderInsideColor = color;
		invalidate();
	}
}
