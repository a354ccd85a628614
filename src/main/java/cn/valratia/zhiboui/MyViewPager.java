/*
 * A ViewPager whose swiping can be switched off with setScanScroll. While it is off, the pager
 * neither intercepts nor handles touch events, so drags reach other views, but setCurrentItem
 * still changes pages from code.
 */
package cn.valratia.zhiboui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager
{
    /**
     * 左右滑动启用标志
     */
    private boolean scanScrollEnabled = true;

    /**
     * 禁止滑动时不拦截触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return scanScrollEnabled ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Returning false also refuses the touch sequence, so later events of that gesture go to
        // other views.
        return scanScrollEnabled ? super.onTouchEvent(ev) : false;
    }

    public MyViewPager(Context context)
    {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void scrollTo(int x, int y)
    {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item)
    {
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll)
    {
        super.setCurrentItem(item, smoothScroll);
    }

    public void setScanScroll(boolean isCanScroll)
    {
        scanScrollEnabled = isCanScroll;
    }
}
