/*
 * Watches global layout passes of an activity's content view and detects a soft keyboard when the
 * window's visible bottom rises far enough above the screen height. It then scrolls that view up
 * by the gap, and scrolls it back once the gap closes. The listener registered in the constructor
 * drives each check. The shown state and the last visible bottom persist between passes, and an
 * optional callback hears each show or hide. Call detach to stop listening.
 */
package com.brirovio.sina.libcommon.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * android 与 键盘有关的bug
 */
public class AndroidBug5497Workaround implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface IsOftInputState {
        public void onSoftInputStateChanged(boolean isShown);
    }
    
    private int previousVisibleBottom;
    private IsOftInputState inputStateListener;

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.
    public static AndroidBug5497Workaround assistActivity(Activity activity) {
        return new AndroidBug5497Workaround(activity);
    }
    public static AndroidBug5497Workaround assistActivityWithViewId(Activity activity, int id) {
        return new AndroidBug5497Workaround(activity, id);
    }

    private View contentView;
    private FrameLayout.LayoutParams contentLayoutParams;
    private int screenHeight;
    private boolean keyboardShown;

    private AndroidBug5497Workaround(Activity activity) {
        this(activity, 0);
    }
    
    /**
     * With id 0 the first child of android.R.id.content is used; any other id is looked up under
     * it. Screen height is read once here and reused on every pass.
     */
    private AndroidBug5497Workaround(Activity activity, int id) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        if(id == 0) {
            contentView = content.getChildAt(0);
        } else {
            contentView = content.findViewById(id);
        }
        screenHeight = ZhiboUIUtils.getScreenHeight(activity);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustContentForKeyboard() {
        int bottom = computeVisibleBottom();

        if (bottom != previousVisibleBottom) {
                // keyboard probably just became visible
                int screenHeight = this.screenHeight;
                // For example, screenHeight 1920 and visible bottom 1100 give 820, so the view
                // scrolls up 820 px; a bottom back at 1920 gives 0 and counts as hidden.
                int keyboardHeight = screenHeight - bottom;
                int keyboardCriticalHeight = screenHeight / 4;
                if (keyboardHeight > 10) {
                    // When already shown, this returns before requestLayout and before recording
                    // the new bottom, so the first scroll offset stays while the keyboard is up.
                    if (keyboardShown) {
                        return;
                    }
                    this.contentView.scrollTo(0, keyboardHeight);
                    keyboardShown = true;
                    if(inputStateListener != null){
                        inputStateListener.onSoftInputStateChanged(keyboardShown);
                    }
                } else {
                    // keyboard probably just became hidden
                    if (keyboardShown) {
                        this.contentView.scrollTo(0, 0);
                        keyboardShown = false;
                        if(inputStateListener != null){
                            inputStateListener.onSoftInputStateChanged(keyboardShown);
                        }
                    }
                }
             
            contentView.requestLayout();
            // Recorded only after handling, so an unchanged bottom skips the next pass entirely.
            previousVisibleBottom = bottom;
        }
    }

    private int computeVisibleBottom() {
        Rect visibleDisplayFrame = new Rect();
        contentView.getWindowVisibleDisplayFrame(visibleDisplayFrame);
        return visibleDisplayFrame.bottom;
    }

    public void setInputStateListener(IsOftInputState isOftInputState){
        this.inputStateListener = isOftInputState;
    }

    public boolean isKeyboardShown(){
        return keyboardShown;
    }

    public void detach(){
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        adjustContentForKeyboard();
    }

}
