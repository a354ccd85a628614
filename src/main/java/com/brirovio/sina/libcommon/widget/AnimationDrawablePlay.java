/*
 * Plays an animation-list XML resource on a bound ImageView by decoding each frame's bitmap itself
 * and scheduling frames through a Handler that reposts this Runnable. A view must be bound with
 * bindImageView or setImageView before start. start parses the frames and posts the first run.
 * Each run draws the current frame, advances the index modulo the frame count and reposts with the
 * next frame's duration, ending at the wrap when loop is false. Decoded bitmaps live in a static
 * LruCache of soft references keyed by drawable id, and every constructor call replaces that
 * shared cache.
 */
package com.brirovio.sina.libcommon.widget;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.brirovio.sina.libcommon.utils.UtilLog;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML 帧动画播放器
 */
public class AnimationDrawablePlay implements Runnable {
    /**
     * Shared by all instances. LruCache's default sizeOf counts each entry as 1, so the bound is
     * an entry count equal to half the maximum heap byte count. The soft references still let the
     * collector free bitmaps, which loadBitmap then decodes again.
     */
    static LruCache<Integer, SoftReference<Bitmap>> bitmapCache;
    private ImageView imageView;

    /**
     * One parsed item: the drawable resource id and the delay in milliseconds used when scheduling
     * it.
     */
    public static class MyFrame {
        int drawableId;
        int duration;
    }

    private Handler handler;
    private boolean playing;
    private int frameIndex;
    private int animationResId;
    private boolean loop;

    /**
     * Rebuilt by loadFrames on start and restart; run and resume index into it.
     */
    ArrayList<MyFrame> frames = new ArrayList<>();


    public AnimationDrawablePlay() {
        bitmapCache = new LruCache<>((int) (Runtime.getRuntime().maxMemory() / 2));
    }

