package com.facebook.imagepipeline.platform;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.support.v4.util.Pools;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.logging.FLog;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.streams.LimitedInputStream;
import com.facebook.common.streams.TailAppendingInputStream;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.memory.BitmapPool;
import com.facebook.imageutils.BitmapUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

//API 21 以及以上的解码器 复用内存池
@ThreadSafe
@TargetApi(21)
public class ArtDecoder implements PlatformDecoder {

    // JPEG EOI marker
    private static final byte[] JPEG_EOI_MARKER = new byte[] {
            (byte) 0xFF, (byte) 0xD9
    };
    private static final Class<?> TAG = ArtDecoder.class;

    private final BitmapPool bitmapPool;

    final Pools.SynchronizedPool<ByteBuffer> decodeBuffers;

    /**
     * Preloads bufferCount buffers of 16384 bytes each. For example, bufferCount = 4 puts 64 KB up
     * front. A bufferCount of zero or less adds none.
     */
    public ArtDecoder(BitmapPool bitmapPool, int bufferCount, Pools.SynchronizedPool pool){
        this.bitmapPool = bitmapPool;
        //预先向缓冲池放入 bufferCount 个解码缓冲区
        this.decodeBuffers = pool;
        for (int index = 0; index < bufferCount ; index++) {
            this.decodeBuffers.release(ByteBuffer.allocate(16384));
        }
    }

    /**
     * Creates bitmap options for decoding.
     *
     * @param bitmapConfig
     *          the {@link android.graphics.Bitmap.Config}
     *
     * @return bitmap options
     */
    private static BitmapFactory.Options getDecodeOptions(EncodedImage encodedImage, Bitmap.Config bitmapConfig) {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inSampleSize = encodedImage.getSampleSize();
        options.inJustDecodeBounds = true;
        // fill outWidth and outHeight
        BitmapFactory.decodeStream(encodedImage.getInputStream(), null, options);
        // BitmapFactory reports -1 when the header cannot be parsed. Failing here keeps a bitmap
        // from being taken from the pool for an unreadable image.
        if (options.outWidth == -1 || options.outHeight == -1) {
            throw new IllegalArgumentException();
        }

        options.inJustDecodeBounds = false;
        options.inDither = true;
        options.inPreferredConfig = bitmapConfig;
        // The result is decoded into a reused pooled bitmap, so it has to stay mutable.
        options.inMutable = true;

        return options;
    }

    @Override
    public CloseableReference<Bitmap> decodeFromEncodedImage(EncodedImage encodedImage, Bitmap.Config bitmapConfig) {
        final BitmapFactory.Options options = getDecodeOptions(encodedImage, bitmapConfig);
        // Only a non-ARGB_8888 request is retried. The retry uses ARGB_8888, so it happens at most
        // once.
        final boolean retryOnFail = options.inPreferredConfig != Bitmap.Config.ARGB_8888;
        try {
            return decodeStaticImageFromStream(encodedImage.getInputStream(), options, null);
        } catch (RuntimeException re) {
            if (retryOnFail) {
                return decodeFromEncodedImage(encodedImage, Bitmap.Config.ARGB_8888);
            }
            throw re;
        }
    }

    @Override
    public CloseableReference<Bitmap> decodeJPEGFromEncodedImage(
            EncodedImage encodedImage,
            Bitmap.Config bitmapConfig,
            // Fresco 1.5.0 passes no region here; the whole image is decoded.
            int length) {
        final boolean isJpegComplete = encodedImage.isCompleteAt(length);
        final BitmapFactory.Options options = getDecodeOptions(encodedImage, bitmapConfig);

        InputStream jpegDataStream = encodedImage.getInputStream();
        Preconditions.checkNotNull(jpegDataStream);
        // Caps reading at length bytes when the image holds more than that.
        if (encodedImage.getSize() > length) {
            jpegDataStream = new LimitedInputStream(jpegDataStream, length);
        }

        final InputStream imageDataStream;
        if (isJpegComplete) {
            imageDataStream = jpegDataStream;
        } else {
            // An image that is not complete gets the EOI marker appended, so the decoder sees a
            // terminated JPEG.
            imageDataStream = new TailAppendingInputStream(jpegDataStream, JPEG_EOI_MARKER);
        }
        final boolean retryOnFail = options.inPreferredConfig != Bitmap.Config.ARGB_8888;

        try {
            return decodeStaticImageFromStream(imageDataStream, options, null);
        } catch (RuntimeException re) {
            if (retryOnFail) {
                // The retry goes through the two-argument decodeFromEncodedImage, so it reads the whole image
                // rather than the first length bytes.
                return decodeFromEncodedImage(encodedImage, Bitmap.Config.ARGB_8888);
            }
            throw re;
        }
    }


