/*
 * Layout that lets each ACTION_DOWN pass through to its children but intercepts every other touch
 * event, so later moves and ups go to this view's own onTouchEvent instead of the child that got
 * the down.
 */
package com.brirovio.sina.libcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 不能滑动的view
 */

public class NoScrllRelativeLayout  extends RelativeLayout {
    public NoScrllRelativeLayout(Context context) {
        super(context);
    }

    public NoScrllRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrllRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true on any non-down action hands the rest of the gesture to this layout.
        boolean temp = false;
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            Log.e("noscroll","action move");
        }else{
            temp = true;
        }
        return temp;
    }

}
