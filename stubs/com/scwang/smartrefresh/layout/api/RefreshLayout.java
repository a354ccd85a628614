/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout) api.RefreshLayout,
 * which no package registry serves. Written from the callers in this tree; only what they use.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/** A pull-to-refresh / load-more container (see SmartRefreshLayout). Setters return this layout. */
public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener);

    /** Whether pulling up / reaching the end of the content loads more. */
    RefreshLayout setEnableLoadmore(boolean enable);

    /** Starts a refresh as if pulled down; false when the layout is busy. */
    boolean autoRefresh();

    RefreshLayout finishRefresh(boolean success);

    RefreshLayout finishLoadmore();

    RefreshLayout finishLoadmore(boolean success);

    /** Ends loading and stops further load-more until resetNoMoreData. */
    RefreshLayout finishLoadmoreWithNoMoreData();

    RefreshLayout resetNoMoreData();

    boolean isRefreshing();
}
