/*
 * Stand-in for the microphone and AAC encoder behind the Live Assistant's RESAudioClient
 * (AudioRecord -> MediaCodec AAC-LC: a device, outside code; a stand-in, not the codec). It
 * records nothing: once started it reports one placeholder AAC frame (a fixed silent frame) every
 * 1024 samples' time, with the presentation time in microseconds since start(). Callbacks come
 * on the encoder's own thread.
 */
package livestub;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MicAudioEncoder {

    public interface Listener {
        /** One raw AAC frame (no ADTS header). */
        void onEncodedFrame(byte[] aac, long ptsUs);
    }

    private static final byte[] SILENT_FRAME = {0x21, 0x10, 0x04, 0x60, (byte) 0x8C, 0x1C};

    private final int sampleRate;
    private ScheduledExecutorService timer;

    public MicAudioEncoder(int sampleRate, int channelCount, int bitRate) {
        this.sampleRate = sampleRate > 0 ? sampleRate : 44100;
    }

    public synchronized boolean isRunning() {
        return timer != null;
    }

    public synchronized void start(final Listener listener) {
        if (timer != null) {
            return;
        }
        final long startNs = System.nanoTime();
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "MicAudioEncoder");
            t.setDaemon(true);
            return t;
        });
        long periodUs = 1024L * 1000000L / sampleRate;
        timer.scheduleAtFixedRate(() -> listener.onEncodedFrame(SILENT_FRAME.clone(),
                (System.nanoTime() - startNs) / 1000), 0, periodUs, TimeUnit.MICROSECONDS);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.shutdownNow();
            timer = null;
        }
    }

    public void release() {
        stop();
    }
}
