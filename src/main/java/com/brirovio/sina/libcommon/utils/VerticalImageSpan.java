package com.brirovio.sina.libcommon.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An ImageSpan centred vertically on the text line instead of sitting on the baseline. The
 * drawable must have its bounds set.
 */
public class VerticalImageSpan extends ImageSpan {

	public VerticalImageSpan(Drawable drawable) {
		super(drawable);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Rect rect = getDrawable().getBounds();
		if (fm != null) {
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
			int fontHeight = pfm.descent - pfm.ascent;
			int drawableHeight = rect.bottom - rect.top;
			// Centre the drawable on the font's box, growing the line when the drawable is taller.
			int centerY = pfm.ascent + fontHeight / 2;
			fm.ascent = Math.min(pfm.ascent, centerY - drawableHeight / 2);
			fm.descent = Math.max(pfm.descent, centerY + drawableHeight / 2);
			fm.top = fm.ascent;
			fm.bottom = fm.descent;
		}
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
			int bottom, Paint paint) {
		Drawable drawable = getDrawable();
		Rect rect = drawable.getBounds();
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		int centerY = y + (fm.descent + fm.ascent) / 2;
		int transY = centerY - (rect.bottom - rect.top) / 2 - rect.top;
		canvas.save();
		canvas.translate(x, transY);
		drawable.draw(canvas);
		canvas.restore();
	}
}
