/*
 * Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library) adapter.base.entity.MultiItemEntity,
 * which no package registry serves. Written from the callers in this tree; only what they use.
 */
package com.chad.library.adapter.base.entity;

/** An item of a BaseMultiItemQuickAdapter; its type selects the layout registered by addItemType. */
public interface MultiItemEntity {
    int getItemType();
}
