/*
 * A pull-to-refresh header for SmartRefreshLayout that plays a frame animation on an arrow image
 * while a refresh runs. The layout calls onStartAnimator when a refresh starts, which creates the
 * animation player the first time and resumes it later, and onFinish, which stops it. The other
 * callbacks are empty, so dragging does not change the view. Because getSpinnerStyle returns
 * Translate, the header moves with the content.
 */
package com.brirovio.sina.libcommon.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.brirovio.sina.libcommon.R;
import com.brirovio.sina.libcommon.widget.AnimationDrawablePlay;

public class SmartRefreshHead implements RefreshHeader {
    private View headerView;
    private AnimationDrawablePlay animationPlay;

    public SmartRefreshHead(Context context) {
        // Inflated with a null parent, so the root's layout params are not applied until the
        // refresh layout adds the view.
        headerView = LayoutInflater.from(context).inflate(R.layout.refresh_header, null);
    }

    @Override
    public View getView() {
        return headerView;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... primaryColors) {

    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void onPullingDown(float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleasing(float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        // Looked up on every start; the header is inflated once, so this finds the same view each
        // time.
        ImageView arrowView = (ImageView) headerView.findViewById(R.id.listview_header_arrow);//刷新动画
        if (null == animationPlay) {
            // The player is bound to this arrow view once, and every later refresh goes through
            // resume.
            animationPlay = AnimationDrawablePlay.create().bindImageView(arrowView).start(R.drawable.head_refresh_ani);
        } else {
            animationPlay.resume();
        }
    }

    @Override
    public void onRefreshReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    /**
     * Only stops the animation and keeps the player, so the next onStartAnimator resumes it instead of creating
     * another.
     */
    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        ImageView arrowView = (ImageView) headerView.findViewById(R.id.listview_header_arrow);//刷新动画
        if (null != animationPlay) {
            animationPlay.stop();
        }
        // The return value is the delay the layout waits before closing the header; 0 closes it as
        // soon as the animation stops.
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

    }
}
