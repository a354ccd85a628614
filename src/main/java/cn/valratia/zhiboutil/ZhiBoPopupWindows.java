package cn.valratia.zhiboutil;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * The room's control layer shown as a full-screen transparent dialog above the video: the room pager
 * (a DirectionalViewPager for viewers, a ViewPager for the anchor) is its content. The dialog is shown
 * at once; it is closed only by its owner (dismiss), never by back or an outside touch.
 */
public class ZhiBoPopupWindows {

    /** Back key inside the room layer. */
    public interface IListener {
        /**
         * Called when back is pressed while the layer is shown. The listener does all the handling
         * (close the send view, confirm leaving, finish); the layer itself stays up either way.
         *
         * @return true when the key was handled
         */
        boolean onBack();
    }

    /** Shows the viewer's room pager as the layer; parent is the room's root view. */
    public static Dialog createPopup(View pager, View parent, IListener listener) {
        return show(pager, parent, listener);
    }

    /** Shows the anchor's room pager as the layer; parent is the room's root view. */
    public static Dialog showDialog(View pager, View parent, IListener listener) {
        return show(pager, parent, listener);
    }

    private static Dialog show(View content, View parent, final IListener listener) {
        Context context = content.getContext();
        Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                if (listener != null) {
                    listener.onBack();
                }
            }
        };
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        dialog.setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        dialog.show();
        return dialog;
    }
}
