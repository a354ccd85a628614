/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout) api.RefreshHeader,
 * which no package registry serves. Written from the callers in this tree; only what they use.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * The view shown above the content while it is pulled down and while refreshing. A SmartRefreshLayout
 * uses a child that implements this interface as its header. Heights are in pixels.
 */
public interface RefreshHeader {
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** Once, when the layout has measured the header. */
    void onInitialized(RefreshKernel kernel, int height, int extendHeight);

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    /** While the finger pulls; percent is offset / height. */
    void onPullingDown(float percent, int offset, int height, int extendHeight);

    /** While the header moves back after the finger let go. */
    void onReleasing(float percent, int offset, int height, int extendHeight);

    /** When a refresh is triggered, before onStartAnimator. */
    void onRefreshReleased(RefreshLayout layout, int height, int extendHeight);

    /** When refreshing starts. */
    void onStartAnimator(RefreshLayout layout, int height, int extendHeight);

    /** When refreshing ends; returns how long (ms) the header stays before it slides away. */
    int onFinish(RefreshLayout layout, boolean success);

    boolean isSupportHorizontalDrag();

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
