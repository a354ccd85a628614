package cn.valratia.zhiboui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Root of the room overlays (zhibo_lookroom_fragment, zhibo_playroom_fragment). It watches touches
 * without taking them from its children: a tap (down and up within the touch slop) is offered to
 * the click check, which classifies it (the rooms return 0 inside the chat list, 1 outside) and
 * gets the result back. It also reports the soft keyboard opening and closing, measured from the
 * window's visible frame.
 */
public class ScrollerFrameLayout extends FrameLayout {

    public interface IClickCheckListner {
        int checkClick(float x, float y);

        void onClickResult(int result);
    }

    public interface ISoftInputStateChangeListener {
        /** keyBoardHeight in px (0 when hidden); isActive is true while the keyboard is shown. */
        default void onChange(int keyBoardHeight, boolean isActive) {
        }
    }

    private IClickCheckListner clickCheck;
    private ISoftInputStateChangeListener softInputListener;
    private float downX;
    private float downY;
    private boolean tapCandidate;
    private int keyboardHeight = -1;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect frame = new Rect();
            getWindowVisibleDisplayFrame(frame);
            int screenHeight = getRootView().getHeight();
            int height = screenHeight - frame.bottom;
            // Less than a quarter of the screen is a navigation bar, not a keyboard.
            if (height < screenHeight / 4) {
                height = 0;
            }
            if (height != keyboardHeight) {
                keyboardHeight = height;
                if (softInputListener != null) {
                    softInputListener.onChange(height, height > 0);
                }
            }
        }
    };

    public ScrollerFrameLayout(Context context) {
        super(context);
    }

    public ScrollerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnClickCheck(IClickCheckListner listener) {
        clickCheck = listener;
    }

    public void setSoftInputListener(ISoftInputStateChangeListener listener) {
        softInputListener = listener;
    }

    public void setSoftInputStateChangeListener(ISoftInputStateChangeListener listener) {
        softInputListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tapCandidate = true;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(ev.getX() - downX) > slop || Math.abs(ev.getY() - downY) > slop) {
                    tapCandidate = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tapCandidate && clickCheck != null) {
                    clickCheck.onClickResult(clickCheck.checkClick(ev.getX(), ev.getY()));
                }
                tapCandidate = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                tapCandidate = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }
}
