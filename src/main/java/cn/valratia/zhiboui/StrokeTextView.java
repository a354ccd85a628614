/*
 * Draws outlined text by running TextView's drawing twice: first a thick stroke in the outline
 * color, then a plain fill in yellow on top. The color is written into TextView's internal
 * current-color field, because the base drawing takes its color from there rather than from the
 * paint alone.
 */
package cn.valratia.zhiboui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pink.live.R;

import java.lang.reflect.Field;

public class StrokeTextView extends TextView {
	Paint paint;
	
	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = this.getPaint();
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = this.getPaint();
	}

	public StrokeTextView(Context context) {
		super(context);
		paint = this.getPaint();
	}

	/**
	 * If reflection fails, the error is only printed and just the paint color is set. The public
	 * setTextColor is not used because it would ask for another draw from inside onDraw.
	 */
	private void setTextColorUseReflection(int color) {
		Field textColorField;
		try {
			textColorField = TextView.class.getDeclaredField("mCurTextColor");

			textColorField.setAccessible(true);
			textColorField.set(this, color);
			textColorField.setAccessible(false);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		paint.setColor(color);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 设置描边颜色
		setTextColorUseReflection(getResources().getColor(R.color.bian));
		// 设置描边宽度
		paint.setStrokeWidth(4);
		// A stroke width of 4 spreads each glyph outward, so the first pass is larger than the
		// second and a rim stays visible around the fill.
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setFakeBoldText(true);
		paint.setShadowLayer(1, 0, 0, 0);
		super.onDraw(canvas);

		// 设置制字颜色
		setTextColorUseReflection(getResources().getColor(R.color.yellow));
		// 设置描边宽度
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setFakeBoldText(false);
		// 清除阴影效果
		paint.setShadowLayer(0, 0, 0, 0);
		// Zero stroke width and a zero shadow radius draw the plain glyph over the rim and leave
		// the paint as a normal text paint.
		super.onDraw(canvas);
	}
}
