/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout) listener.OnLoadmoreListener,
 * which no package registry serves. Written from the callers in this tree; only what they use.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called on the main thread when loading more starts (pulled up, or scrolled to the end). */
public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
