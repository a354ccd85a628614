/*
 * ViewPager whose swiping can be switched off. After setScanScroll(false), both touch handlers
 * return false without reaching ViewPager, so it neither takes swipes from its children nor
 * handles them itself. Pages can still be changed in code.
 */
package cn.valratia.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    /**
     * Defaults to true, so the pager behaves as a normal ViewPager until it is disabled.
     */
    private boolean scanScrollEnabled = true;
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scanScrollEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scanScrollEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    public void setScanScroll(boolean scanScrollEnable) {
        scanScrollEnabled = scanScrollEnable;
    }
}
