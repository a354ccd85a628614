/*
 * Manages gift images cached as files under Settings.giftCacheDir. It builds the cache paths,
 * downloads missing files with xUtils HttpUtils, shows cached or newly downloaded files in a
 * GifImageView and writes bitmaps out as PNG. Every download goes through downloadFile, which
 * skips the network when the target file already exists and otherwise runs the caller's callback
 * only after a successful download. loadGiftBitmap prefers the cached PNG; failing that, it takes
 * the first GIF frame decoded by Gif and writes it back as PNG so the next call finds it.
 */
package com.brirovio.sina.libcommon.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.task.Priority;
import com.brirovio.sina.libcommon.R;
import com.brirovio.sina.libcommon.info.ZhiboGift;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.GifImageView;

public class GifUtil {

    /**
     * For gift id 12 this yields giftCacheDir + "/12_a_p.gif"; the same suffix is appended to the
     * server URL when downloading, so the local and remote file names match.
     */
    public static String getGifPath(int gifId) {
        return Settings.giftCacheDir + "/" + gifId + "_a_p.gif";
    }

    /**
     * The drawable is written out only when the file is missing, so after the first call this
     * usually returns a ready path; decode or write failures are not reported to the caller.
     */
    public static String getDefaultHeadPath(Context context) {
        String path = Settings.giftCacheDir + "/res/default_zb_head";
        loadResourceToFile(context, R.drawable.zhibo_default, path);
        return path;
    }

    /**
     * Keyed by the archive's MD5 string rather than by a gift id; downloadSpecialGift checks the
     * resulting path against the cache directory before using it.
     */
    public static String getZipPath(String md5) {
        return Settings.giftCacheDir + "/" + md5 + "_a_p.zip";
    }

    /**
     * createNewFile leaves an existing file in place, and FileOutputStream then truncates it; an
     * open failure is rethrown, while flush and close failures are only logged.
     */
    public static void writeBitmap(Bitmap bitmap, String path) throws IOException {
        UtilLog.info("GiftUtil", path);
        File file = new File(path);
        file.createNewFile();
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        try {
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            outputStream.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Fetches the still PNG and the animated GIF independently; only the GIF download reports to
     * the listener, so onDownloaded can fire before the PNG has arrived.
     */
    public static void downloadGift(ZhiboGift gift, IDownLoad load) {
        downloadFile(gift.getGift_image() + gift.getGift_id() + "_a_t.png", getPngPath(gift.getGift_id())
                , null);
        downloadFile(gift.getGift_image() + gift.getGift_id() + "_a_p.gif", getGifPath
                (gift.getGift_id()), new Runnable() {
            @Override
            public void run() {
                if (load != null) {
                    load.onDownloaded(getGifPath(gift.getGift_id()));
                }
            }
        });
    }

    public static void downloadFile(String url, final String path, final Runnable callback) {
        HttpUtils http = new HttpUtils();
        File downloadFile = new File(path);
        // An existing file counts as complete: no request is sent and the callback runs at once on
        // the calling thread.
        if (!downloadFile.exists()) {
            RequestCallBack<File> requestCallBack = new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    if (callback != null) {
                        callback.run();
                    }
                }

                // Failures are dropped, so the callback never runs and callers such as
                // showGifImage leave the view unchanged.
                @Override
                public void onFailure(HttpException error, String msg) {
                }
            };
            RequestParams request = new RequestParams();
            // Queues the download as low-priority background work in xUtils.
            request.setPriority(Priority.BG_LOW);
            http.download(url, path, request, requestCallBack);
        } else {
            if (callback != null) {
                callback.run();
            }
        }
    }

