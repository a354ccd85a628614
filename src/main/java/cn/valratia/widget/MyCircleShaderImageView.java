/*
 * Draws the image, then paints an offscreen layer over it. The layer fills the largest top-left
 * square of the canvas with red, then clears a circle inset 1 px inside that square. Restoring the
 * layer composites only the red corners onto the image, so the circle area shows the image
 * unchanged.
 */
package cn.valratia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.UtilLog;

public class MyCircleShaderImageView extends ImageView{
	private Paint paint;
	private Context context;
	
	public MyCircleShaderImageView(Context context) {
		this(context,null);
	}
	
	public MyCircleShaderImageView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public MyCircleShaderImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaint();
	}
	
	private void initPaint(){
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
	}
	@Override
	protected void onDraw(Canvas cavas){
		super.onDraw(cavas);
		
		int cavasW = cavas.getWidth();
		int cavasH = cavas.getHeight();
		
		// side of the square that fits the canvas
		int textW = cavasH>cavasW?cavasW:cavasH;
		int textH = textW;
		
		UtilLog.info("mycircleshader", "canvas width="+cavasW+"&cavas height="+cavasH);
		
		int saveFlag = cavas.saveLayer(0, 0, cavasW, cavasH, null, 4);
		
		paint.setColor(getResources().getColor(R.color.red));
		cavas.drawRect(0,0, 
				(Float.valueOf(0+textW).floatValue()),(Float.valueOf(0+textH).floatValue()), paint);
		
		// reset also drops the anti-alias and dither flags that initPaint set, along with the red
		// colour.
		paint.reset();
		// CLEAR erases the oval's pixels in the layer whatever the paint colour, which leaves only
		// the red corners outside the circle.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		paint.setColor(getResources().getColor(R.color.blue));
		cavas.drawOval(new RectF(1, 1, Float.valueOf(textW - 1).floatValue(), Float.valueOf(textH - 1).floatValue()), paint);
		paint.setXfermode(null);
		cavas.restoreToCount(saveFlag);
	}
}
