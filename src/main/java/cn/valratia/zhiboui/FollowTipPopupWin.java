/*
 * Schedules a tip that appears after a minute and invites the viewer to follow the current anchor.
 * setAnchorInfo drops any pending callback, posts a new task delayed by 60000 ms on the Handler,
 * then stores the anchor details the popup reads when it is built. When the task fires and showing
 * is allowed, it builds the popup and shows it at the bottom of the anchor view's window.
 * Otherwise it records a miss, and a later setCanShow(true) shows the tip at once. releaseTimer
 * removes pending work and drops the listener and the Handler.
 */
package cn.valratia.zhiboui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.utils.GuizuUtil;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.widget.RoundImageView;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;

import java.lang.ref.WeakReference;

public class FollowTipPopupWin {
    private static final String TAG = FollowTipPopupWin.class.getSimpleName();
    private ZhuboInfo.AnchorInfo anchorInfo;
    /**
     * Held weakly so a pending tip does not keep the host view alive.
     */
    private WeakReference<View> anchorView;
    private OnDismissListener dismissListener;
    private Context context;

    private RoundImageView iv_head;
    private ImageView iv_guizu;
    private TextView tv_name;

    /**
     * Created on the constructing thread, so the delayed task runs on that thread's looper.
     */
    private Handler handler;
    private Runnable timerTask;

    /**
     * 60 * 1000 = 60000 ms, the delay between setAnchorInfo and the tip.
     */
    private final int delayMillis = 60 * 1000;

    private boolean canShow = true;

    /**
     * Counts timer firings that canShow blocked; a nonzero value tells setCanShow(true) to show
     * the tip immediately.
     */
    private int missedCount = 0;

    public FollowTipPopupWin(Context context, View anchorView) {
        this.anchorView = new WeakReference<>(anchorView);
        this.context = context;
        handler = new Handler();
    }

    /**
     * Builds a new popup on each call from the stored anchorInfo, so setAnchorInfo must have run
     * first.
     */
    private void showPopup() {
        View viewContent = LayoutInflater.from(context).inflate(R.layout.dialog_follow_tip, null);

        final PopupWindow popupWindow = new PopupWindow(viewContent,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

        iv_head = (RoundImageView) viewContent.findViewById(R.id.ImageView_top_head);
        iv_guizu = (ImageView) viewContent.findViewById(R.id.iv_user_top_rank);
        tv_name = (TextView) viewContent.findViewById(R.id.tv_nikename);

        long uid = Long.valueOf(anchorInfo.id);
        int phid = Integer.valueOf(anchorInfo.phid);
        String headUrl = "http://img.example/pic/avatar/" + BitmapUtil.getSmallAvatarFileName(uid, phid);

        // A photo id of 1 gets the bundled placeholder avatar instead of a network load.
        if (phid == 1) {
            iv_head.setImageResource(R.drawable.avatar_lose1);
        } else {
            ImageLoader.getInstance().displayImage(headUrl, iv_head);
        }

        tv_name.setText(anchorInfo.name);


        Drawable topDrawble = GuizuUtil.getInstance(context).getBigTopDrawable(anchorInfo.nobility);
        if (topDrawble != null) {
            iv_guizu.setVisibility(View.VISIBLE);
            iv_guizu.setBackground(topDrawble);
        } else {
            // INVISIBLE keeps the icon's space in the layout so the name does not shift.
            iv_guizu.setVisibility(View.INVISIBLE);
        }

        viewContent.findViewById(R.id.tv_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first fires the dismiss listener's onTipDismissed, then onFollow is
                // called.
                popupWindow.dismiss();
                dismissListener.onFollow();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onTipDismissed();
                }
            }
        });

        // Lets touches outside the popup close it, which also triggers onTipDismissed.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.mystyle);

        try {
            popupWindow.showAtLocation(anchorView.get(), Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
        }
    }

    private void startTimer() {
        timerTask = new Runnable() {
            @Override
            public void run() {
                if (canShow) {
                    try {
                        showPopup();
                    } catch (Exception e) {
                    }
                } else {
                    // The tip is skipped now and remembered; cancelTimer also clears any other
                    // callbacks on the handler.
                    missedCount++;
                    cancelTimer();
                }
            }
        };
        UtilLog.info("FollowTipPopupWin", "sendTimer");
        handler.postDelayed(timerTask, delayMillis);
    }

    public void cancelTimer() {
        try {
            handler.removeCallbacksAndMessages(null);
            timerTask = null;
        } catch (Exception e) {
        }
    }

    public void setDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Starting the timer before anchorInfo is assigned works because the task only reads it 60
     * seconds later, on the same thread.
     */
    public void setAnchorInfo(ZhuboInfo.AnchorInfo info) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        startTimer();
        anchorInfo = info;
    }

    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
        // Only a tip that was blocked earlier is shown here; the count resets so it is shown once.
        if (canShow && missedCount > 0) {
            showPopup();
            missedCount = 0;
        }
    }

    public void releaseTimer() {
        UtilLog.info("FollowTipPopupWin", "releaseTimer");
        cancelTimer();
        dismissListener = null;
        handler = null;
    }

    public interface OnDismissListener {
        void onFollow();
        
        void onTipDismissed();
    }
}
