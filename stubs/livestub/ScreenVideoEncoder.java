/*
 * Stand-in for the screen capture and H.264 encoder behind the Live Assistant's RESVideoClient
 * (MediaProjection -> VirtualDisplay -> MediaCodec AVC encoder: a device, outside code; a
 * stand-in, not the codec). It captures nothing. While a projection is attached and the encoder
 * is started, it reports a fixed placeholder SPS/PPS once, then one frame every 1000/fps ms (a
 * key frame, NAL type 5, at the start, every gop seconds and on requestKeyFrame; otherwise NAL
 * type 1), each a 4-byte placeholder NAL unit, with the presentation time in microseconds since
 * start(). Without a projection it reports nothing. Callbacks come on the encoder's own thread.
 */
package livestub;

import android.media.projection.MediaProjection;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScreenVideoEncoder {

    public interface Listener {
        /** sps and pps without start codes. */
        void onOutputFormat(byte[] sps, byte[] pps);

        /** One NAL unit without start code. */
        void onEncodedFrame(byte[] nalu, long ptsUs, boolean keyFrame);
    }

    private static final byte[] SPS = {0x67, 0x42, (byte) 0xC0, 0x1F, (byte) 0x8C, 0x68, 0x05, 0x00};
    private static final byte[] PPS = {0x68, (byte) 0xCE, 0x3C, (byte) 0x80};

    private final int fps;
    private final int gopSeconds;
    private MediaProjection projection;
    private int width;
    private int height;
    private ScheduledExecutorService timer;
    private volatile boolean keyFrameRequested;
    private long startNs;
    private long frameIndex;

    public ScreenVideoEncoder(int width, int height, int fps, int bitRate, int gopSeconds) {
        this.width = width;
        this.height = height;
        this.fps = fps > 0 ? fps : 30;
        this.gopSeconds = gopSeconds > 0 ? gopSeconds : 1;
    }

    public synchronized void attach(MediaProjection projection, int width, int height, int densityDpi) {
        this.projection = projection;
        this.width = width;
        this.height = height;
    }

    public synchronized void detach() {
        projection = null;
    }

    public synchronized boolean isAttached() {
        return projection != null;
    }

    public synchronized void start(final Listener listener) {
        stop();
        startNs = System.nanoTime();
        frameIndex = 0;
        keyFrameRequested = true;
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "ScreenVideoEncoder");
            t.setDaemon(true);
            return t;
        });
        final boolean[] formatSent = {false};
        timer.scheduleAtFixedRate(() -> {
            if (!isAttached()) {
                return;
            }
            if (!formatSent[0]) {
                formatSent[0] = true;
                listener.onOutputFormat(SPS.clone(), PPS.clone());
            }
            long n;
            synchronized (ScreenVideoEncoder.this) {
                n = frameIndex++;
            }
            boolean key = keyFrameRequested || n % ((long) fps * gopSeconds) == 0;
            keyFrameRequested = false;
            byte[] nalu = key ? new byte[]{0x65, (byte) 0x88, (byte) 0x84, 0x00}
                    : new byte[]{0x41, (byte) 0x9A, 0x02, 0x00};
            listener.onEncodedFrame(nalu, (System.nanoTime() - startNs) / 1000, key);
        }, 0, 1000000L / fps, TimeUnit.MICROSECONDS);
    }

    public void requestKeyFrame() {
        keyFrameRequested = true;
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.shutdownNow();
            timer = null;
        }
    }

    public synchronized void release() {
        stop();
        projection = null;
    }
}
