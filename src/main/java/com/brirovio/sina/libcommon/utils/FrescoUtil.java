/*
 * Configures and starts the Fresco image pipeline, then wraps a few pipeline calls. initFresco
 * must run before fetchDecodedImage or clearMemoryCaches, because both of those go through
 * Fresco.getImagePipeline. During setup a FrescoUtil instance is handed to Fresco as its
 * memory-trim registry, so trimmable pipeline components are stored in the static list. trimMemory
 * later asks every one of them to release memory.
 */
package com.brirovio.sina.libcommon.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;

public class FrescoUtil implements MemoryTrimmableRegistry {

    /**
     * Static so that every FrescoUtil instance and the static trimMemory share one registry; it
     * stays null until the first registration.
     */
    static ArrayList<MemoryTrimmable> memoryTrimmables;


    /**
     * Does nothing when no component has registered, for example before initFresco has run;
     * otherwise each registered component is trimmed with the low-memory-while-in-background trim
     * type.
     */
    public static void trimMemory() {
        if (memoryTrimmables != null) {
            for (MemoryTrimmable memoryTrimmable : memoryTrimmables) {
                memoryTrimmable.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInBackground);
            }
        }
    }

    /**
     * resourceId is a string resource whose text names the disk cache directory under the app's
     * cache directory.
     */
    public static void initFresco(final Context mContext, int resourceId) {
        Set<RequestListener> requestListeners = new HashSet<>();
        requestListeners.add(new RequestLoggingListener());


        // disk cache limits: 20 MB, 10 MB on low disk space, 5 MB on very low disk space
        DiskCacheConfig cacheConfig = DiskCacheConfig.newBuilder(mContext)
                .setBaseDirectoryPath(mContext.getCacheDir())
                .setBaseDirectoryName(mContext.getString(resourceId))
                .setMaxCacheSize(20971520L)
                .setMaxCacheSizeOnLowDiskSpace(10485760L)
                .setMaxCacheSizeOnVeryLowDiskSpace(5242880L)
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        ActivityManager mgr = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Downloads go through the given OkHttp client; RGB_565 stores bitmaps at two bytes per
        // pixel without alpha, and downsampling lets large images decode at reduced size.
        Fresco.initialize(mContext, OkHttpImagePipelineConfigFactory.newBuilder(mContext, okHttpClient)
                .setDownsampleEnabled(true).setResizeAndRotateEnabledForNetwork(true)
                .setRequestListeners(requestListeners)
                .setMainDiskCacheConfig(cacheConfig)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setMemoryTrimmableRegistry(new FrescoUtil())
                .setBitmapMemoryCacheParamsSupplier(new MyBitmapMemoryCacheParamsSupplier(mgr))
                .build());
    }

    /**
     * 获取CloseableBitmap
     */
    public static void fetchDecodedImage(Context context, Uri uri, BaseBitmapDataSubscriber bitmapDataSubscriber) {
        ImageDecodeOptions decodeOptions = ImageDecodeOptions.newBuilder().build();
        // FULL_FETCH lets the request go all the way to the network instead of stopping at a cache
        // level, and progressive rendering allows intermediate results for progressive JPEGs.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setImageDecodeOptions(decodeOptions).setAutoRotateEnabled(true)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(true)
                .build();
        // The subscriber's callbacks are delivered on the UI thread.
        Fresco.getImagePipeline()
                .fetchDecodedImage(imageRequest, context)
                .subscribe(bitmapDataSubscriber,
                UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * 释放内存
     */
    public static void clearMemoryCaches() {
        // Empties only the in-memory caches; files in the disk cache configured by initFresco
        // remain.
        Fresco.getImagePipeline().clearMemoryCaches();
    }


    @Override
    public void registerMemoryTrimmable(MemoryTrimmable memoryTrimmable) {
        // Created lazily on the first registration, which Fresco performs while it builds the
        // pipeline.
        if (memoryTrimmables == null){
            memoryTrimmables = new ArrayList<MemoryTrimmable>();
        }
        memoryTrimmables.add(memoryTrimmable);
    }

    @Override
    public void unregisterMemoryTrimmable(MemoryTrimmable memoryTrimmable) {
        if (memoryTrimmables != null) {
            // Removing a component that was never added leaves the list unchanged.
            memoryTrimmables.remove(memoryTrimmable);
        }
    }
}