    public static boolean loadResourceToFile(Context context, int resId, String outPath) {
        boolean result = true;
        File outFile = new File(outPath);
        // When the file already exists, nothing is decoded and true is returned without checking
        // the file's contents.
        if (outFile == null || !outFile.exists()) {
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bm != null) {
                result = saveBitmap(outPath, bm);
            } else {
                result = false;
            }
        }
        return result;
    }

    public static boolean saveBitmap(String outPath, Bitmap bm) {
        File tmpFile = new File(outPath);
        // Any old file is deleted first so that the new bitmap replaces it; the result is false on
        // open or write errors and true otherwise.
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        try {
            FileOutputStream os = new FileOutputStream(tmpFile);
            try {
                // Quality 90 is ignored because PNG is lossless.
                bm.compress(Bitmap.CompressFormat.PNG, 90, os);
                os.flush();
            } finally {
                os.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when the GIF was already cached and is shown at once. False means a download
     * was started and the view is updated later from the callback, or never if the download fails.
     */
    public static boolean showGifImage(final GifImageView imageView, int gifId, String imageUrl) {
        final String path = getGifPath(gifId);
        File gifFile = new File(path);
        boolean loaded = false;
        if (gifFile.exists()) {
            imageView.setImageURI(Uri.fromFile(gifFile));
            loaded = true;
        } else {
            downloadFile(imageUrl + gifId + "_a_p.gif", path, new Runnable() {
                @Override
                public void run() {
                    File downloadedGif = new File(path);
                    imageView.setImageURI(Uri.fromFile(downloadedGif));
                }
            });
            loaded = false;
        }
        return loaded;
    }

    public static String getPngPath(int pngId) {
        return Settings.giftCacheDir + "/" + pngId + "_a_t.png";
    }

    public static String getResPath(String md5) {
        return Settings.giftCacheDir + "/res/" + md5;
    }

    public interface IDownLoad {
        public void onDownloaded(String path);
    }

    /**
     * 下载大礼物和第一名礼物
     */
    public static void downloadSpecialGift(ZhiboGift gift, IDownLoad load) {
        if (gift.isNO1Gift() || gift.isBigGift()) {
            final String path = GifUtil.getZipPath(gift.getGurlMD5());
            // Rejects a path that resolves outside the cache directory, so an MD5 value containing
            // segments such as "../" cannot make the download write elsewhere.
            if (!isInsideCacheDir(path)) {
                return;
            }
            GifUtil.downloadFile(gift.getGurl(), path, new Runnable() {
                @Override
                public void run() {
                    if (load != null) {
                        load.onDownloaded(path);
                    }
                }
            });
        }
    }

    private static boolean isInsideCacheDir(String path) {
        try {
            String base = new File(String.valueOf(Settings.giftCacheDir)).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator stops a sibling such as "gift2" from matching a base named
            // "gift"; the base directory itself also fails, since only entries inside it qualify.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Same contract as showGifImage, but for the static PNG named with the _a_t suffix.
     */
    public static boolean showPngImage(final GifImageView imageView, int pngId, String imageUrl) {
        final String path = getPngPath(pngId);
        File pngFile = new File(path);
        boolean loaded;
        if (pngFile.exists()) {
            loaded = true;
            imageView.setImageURI(Uri.fromFile(pngFile));
        } else {
            GifUtil.downloadFile(imageUrl + pngId + "_a_t.png", path, new Runnable() {
                @Override
                public void run() {
                    File downloadedPng = new File(path);
                    imageView.setImageURI(Uri.fromFile(downloadedPng));
                }
            });
            loaded = false;
        }
        return loaded;

    }

    /**
     * Returns null when neither the PNG nor the GIF is cached; this method never starts a
     * download.
     */
    public static Bitmap loadGiftBitmap(int giftId) {
        String pngPath = getPngPath(giftId);
        Bitmap bmp = null;
        File pngFile = new File(pngPath);
        if (pngFile.exists()) {
            bmp = BitmapFactory.decodeFile(pngPath);
        } else {
            String gifPath = getGifPath(giftId);
            Gif decoder = new Gif();
            File gifFile = new File(gifPath);
            if (gifFile.exists()) {
                InputStream is;
                try {
                    is = new FileInputStream(gifFile);
                    // Gif.decode turns every frame into a bitmap, even though only the first frame
                    // is used here.
                    int status = decoder.decode(is);
                    boolean suc = status != Gif.STATUS_OK ? false : true;
                    is.close();
                    if (suc) {
                        bmp = decoder.getFirstFrame();
                    } else {
                        // If Gif reports an error, BitmapFactory gets a chance to decode the file,
                        // which yields the GIF's first frame.
                        bmp = BitmapFactory.decodeFile(gifPath);
                    }
                    if (bmp != null) {
                        // Caches the frame as PNG so later calls load it directly; an IOException
                        // from this write lands in the catch below, and the method then returns
                        // null even though a frame was decoded.
                        writeBitmap(bmp, pngPath);
                    }
                    return bmp;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached only when the GIF file is missing or reading it failed.
            bmp = null;
        }
        return bmp;
    }
}
