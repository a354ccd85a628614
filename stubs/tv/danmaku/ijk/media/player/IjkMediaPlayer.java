/*
 * Stand-in for ijkplayer's player (tv.danmaku.ijk.media.player.IjkMediaPlayer).
 * The native decoder is not served by any registry; this plain stand-in decodes and renders
 * nothing. It keeps the data source and a play state (idle, prepared, started, paused, stopped,
 * released) so that widget.media.IjkVideoView can report prepared/started/stopped; the native
 * library load and profiling statics only log.
 */
package tv.danmaku.ijk.media.player;

import android.util.Log;

public class IjkMediaPlayer implements IMediaPlayer {

    private static final String TAG = "IjkMediaPlayer";

    static final int STATE_IDLE = 0;
    static final int STATE_PREPARED = 1;
    static final int STATE_STARTED = 2;
    static final int STATE_PAUSED = 3;
    static final int STATE_STOPPED = 4;
    static final int STATE_RELEASED = 5;

    private static boolean librariesLoaded;

    private String dataSource;
    private int state = STATE_IDLE;

    /** Loads the native libraries once per process; the loader may be null (default loader). */
    public static void loadLibrariesOnce(Object libLoader) {
        synchronized (IjkMediaPlayer.class) {
            if (!librariesLoaded) {
                librariesLoaded = true;
                Log.d(TAG, "native libraries: none in the stand-in");
            }
        }
    }

    public static void native_profileBegin(String libName) {
        Log.d(TAG, "profile begin " + libName);
    }

    public static void native_profileEnd() {
        Log.d(TAG, "profile end");
    }

    public void setDataSource(String path) {
        if (state == STATE_RELEASED) {
            throw new IllegalStateException("released");
        }
        dataSource = path;
    }

    /** Succeeds when a data source is set; there is no stream to open. */
    public boolean prepare() {
        if (state == STATE_RELEASED || dataSource == null || dataSource.isEmpty()) {
            return false;
        }
        if (state == STATE_IDLE || state == STATE_STOPPED) {
            state = STATE_PREPARED;
        }
        return true;
    }

    public boolean isPrepared() {
        return state == STATE_PREPARED || state == STATE_STARTED || state == STATE_PAUSED;
    }

    public void start() {
        if (isPrepared()) {
            state = STATE_STARTED;
        }
    }

    public void pause() {
        if (state == STATE_STARTED) {
            state = STATE_PAUSED;
        }
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_STARTED;
    }

    @Override
    public void stop() {
        if (state != STATE_RELEASED) {
            state = STATE_STOPPED;
        }
    }

    public void reset() {
        if (state != STATE_RELEASED) {
            state = STATE_IDLE;
            dataSource = null;
        }
    }

    @Override
    public void release() {
        state = STATE_RELEASED;
        dataSource = null;
    }
}
