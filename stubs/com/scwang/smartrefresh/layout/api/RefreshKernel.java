/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout) api.RefreshKernel,
 * which no package registry serves. Written from the callers in this tree; only what they use.
 */
package com.scwang.smartrefresh.layout.api;

/**
 * Handed to a RefreshHeader when the layout takes it up. The callers in this tree only receive it
 * and call nothing on it.
 */
public interface RefreshKernel {
}
