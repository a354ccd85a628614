package com.brirovio.sina.libcommon.utils.layout;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brirovio.sina.libcommon.utils.UtilLog;

/**
 * GridLayoutManager that survives the "Inconsistency detected" IndexOutOfBoundsException
 * RecyclerView throws when the adapter's data changes under a running layout: the layout pass
 * is skipped and the next one catches up.
 */
public class WrapGridLayoutManager extends GridLayoutManager {

	public WrapGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		try {
			super.onLayoutChildren(recycler, state);
		} catch (IndexOutOfBoundsException e) {
			UtilLog.error("WrapGridLayoutManager", "onLayoutChildren: " + e);
		}
	}
}