    /**
     * Returns the cached bitmap when its soft reference is still live, otherwise decodes the
     * resource and caches the result under the same id, so repeated loops over the same frames
     * decode once while memory allows.
     */
    private Bitmap loadBitmap(ImageView imageView, Context context, int rid) {
        Bitmap bitmap = null;

        SoftReference<Bitmap> bitmapRef = null;

        bitmapRef = bitmapCache.get(rid);
        if (bitmapRef != null && bitmapRef.get() != null) {
            bitmap = bitmapRef.get();
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel, so
            // transparent areas of a frame are not kept.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeResource(
                    context.getResources(), rid, options);
            bitmapCache.put(rid, new SoftReference<>(bitmap));
        }
        return bitmap;
    }

    /**
     * Replaces the frame list with one frame per item tag. Duration defaults to 1000 ms. The animation-list oneshot
     * attribute sets loop to its negation; without it, loop keeps its current value, which starts
     * as false.
     */
    private void loadFrames(Context context, int rid) {
        frames.clear();
        XmlResourceParser resourceParser = context.getResources().getXml(rid);
        try {
            int event_type = resourceParser.getEventType();
            while (event_type != XmlPullParser.END_DOCUMENT) {
                switch (event_type) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (resourceParser.getName().equals("item")) {
                            int aid = 0;
                            int duration = 1000;
                            for (int i = 0; i < resourceParser.getAttributeCount(); i++) {
                                if (resourceParser.getAttributeName(i).equals("drawable")) {
                                    // In a compiled XML resource a reference comes back as "@"
                                    // followed by the decimal id, so "@123" becomes 123.
                                    aid = Integer.parseInt(resourceParser.getAttributeValue(i).substring(1));
                                } else if (resourceParser.getAttributeName(i).equals("duration")) {
                                    // Falls back to 1000 when the value can't be read as an
                                    // integer.
                                    duration = resourceParser.getAttributeIntValue(i, 1000);
                                }
                            }
                            MyFrame frame = new MyFrame();
                            frame.drawableId = aid;
                            frame.duration = duration;
                            frames.add(frame);
                        } else if (resourceParser.getName().equals("animation-list")) {
                            for (int i = 0; i < resourceParser.getAttributeCount(); i++) {
                                if (resourceParser.getAttributeName(i).equals("oneshot")) {
                                    loop = !resourceParser.getAttributeBooleanValue(i, false);
                                }
                            }

                        }
                }
                // A parse error leaves any frames already added in the list.
                event_type = resourceParser.next();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            resourceParser.close();
        }

    }

    public static AnimationDrawablePlay create() {
        return new AnimationDrawablePlay();
    }

    /**
     * Returns null, and does nothing, when no view is bound, playback is already running or the
     * view isn't VISIBLE; otherwise returns this.
     */
    public AnimationDrawablePlay start(int rid) {
        if (imageView == null || playing || imageView.getVisibility() != View.VISIBLE) {
            return null;
        }
        AnimationDrawablePlay player = this;
        animationResId = rid;
        loadFrames(imageView.getContext(), animationResId);
        // An empty frame list makes get(0) throw; the exception is swallowed, so playing stays
        // false and this is still returned.
        try {
            MyFrame frame = frames.get(0);
            // The Handler binds to the calling thread's Looper, so start must run on a thread that
            // has one, such as the main thread.
            handler = new Handler();
            // The first frame is drawn only after its own duration. With durations 100, 200 and
            // 300 ms, frames appear at 100, 300 and 600 ms; with loop on, frame 0 returns at 700
            // ms.
            handler.postDelayed(player, frame.duration);
            frameIndex = 0;
            playing = true;
        } catch (Exception e) {
        }
        return player;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public boolean isPlaying() {
        return playing;
    }

    public AnimationDrawablePlay bindImageView(ImageView image) {
        setImageView(image);
        return this;
    }


    public void stop() {
        stopPlayback();
    }


    /**
     * Works only after a start with a non-zero resource id and while stopped; imageView must still
     * be bound, since it is not checked here.
     */
    public void restart() {
        if (animationResId == 0 || playing) {
            return;
        }
        // Evicting the cached bitmaps forces every frame to be decoded again.
        release();
        loadFrames(imageView.getContext(), animationResId);
        try {
            MyFrame frame = frames.get(0);
            handler = new Handler();
            handler.postDelayed(this, frame.duration);
            frameIndex = 0;
            playing = true;
        } catch (Exception e) {
        }
    }

    public void stopPlayback(){
        playing = false;
        if (handler != null) {
            // Passing null removes every pending post on this handler, including this Runnable.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Restarts from frame 0 with the frames and handler from the last start; with no handler yet
     * the call throws inside the try and nothing changes.
     */
    public void resume(){
        if (!playing) {
            AnimationDrawablePlay player = this;
            try {
                MyFrame frame = frames.get(0);
                handler.postDelayed(player, frame.duration);
                frameIndex = 0;
                playing = true;
            } catch (Exception e) {
            }
        }
    }

    /**
     * 停止播放，并将各帧图片移出缓存
     */
    public void release() {
        stopPlayback();
        for (MyFrame frame :
                frames) {
            bitmapCache.remove(frame.drawableId);
        }

    }

    @Override
    public void run() {
        // A run that was already queued when playback stopped exits here.
        if (!playing) {
            return;

        }
        try {
            MyFrame frame = frames.get(frameIndex);
            int resId = frame.drawableId;
            Bitmap bitmap = this.loadBitmap(imageView, imageView.getContext(), resId);
            imageView.setImageBitmap(bitmap);
            int sz = frames.size();
            frameIndex++;
            // Wrap example with 3 frames: after drawing index 2, frameIndex becomes 3 % 3 = 0.
            frameIndex = frameIndex % sz;
            // Index 0 after the increment means the last frame has just been drawn, so a
            // non-looping animation ends here with that frame left on the view.
            if(frameIndex==0) {
                if (!loop) {
                    playing = false;
                    return;
                }
            }
            UtilLog.info("animation", "duration: " + frames.get(frameIndex).duration);
            handler.postDelayed(this, frames.get(frameIndex).duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
