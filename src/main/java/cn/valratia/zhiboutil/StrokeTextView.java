/*
 * Draws outlined text by pairing this view with a second TextView whose paint strokes the glyphs 6
 * px wide in the border_text color. onDraw draws that outline first and then the normal text over
 * it. The text, layout params, measure specs and layout bounds are copied onto the outline view so
 * that both render at the same size.
 */
package cn.valratia.zhiboutil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pink.live.R;

public class StrokeTextView extends TextView {

    /**
     * This view is never added to a hierarchy. Only this class measures, lays out and draws it.
     */
    private TextView strokeView = null;

    public StrokeTextView(Context context) {
        super(context);
        strokeView = new TextView(context);
        applyStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeView = new TextView(context, attrs);
        applyStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokeView = new TextView(context, attrs, defStyle);
        applyStroke();
    }

    /**
     * Gravity is copied once, at construction, so later setGravity calls on this view are not
     * passed on to the outline.
     */
    public void applyStroke(){
        TextPaint tp = strokeView.getPaint();
        tp.setStrokeWidth(6);
        tp.setStyle(Paint.Style.STROKE);
        strokeView.setTextColor(getResources().getColor(R.color.border_text));
        strokeView.setGravity(getGravity());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first so the normal text fill covers its inner half.
        strokeView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeView.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Text is copied to the outline only during a measure pass. If it differs, an invalidate
        // is posted, so a text change shows in the outline once the view is measured again.
        CharSequence text = strokeView.getText();
        if (text ==null || !text.equals(getText())){
            strokeView.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The outline view gets the same specs, so both views measure to the same size.
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeView.setLayoutParams(params);
    }
}
