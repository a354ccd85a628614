package com.dravonia.livebase.rtmp;

import com.dravonia.livebase.model.RESCoreParameters;
import com.dravonia.livebase.tools.LogTools;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The sender's state machine, shared by {@link RESRtmpSender} and {@link LocalRtmpSender}.
 * <pre>
 * IDLE --prepare--> PREPARED --start(url)--> CONNECTING --opened--> RUNNING
 *                                             ^    |  write/open failed, retry allowed
 *                                             +----+
 * CONNECTING/RUNNING --stop--> STOPPED --start(url)--> CONNECTING
 * any --destroy--> DESTROYED (final)
 * </pre>
 * One worker thread per start: it opens the target, writes the FLV header, the onMetaData tag (size
 * from setSizeInfo, else from the core parameters) and the cached codec configurations, then the
 * queued tags in order. Codec configuration tags are kept aside, not queued, so every (re)connect
 * starts with them; after a reconnect the queue is cleared and video resumes at the next key frame.
 */
abstract class FlvSender implements IRtmpSender {
    static final int STATE_IDLE = 0;
    static final int STATE_PREPARED = 1;
    static final int STATE_CONNECTING = 2;
    static final int STATE_RUNNING = 3;
    static final int STATE_STOPPED = 4;
    static final int STATE_DESTROYED = 5;

    private static final int QUEUE_CAPACITY = 300;

    private final Object stateLock = new Object();
    private final FlvTagQueue queue = new FlvTagQueue(QUEUE_CAPACITY);
    private volatile int state = STATE_IDLE;
    private RESCoreParameters coreParameters;
    private String url;
    private Thread worker;
    private volatile int width;
    private volatile int height;
    private volatile boolean metaDirty;
    private volatile RESFlvData videoConfig;
    private volatile RESFlvData audioConfig;
    private long bytesSent;

    /** Opens the target; throws when it cannot be reached. */
    protected abstract void openTarget(String url) throws IOException;

    protected abstract void writeTarget(byte[] data) throws IOException;

    /** Closes the target; may be called from any thread and more than once. */
    protected abstract void closeTarget();

    /**
     * A write or open failed. Returns the delay in ms before the next attempt, or a negative value
     * to give up (the state then becomes STOPPED).
     */
    protected abstract long onSendFailed(IOException e, int failures);

    /** The size info changed while the sender exists. */
    protected void onSizeInfo(String sizeJson) {
    }

    protected void onDestroyed() {
    }

    @Override
    public void prepare(RESCoreParameters coreParameters) {
        synchronized (stateLock) {
            if (state == STATE_DESTROYED) {
                return;
            }
            this.coreParameters = coreParameters;
            if (state == STATE_IDLE) {
                state = STATE_PREPARED;
            }
        }
    }

