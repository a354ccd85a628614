/*
 * Draws the gift banner's background as a rounded rectangle in a fixed color and then its
 * children, and draws nothing at all while its alpha is 0.
 */
package cn.valratia.widget.ownerdraw.ui;

import android.graphics.Canvas;

import cn.valratia.widget.ownerdraw.BaseView;

public class MainGiftView extends BaseView {
    private int color;
    private float alphaScale;

    public MainGiftView(float left, float top, float width, float height, int color) {
        super(left, top, width, height);
        this.color = color;
        alphaScale = 0.3f;
    }

    @Override
    public void draw(Canvas canvas) {
        if (getAlpha() != 0) {
            paint.setColor(color);
            // Paint alpha is the node alpha scaled by 0.3, so at alpha 1 it is 76.
            paint.setAlpha((int)(255 * getAlpha() * alphaScale));
            canvas.drawRoundRect(getBounds(), getBounds().width() / 2, getBounds().width() / 2, paint);

            super.draw(canvas);
        }
    }
}
