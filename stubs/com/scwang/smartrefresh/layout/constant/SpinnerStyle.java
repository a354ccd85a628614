/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout) constant.SpinnerStyle,
 * which no package registry serves. Written from the callers in this tree; only what they use.
 */
package com.scwang.smartrefresh.layout.constant;

/** How a header moves while pulled; Translate moves it down together with the content. */
public enum SpinnerStyle {
    Translate
}
