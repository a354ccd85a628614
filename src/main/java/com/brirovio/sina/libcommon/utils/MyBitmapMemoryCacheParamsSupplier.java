/*
 * Gives the Fresco image pipeline its bitmap memory-cache limits, sized from the app's memory
 * class reported by ActivityManager.
 */
package com.brirovio.sina.libcommon.utils;

import android.app.ActivityManager;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class MyBitmapMemoryCacheParamsSupplier implements Supplier {
    private final ActivityManager activityManager;

    public MyBitmapMemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    private int computeMemoryCacheSize() {
        // The memory class is in megabytes. Under 32 MB the cache is 4 MB, under 64 MB it is 6 MB,
        // and otherwise a fifth, so 128 MB gives about 25.6 MB.
        int maxMemory = this.activityManager.getMemoryClass() * 1048576;
        maxMemory = Math.min(maxMemory, Integer.MAX_VALUE);
        if (maxMemory < 33554432) {
            return 4194304;
        } else {
            return maxMemory < 67108864 ? 6291456 : maxMemory / 5;
        }
    }

    public MemoryCacheParams getMemoryCacheParams() {
        int cacheSize = this.computeMemoryCacheSize();
        // From Lollipop on, entries are capped at 56 and the eviction and entry-size limits are
        // tight. Older versions allow 128 entries and leave the other limits open.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?new MemoryCacheParams(cacheSize, 56, 5 , 5, 1):new MemoryCacheParams(cacheSize, 128, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public Object get() {
        return this.getMemoryCacheParams();
    }
}
