package cn.valratia.zhibofragment;

import android.view.View;

import cn.valratia.zhiboactivity.LookRoomActivity;

import com.brirovio.sina.libcommon.widget.MsgShieldPopupWnd;
import com.brirovio.sina.libcommon.zhiboentity.MsgShieldInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;

/**
 * The look room's window in landscape: the same room overlay, plus message shields the viewer can
 * set here (a long press on the overlay opens the shield menu). The activity reads the shields
 * when it turns to landscape and clears them in portrait.
 */
public class LookRoomFloatWndLand extends LookRoomFloatWnd {

    private boolean shieldTalk;
    private boolean shieldGift;
    private boolean shieldEnter;

    public LookRoomFloatWndLand(LookRoomActivity activity, ZhuboInfo.AnchorInfo anchorInfo) {
        super(activity, anchorInfo);
        getRootView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showShieldMenu(v);
                return true;
            }
        });
    }

    /** The shield menu: danmu (talk), gift and system (enter) lines. */
    public void showShieldMenu(View anchor) {
        new MsgShieldPopupWnd(shieldTalk, shieldGift, shieldEnter, new MsgShieldPopupWnd.MsgSheldCallBack() {
            @Override
            public void onShieldStateChanged(boolean danmu, boolean gift, boolean system) {
                shieldTalk = danmu;
                shieldGift = gift;
                shieldEnter = system;
                MsgShieldInfo.getInstance().updateState(shieldTalk, shieldGift, shieldEnter);
            }

            @Override
            public void onPopupDismissed() {
            }
        }).showPopup(anchor.getContext(), anchor);
    }

    public boolean isShieldTalk() {
        return shieldTalk;
    }

    public boolean isShieldGift() {
        return shieldGift;
    }

    public boolean isShieldEnter() {
        return shieldEnter;
    }

    @Override
    public void release() {
        shieldTalk = false;
        shieldGift = false;
        shieldEnter = false;
        super.release();
    }
}
