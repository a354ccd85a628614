/*
 * Stand-in for the app's modified ijkplayer example view (widget.media.IjkVideoView), which in
 * the product renders a live stream. The native player is not served by any registry; this is a
 * plain player stand-in: a FrameLayout that takes the stream URL, drives a stand-in
 * IjkMediaPlayer and reports to the IVideoRender listener on the main thread:
 * prepared -> onDone(), started -> onRenderingStart(), stopped / nothing to play -> onShowCover().
 * It renders nothing and never reports a video size.
 */
package widget.media;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout {

    /** Callbacks of the render side of the player. */
    public interface IVideoRender {
        void onVideoSizeChanged(int width, int height);

        void onRenderingStart();

        void onDone();

        void onShowCover();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IVideoRender listener;
    private IjkMediaPlayer player;
    private String videoPath;
    private int mCurrentAspectRatio;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnVideoListner(IVideoRender listener) {
        this.listener = listener;
    }

    /** Takes the stream URL and opens it (prepares the player). */
    public void setVideoPath(String path) {
        videoPath = path;
        if (player != null) {
            player.release();
        }
        player = new IjkMediaPlayer();
        player.setDataSource(path);
        openVideo();
    }

    /** Prepares the player again for the current path, when it is not prepared. */
    public void prepareVideo() {
        if (videoPath == null) {
            return;
        }
        if (player == null) {
            player = new IjkMediaPlayer();
            player.setDataSource(videoPath);
        }
        openVideo();
    }

    private void openVideo() {
        if (player.isPrepared()) {
            return;
        }
        if (player.prepare()) {
            post(Event.PREPARED);
        } else {
            post(Event.STOPPED);
        }
    }

    public void start() {
        if (player == null) {
            return;
        }
        if (!player.isPrepared()) {
            openVideo();
        }
        if (player.isPrepared() && !player.isPlaying()) {
            player.start();
            post(Event.STARTED);
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    /** Stops and releases the player; the path stays for a later setVideoPath/start. */
    public void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            post(Event.STOPPED);
        }
    }

    public void stopVideo() {
        stopPlayback();
    }

    /** Returns the player to idle with the current path set, ready to be prepared again. */
    public void resetVideo() {
        if (player != null) {
            player.reset();
            player.setDataSource(videoPath);
        }
    }

    /** Drops the path and the player. */
    public void clearVideo() {
        if (player != null) {
            player.release();
            player = null;
        }
        videoPath = null;
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** The stream URL last set (kept across stopPlayback). */
    public String getVideoPath() {
        return videoPath;
    }

    /** 0 fit parent, 1 fill parent, 2 wrap content, 3 match parent, 4 16:9, 5 4:3. */
    public void setmCurrentAspectRatio(int aspectRatio) {
        mCurrentAspectRatio = aspectRatio;
        requestLayout();
    }

    /**
     * Window position of the top-left corner of the area the video is scaled into. With no
     * video frame the whole view is that area.
     */
    public Point getScalePostion() {
        int[] location = new int[2];
        getLocationInWindow(location);
        return new Point(location[0], location[1]);
    }

    private enum Event { PREPARED, STARTED, STOPPED }

    private void post(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IVideoRender l = listener;
                if (l == null) {
                    return;
                }
                switch (event) {
                    case PREPARED:
                        l.onDone();
                        break;
                    case STARTED:
                        l.onRenderingStart();
                        break;
                    case STOPPED:
                        l.onShowCover();
                        break;
                }
            }
        });
    }
}
