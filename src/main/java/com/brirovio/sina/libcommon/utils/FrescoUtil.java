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

    static ArrayList<MemoryTrimmable> memoryTrimmables;


    public static void trimMemory() {
        if (memoryTrimmables != null) {
            for (MemoryTrimmable memoryTrimmable : memoryTrimmables) {
                memoryTrimmable.a(MemoryTrimType.OnSystemLowMemoryWhileAppInBackground);
            }
        }
    }

    public static void initFresco(final Context mContext, int resourceId) {
        Set<RequestListener> requestListeners = new HashSet<>();
        requestListeners.add(new RequestLoggingListener());


        // disk cache limits: 20 MB, 10 MB on low disk space, 5 MB on very low disk space
        DiskCacheConfig cacheConfig = DiskCacheConfig.a(mContext)
                .a(mContext.getCacheDir())
                .a(mContext.getString(resourceId))
                .a(20971520L)
                .b(10485760L)
                .c(5242880L)
                .a();

        OkHttpClient okHttpClient = new OkHttpClient();
        ActivityManager mgr = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        Fresco.a(mContext, OkHttpImagePipelineConfigFactory.a(mContext, okHttpClient)
                .a(true).b(true)
                .a(requestListeners)
                .a(cacheConfig)
                .a(Bitmap.Config.RGB_565)
                .a(new FrescoUtil())
                .a(new MyBitmapMemoryCacheParamsSupplier(mgr))
                .a());
    }

    /**
     * 获取CloseableBitmap
     */
    public static void fetchDecodedImage(Context context, Uri uri, BaseBitmapDataSubscriber bitmapDataSubscriber) {
        ImageDecodeOptions decodeOptions = ImageDecodeOptions.b().h();
        ImageRequest imageRequest = ImageRequestBuilder.a(uri)
                .a(decodeOptions).a(true)
                .a(ImageRequest.RequestLevel.FULL_FETCH)
                .b(true)
                .o();
        Fresco.c()
                .a(imageRequest, context)
                .a(bitmapDataSubscriber,
                UiThreadImmediateExecutorService.b());
    }

    /**
     * 释放内存
     */
    public static void clearMemoryCaches() {
        Fresco.c().a();
    }


    @Override
    public void a(MemoryTrimmable memoryTrimmable) {
        if (memoryTrimmables == null){
            memoryTrimmables = new ArrayList<MemoryTrimmable>();
        }
        memoryTrimmables.add(memoryTrimmable);
    }
}
