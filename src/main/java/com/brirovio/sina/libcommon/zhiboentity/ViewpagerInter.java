package com.brirovio.sina.libcommon.zhiboentity;

/**
 * A page of a view pager that wants to know when it becomes the visible page.
 */
public interface ViewpagerInter {
    void fragmentVisible();
}