    /**
     * Decodes a bitmap from the provided input stream using the provided options.
     *
     * @param inputStream the InputStream that contains the encoded image data
     * @param options the BitmapFactory.Options that control the Bitmap creation process
     * @param regionRect the region of the Bitmap to decode, if null the whole Bitmap is decoded
     *
     * @return a reference to the decoded Bitmap
     */
    protected CloseableReference<Bitmap> decodeStaticImageFromStream(
            InputStream inputStream,
            BitmapFactory.Options options,
            @Nullable Rect regionRect) {
        Preconditions.checkNotNull(inputStream);
        // With a region, the pooled bitmap is sized to the region rather than to the full image.
        int width = options.outWidth;
        int height = options.outHeight;
        if(regionRect!=null){
             width = regionRect.width();
             height = regionRect.height();
        }
        //获取图片大小
        int sizeInBytes = BitmapUtil.getSizeInByteForBitmap(width,height , options.inPreferredConfig);
        Bitmap bitmap = bitmapPool.get(sizeInBytes);
        // A null here would otherwise become inBitmap and decode into a fresh bitmap outside the
        // pool.
        if (bitmap == null) {
            throw new NullPointerException("BitmapPool.get returned null");
        }
        options.inBitmap = bitmap;
        ByteBuffer decodeBuffer = this.decodeBuffers.acquire();
        // An empty buffer pool does not block decoding. A buffer of the same 16384 size is
        // allocated instead.
        if (decodeBuffer == null) {
            decodeBuffer = ByteBuffer.allocate(16384);

        }
        Bitmap decodedBitmap = null;
        try {
            // allocate() always gives a heap buffer, so array() is available here.
            options.inTempStorage = decodeBuffer.array();
            if (regionRect != null) {
                BitmapRegionDecoder bitmapRegionDecoder = null;
                try {
                    // Resizes the pooled bitmap to the region's width, height and config before
                    // decoding into it.
                    bitmap.reconfigure(width,height, options.inPreferredConfig);
                    bitmapRegionDecoder =
                            BitmapRegionDecoder.newInstance(inputStream, true);
                    decodedBitmap = bitmapRegionDecoder.decodeRegion(regionRect, options);
                } catch (IOException e) {
                    FLog.e(
                            TAG,
                            "Could not decode region %s, decoding full bitmap instead.",
                            regionRect);
                }finally {
                    if(bitmapRegionDecoder != null)
                    {
                        // The region decoder is recycled whether decodeRegion succeeded or threw.
                        bitmapRegionDecoder.recycle();
                    }
                }
            }
            if (decodedBitmap == null) {
                decodedBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            }
        } catch (IllegalArgumentException e) {
            // The pooled bitmap goes back before the fallback decode, which does not reuse it.
            bitmapPool.release(bitmap);
            try {
                // inputStream has been partially consumed; reset it and decode without the pooled bitmap
                inputStream.reset();
                Bitmap fallbackBitmap = BitmapFactory.decodeStream(inputStream);
                if (fallbackBitmap == null) {
                    throw e;
                }
                // This bitmap never came from the pool, so it gets SimpleBitmapReleaser rather
                // than the pool bitmapPool.
                return CloseableReference.of(
                        fallbackBitmap,
                        SimpleBitmapReleaser.getInstance());
            } catch (IOException ioE) {
                throw e;
            }
        } catch (RuntimeException re) {
            bitmapPool.release(bitmap);
            throw re;
        }
        finally {
            // The decode buffer is handed back on every path, including the fallback return and
            // rethrows.
            this.decodeBuffers.release(decodeBuffer);
        }
        // The decoder must have written into the pooled bitmap. Otherwise the pooled bitmap goes
        // back to the pool, the new one is recycled, and decoding fails.
        if (bitmap != decodedBitmap) {
            bitmapPool.release(bitmap);
            decodedBitmap.recycle();
            throw new IllegalStateException();
        }
        return CloseableReference.of(decodedBitmap, bitmapPool);
    }


}
