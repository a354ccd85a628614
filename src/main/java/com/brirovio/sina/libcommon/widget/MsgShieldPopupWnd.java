/*
 * Shows a popup with three checkbox rows (danmu, gift, system) above an anchor view and reports
 * shield-flag changes to a callback. The constructor fixes the starting flags, and showPopup
 * inflates the layout, binds the rows through initViews and places the window. A tap on a row
 * flips its checkbox. Every checkbox change comes back through onCheckedChanged, which updates the
 * matching flag, copies all three flags into MsgShieldInfo and notifies the callback. Dismissing
 * the window calls onPopupDismissed.
 */
package com.brirovio.sina.libcommon.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brirovio.sina.libcommon.R;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.zhiboentity.MsgShieldInfo;

/**
 * 屏蔽popupWnd
 */

public class MsgShieldPopupWnd implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private CheckBox danmuCheckBox;
    private CheckBox giftCheckBox;
    private CheckBox systemCheckBox;
    private RelativeLayout giftLayout;
    private RelativeLayout danmuLayout;
    private RelativeLayout systemLayout;

    /**
     * The three flags always hold the state last applied to the checkboxes, and the row click
     * handlers read them to decide the new checked value.
     */
    private boolean danmuShielded;
    private boolean giftShielded;
    private boolean systemShielded;

    /**
     * May be null; then neither the shared MsgShieldInfo state nor any listener is updated.
     */
    private MsgSheldCallBack callBack;

    public MsgShieldPopupWnd(boolean danmuShielded, boolean giftShielded, boolean systemShielded, MsgSheldCallBack callBack) {
        this.danmuShielded = danmuShielded;
        this.giftShielded = giftShielded;
        this.systemShielded = systemShielded;
        this.callBack = callBack;
    }

    private void initViews(View v) {
        danmuLayout = (RelativeLayout) v.findViewById(R.id.rly_shield_danmu);
        giftLayout = (RelativeLayout) v.findViewById(R.id.rly_shield_gift);
        systemLayout = (RelativeLayout) v.findViewById(R.id.rly_shield_system);

        danmuCheckBox = (CheckBox) v.findViewById(R.id.chkb_shield_danmu);
        giftCheckBox = (CheckBox) v.findViewById(R.id.chkb_shield_gift);
        systemCheckBox = (CheckBox) v.findViewById(R.id.chkb_shield_system);

        // Listeners are attached before the initial setChecked calls. If a box's layout default
        // differs from its flag, onCheckedChanged fires here and reports the unchanged starting
        // state to the callback.
        danmuCheckBox.setOnCheckedChangeListener(this);
        giftCheckBox.setOnCheckedChangeListener(this);
        systemCheckBox.setOnCheckedChangeListener(this);

        systemLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        danmuLayout.setOnClickListener(this);

        danmuCheckBox.setChecked(danmuShielded);
        giftCheckBox.setChecked(giftShielded);
        systemCheckBox.setChecked(systemShielded);
    }

    /**
     * Inflates a fresh view tree on every call, so each popup rebinds its own checkboxes from the
     * current flag values.
     */
    public void showPopup(Context context, View anchor) {
        View mRootView = LayoutInflater.from(context).inflate(R.layout.pop_msg_shield, null);
        initViews(mRootView);

        final PopupWindow popupWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(callBack!=null){
                    callBack.onPopupDismissed();
                }
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The background drawable is set together with setOutsideTouchable so that a touch outside
        // the popup dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        anchor.getLocationOnScreen(location); //视图位置距离屏幕的左上角的X,Y位置,

        //测量pop宽高
        mRootView.measure(0, 0);
        int itemLayoutWidth = mRootView.getMeasuredWidth(); //pop宽度
        int itemLayoutHeight = mRootView.getMeasuredHeight(); //pop高度

        //设置pop显示位置
        popupWindow.showAtLocation(anchor,Gravity.NO_GRAVITY,
                location[0]+anchor.getWidth()/2-itemLayoutWidth/2,location[1]-itemLayoutHeight-
                        ZhiboUIUtils.dip2px(context,3));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Rows are told apart by checkbox id; a view with any other id changes no flag but still
        // triggers the state update and callback below.
        if(buttonView.getId() == R.id.chkb_shield_danmu){
            danmuShielded= isChecked;
        }else if(buttonView.getId() == R.id.chkb_shield_gift){
            giftShielded=isChecked;
        }else if(buttonView.getId() == R.id.chkb_shield_system){
            systemShielded=isChecked;
        }

        if(callBack!=null){

            MsgShieldInfo.getInstance().updateState(danmuShielded,giftShielded,systemShielded);

            callBack.onShieldStateChanged(danmuShielded, giftShielded, systemShielded);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.rly_shield_danmu){
            // Only toggles the checkbox; the flag itself is updated when onCheckedChanged fires in
            // response.
            danmuCheckBox.setChecked( !danmuShielded );
        }else if(v.getId() == R.id.rly_shield_gift){
            giftCheckBox.setChecked( !giftShielded );
        }else if(v.getId() == R.id.rly_shield_system){
            systemCheckBox.setChecked( !systemShielded );
        }
    }

    public interface MsgSheldCallBack {
        void onShieldStateChanged(boolean danmuShielde, boolean giftShielde, boolean systemShielde);
        void onPopupDismissed();
    }
}
