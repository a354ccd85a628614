package cn.valratia.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A ViewPager that can page vertically (setOrientation(VERTICAL)); the look room swipes between
 * anchors with it. Vertically, the pages are stacked by a page transformer and the pager's own
 * touch handling gets copies of the events with x and y swapped; children still get the original
 * events. Each direction can be locked: "top" is a drag that pulls the next page (index + 1) up,
 * "bottom" one that pulls the previous page down; a locked drag is held at its starting point.
 * When a vertical drag starts, the listener's onPrepareNeighbor gets 1 for the next page and 0
 * for the previous one, so it can fill the page before it shows.
 */
public class DirectionalViewPager extends ViewPager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public interface OnMyPageChangeListener extends ViewPager.OnPageChangeListener {
        void onPrepareNeighbor(int position);
    }

    private int orientation = HORIZONTAL;
    private boolean canScrollTop = true;
    private boolean canScrollBottom = true;
    private OnMyPageChangeListener pageListener;
    private float downY;
    private boolean neighborPrepared;

    public DirectionalViewPager(Context context) {
        super(context);
    }

    public DirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (orientation == VERTICAL) {
            setOverScrollMode(OVER_SCROLL_NEVER);
            setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // Cancels the horizontal slide and moves the page vertically instead.
                    page.setTranslationX(page.getWidth() * -position);
                    page.setTranslationY(page.getHeight() * position);
                }
            });
        } else {
            setPageTransformer(false, null);
        }
    }

    public int getOrientation() {
        return orientation;
    }

    public void setCanScrollTop(boolean canScrollTop) {
        this.canScrollTop = canScrollTop;
    }

    public void setCanScrollBottom(boolean canScrollBottom) {
        this.canScrollBottom = canScrollBottom;
    }

    public void setPageChangeListener(OnMyPageChangeListener listener) {
        if (pageListener != null) {
            removeOnPageChangeListener(pageListener);
        }
        pageListener = listener;
        if (listener != null) {
            addOnPageChangeListener(listener);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (orientation == VERTICAL) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = ev.getY();
                neighborPrepared = false;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !neighborPrepared) {
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && (dy < 0 ? canScrollTop : canScrollBottom)) {
                    neighborPrepared = true;
                    if (pageListener != null) {
                        pageListener.onPrepareNeighbor(dy < 0 ? 1 : 0);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (orientation != VERTICAL) {
            return super.onInterceptTouchEvent(ev);
        }
        MotionEvent swapped = toPagerEvent(ev);
        boolean result = super.onInterceptTouchEvent(swapped);
        swapped.recycle();
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (orientation != VERTICAL) {
            return super.onTouchEvent(ev);
        }
        MotionEvent swapped = toPagerEvent(ev);
        boolean result = super.onTouchEvent(swapped);
        swapped.recycle();
        return result;
    }

    /**
     * A copy of the event for the ViewPager logic: a drag in a locked direction is held at the
     * starting height, then x and y are swapped (scaled to the view's sides).
     */
    private MotionEvent toPagerEvent(MotionEvent ev) {
        MotionEvent copy = MotionEvent.obtain(ev);
        float y = ev.getY();
        if ((y < downY && !canScrollTop) || (y > downY && !canScrollBottom)) {
            y = downY;
        }
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            copy.setLocation(y / height * width, ev.getX() / width * height);
        }
        return copy;
    }
}