    @Override
    public void start(String url) {
        synchronized (stateLock) {
            if (state == STATE_DESTROYED) {
                return;
            }
            if ((state == STATE_CONNECTING || state == STATE_RUNNING) && url != null && url.equals(this.url)) {
                return;
            }
        }
        joinWorker(detachWorker());
        synchronized (stateLock) {
            if (state == STATE_DESTROYED) {
                return;
            }
            this.url = url;
            queue.clearUntilKeyFrame();
            state = STATE_CONNECTING;
            metaDirty = true;
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    sendLoop(Thread.currentThread());
                }
            }, getClass().getSimpleName());
            worker = thread;
            thread.start();
        }
    }

    @Override
    public void setSizeInfo(String sizeJson) {
        if (sizeJson == null || sizeJson.length() == 0) {
            return;
        }
        try {
            JSONObject o = new JSONObject(sizeJson);
            width = o.getInt("width");
            height = o.getInt("height");
            metaDirty = true;
        } catch (JSONException e) {
            LogTools.debug("setSizeInfo: bad size " + sizeJson);
            return;
        }
        onSizeInfo(sizeJson);
    }

    @Override
    public void feed(RESFlvData flvData, int type) {
        if (flvData == null) {
            return;
        }
        if (flvData.sequenceHeader) {
            if (type == RESFlvData.FLV_RTMP_PACKET_TYPE_VIDEO) {
                videoConfig = flvData;
            } else if (type == RESFlvData.FLV_RTMP_PACKET_TYPE_AUDIO) {
                audioConfig = flvData;
            }
            // Also queued when already running, so a running receiver gets a changed config.
            if (state == STATE_RUNNING) {
                queue.put(flvData);
            }
            return;
        }
        int s = state;
        if (s == STATE_PREPARED || s == STATE_CONNECTING || s == STATE_RUNNING) {
            queue.put(flvData);
        }
    }

    @Override
    public void stop() {
        synchronized (stateLock) {
            if (state == STATE_DESTROYED) {
                return;
            }
        }
        joinWorker(detachWorker());
        synchronized (stateLock) {
            if (state == STATE_DESTROYED) {
                return;
            }
            queue.clear();
            if (state != STATE_IDLE) {
                state = STATE_STOPPED;
            }
        }
    }

    @Override
    public void destroy() {
        synchronized (stateLock) {
            if (state == STATE_DESTROYED) {
                return;
            }
        }
        joinWorker(detachWorker());
        synchronized (stateLock) {
            if (state == STATE_DESTROYED) {
                return;
            }
            queue.clear();
            videoConfig = null;
            audioConfig = null;
            state = STATE_DESTROYED;
        }
        onDestroyed();
    }

    int getState() {
        return state;
    }

    synchronized long getBytesSent() {
        return bytesSent;
    }

    int getDroppedCount() {
        return queue.getDropped();
    }

    /** Takes the worker out of service (it then ends by itself) and closes the target. */
    private Thread detachWorker() {
        Thread t;
        synchronized (stateLock) {
            t = worker;
            worker = null;
        }
        if (t != null) {
            t.interrupt();
            closeTarget();
        }
        return t;
    }

    private void joinWorker(Thread t) {
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private boolean isCurrent(Thread self) {
        return worker == self && !self.isInterrupted();
    }

    private void sendLoop(Thread self) {
        int failures = 0;
        while (isCurrent(self)) {
            try {
                openTarget(url);
                synchronized (stateLock) {
                    if (!isCurrent(self)) {
                        break;
                    }
                    state = STATE_RUNNING;
                }
                failures = 0;
                LogTools.debug(getClass().getSimpleName() + " connected to " + url);
                boolean hasAudio = coreParameters != null && coreParameters.hasAudio;
                write(FlvMuxer.header(hasAudio, true));
                metaDirty = true;
                writeMetaIfDirty(hasAudio);
                RESFlvData vc = videoConfig;
                if (vc != null) {
                    write(FlvMuxer.tag(vc));
                }
                RESFlvData ac = audioConfig;
                if (ac != null) {
                    write(FlvMuxer.tag(ac));
                }
                while (isCurrent(self)) {
                    writeMetaIfDirty(hasAudio);
                    RESFlvData data = queue.take(200);
                    if (data != null) {
                        write(FlvMuxer.tag(data));
                    }
                }
            } catch (InterruptedException e) {
                break;
            } catch (IOException e) {
                if (!isCurrent(self)) {
                    break;
                }
                closeTarget();
                failures++;
                long delay = onSendFailed(e, failures);
                LogTools.debug(getClass().getSimpleName() + " send failed (" + failures + "): " + e);
                if (delay < 0) {
                    synchronized (stateLock) {
                        if (worker == self) {
                            worker = null;
                            state = STATE_STOPPED;
                        }
                    }
                    queue.clear();
                    break;
                }
                synchronized (stateLock) {
                    if (worker == self) {
                        state = STATE_CONNECTING;
                    }
                }
                queue.clearUntilKeyFrame();
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException ie) {
                    break;
                }
            }
        }
    }

    private void writeMetaIfDirty(boolean hasAudio) throws IOException {
        if (!metaDirty) {
            return;
        }
        metaDirty = false;
        int w = width;
        int h = height;
        int fps = 0;
        int bitRate = 0;
        if (coreParameters != null) {
            if (w == 0) {
                w = coreParameters.videoWidth;
                h = coreParameters.videoHeight;
            }
            fps = coreParameters.videoFps;
            bitRate = coreParameters.videoBitRate;
        }
        byte[] body = FlvMuxer.metaData(w, h, fps, bitRate, hasAudio);
        write(FlvMuxer.tag(RESFlvData.FLV_RTMP_PACKET_TYPE_INFO, 0, body, body.length));
    }

    private void write(byte[] data) throws IOException {
        writeTarget(data);
        synchronized (this) {
            bytesSent += data.length;
        }
    }
}
