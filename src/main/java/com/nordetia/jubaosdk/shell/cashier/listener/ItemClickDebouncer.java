package com.nordetia.jubaosdk.shell.cashier.listener;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/** Passes on one item click, then ignores clicks for the next second. */
public abstract class ItemClickDebouncer implements AdapterView.OnItemClickListener {
    static final long MIN_INTERVAL_MS = 1000L;
    private long lastClick;

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < MIN_INTERVAL_MS) {
            return;
        }
        lastClick = now;
        onDebouncedItemClick(parent, view, position, id);
    }

    public abstract void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id);
}
