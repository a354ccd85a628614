/*
 * Draws one line of text inside a rectangular node of the owner-drawn scene, clipped to the node's
 * bounds, and scrolls it as a marquee when the measured text is wider than the node. A static
 * offset Property lets ObjectAnimators drive the horizontal offset that draw adds to the text
 * position. The marquee is a loop of two animators: a pause animator whose end starts a scroll
 * set, and the scroll set's last step whose end restarts the pause. Either end breaks the loop
 * when the node's alpha is 0 or marquee is off.
 */
package cn.valratia.widget.ownerdraw;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.util.Property;
import android.view.animation.LinearInterpolator;

public class TextNodeView extends BaseView {
    private static Property<TextNodeView, Integer> offsetProperty = null;
    public static String offsetPropertyName = "offset";
    private String text = "";
    private Rect textBounds;
    private boolean marquee;
    private AnimatorSet marqueeSet;
    private ValueAnimator cycleAnimator;
    private int spacing;
    protected int offset;

    static {
        // This runs after the field initializers above it, so offsetPropertyName is already set
        // and the null given to offsetProperty at its declaration cannot overwrite the Property
        // built here.
        initOffsetProperty();
    }

    public TextNodeView(String text, RectF rect, int textSize, int spacing) {
        this.text = text;
        x = rect.left;
        y = rect.top;
        this.width = rect.width();
        this.height = rect.height();
        this.alpha = 1.f;
        this.paint = new Paint();
        textBounds = new Rect();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        paint.setColor(Color.WHITE);
        this.spacing = spacing;
        this.offset = 0;

        // This must come last because startMarquee compares textBounds, measured just above, with
        // width.
        startMarquee();
    }

    public static Property<TextNodeView, Integer> getOffsetProperty() {
        return offsetProperty;
    }

    private void startMarquee() {
        // scroll only when the text does not fit into the node
        this.marquee = textBounds.width() > width;
        if (!marquee) {
            stopMarquee();
        } else {
            Log.i("TextNodeView", "play marquee 1" );

            if (marqueeSet == null) {
                Log.i("TextNodeView", "play marquee 2" );
                marqueeSet = createMarqueeSet();
                cycleAnimator = createCycleAnimator();
                cycleAnimator.start();
            } else {
                Log.i("TextNodeView", "play marquee 3" );
                // Cleared while the old animators are stopped, because the scroll-back step's
                // listener stays attached and checks marquee; with it false, ending the old set
                // cannot restart the old pause animator.
                marquee = false;
                if (marqueeSet.isRunning() || cycleAnimator.isRunning()) {
                    Log.i("TextNodeView", "play marquee 4" );
                    stopMarquee();
                }

                marqueeSet = createMarqueeSet();
                cycleAnimator = createCycleAnimator();
                cycleAnimator.setDuration(2000);
                cycleAnimator.start();

                marquee = true;
            }
        }
    }

    /**
     * Builds the pause step of the loop. Its 1-to-0 values are never read; only its end after 2000
     * ms matters, and that end starts marqueeSet if the node is still visible and scrolling.
     */
    private ValueAnimator createCycleAnimator() {
        ValueAnimator cycleAnimator = ValueAnimator.ofFloat(1, 0).setDuration(2000);
        cycleAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (getAlpha() != 0 && marquee && marqueeSet != null) {
                    marqueeSet.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        return cycleAnimator;
    }

    private AnimatorSet createMarqueeSet() {
        float totalWidth = textBounds.width() + getBounds().width();
        // The two steps share 10000 ms in proportion to the distances they cover. Example: text
        // 300 px wide in a 100 px node gives a total of 400, so the move-out step lasts 7500 ms
        // and the move-in step 2500 ms.
        float durationText = (10000 * textBounds.width()) / totalWidth;
        float durationRect = (10000 * getBounds().width()) / totalWidth;

        // move text out of rect
        ObjectAnimator move = ObjectAnimator.ofInt(this, getOffsetProperty(), 0, textBounds.width() * -1);
        move.setDuration((long)durationText);
        move.setInterpolator(new LinearInterpolator());
        // move text back in from the right edge
        ObjectAnimator clear = ObjectAnimator.ofInt(this, getOffsetProperty(), (int)width, 0);
        clear.setInterpolator(new LinearInterpolator());
        clear.setDuration((long)durationRect);

        AnimatorSet set = new AnimatorSet();
        set.setTarget(this);
        set.playSequentially(move, clear);

        clear.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (getAlpha() != 0 && marquee && cycleAnimator != null) {
                    cycleAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        return set;
    }

    private void stopMarquee() {
        // Either animator may still be null when no text has overflowed yet, so each is checked
        // separately.
        if (marqueeSet != null) {
            marqueeSet.removeAllListeners();
            marqueeSet.end();
        }

        // The listener is removed first so end() does not fire the callback that would start
        // marqueeSet again.
        if (cycleAnimator != null) {
            cycleAnimator.removeAllListeners();
            cycleAnimator.end();
        }

    }

    private static void initOffsetProperty() {
        offsetProperty = new Property<TextNodeView, Integer>(Integer.class, offsetPropertyName) {
            @Override
            public Integer get(TextNodeView object) {
                return object.getOffset();
            }

            @Override
            public void set(TextNodeView object, Integer value) {
                object.setOffset(value);
            }
        };
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        canvas.save();
        canvas.clipRect(getBounds());
        // A text node at full alpha with a parent takes the parent's alpha, so it fades with its
        // parent; any lower own alpha is used as it is.
        if (getAlpha() == 1 && getParent() != null) {
            paint.setAlpha((int)(255 * getParent().getAlpha()));
        } else {
            paint.setAlpha((int)(255 * getAlpha()));
        }
        float parentX = getParent()!=null ? getParent().x : 0;
        float parentY = getParent()!=null ? getParent().y : 0;
        // Position is relative to the parent's origin. Offset shifts the text left during the
        // move-out step, and the baseline sits one text height below the node's top.
        canvas.drawText(text, parentX+x+offset, parentY+y+textBounds.height(), paint);
        canvas.restore();
    }

    public void setText(String text) {
        // Offset always returns to 0, but the text is remeasured and the marquee restarted only
        // when the text changed. Text must be non-null because equals is called on it.
        offset = 0;
        if (!text.equals(this.text)) {
            this.text = text;
            paint.getTextBounds(text, 0, text.length(), textBounds);
            startMarquee();
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        stopMarquee();
    }

    public int getOffset() {
        return offset;
    }
}
