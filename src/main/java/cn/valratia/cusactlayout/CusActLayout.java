package cn.valratia.cusactlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * The room's activity column (declared in zhibo_lookroom_fragment / zhibo_playroom_fragment).
 * Here only what the home screen and the game panel use; the room screens add their panels.
 */
public class CusActLayout extends RelativeLayout {

    /**
     * Which purchase a WeChat pay result belongs to; the Me page sets 1 before opening the
     * duobao page.
     */
    public static int duobaoStage = 0;

    public CusActLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the column while any of its panels is visible and hides it otherwise.
     */
    public void refreshVisibility() {
        boolean anyVisible = false;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == View.VISIBLE) {
                anyVisible = true;
                break;
            }
        }
        setVisibility(anyVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Called when the rows of a panel change (type 1: the fish-game seats); the column measures
     * again to fit them.
     */
    public void setRelaAndListHeight(List<?> rows, int type) {
        refreshVisibility();
        requestLayout();
    }
}
