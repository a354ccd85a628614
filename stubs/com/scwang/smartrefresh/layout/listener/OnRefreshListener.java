/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout) listener.OnRefreshListener,
 * which no package registry serves. Written from the callers in this tree; only what they use.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called on the main thread when a refresh starts (pulled down and released, or autoRefresh). */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshlayout);
}
