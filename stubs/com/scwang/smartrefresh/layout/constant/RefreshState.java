/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout) constant.RefreshState,
 * which no package registry serves. Written from the callers in this tree; only what they use.
 */
package com.scwang.smartrefresh.layout.constant;

/** States of a SmartRefreshLayout, passed to RefreshHeader.onStateChanged. */
public enum RefreshState {
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing, RefreshFinish,
    PullToUpLoad, ReleaseToLoad, Loading, LoadFinish
}
