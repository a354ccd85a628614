/*
 * Stand-in for the KSY live streamer (com.ksyun.media.streamer.kit.KSYStreamer).
 * The KSY SDK is not served by any registry. Camera, microphone and encoders are devices, so this
 * plain stand-in only keeps their settings and reports preview start through the info listener.
 * The push itself is real enough to be seen by an ingest: startStream() opens a TCP connection
 * to the host:port of the rtmp:// URL (port 1935 when none is given) and writes the RTMP
 * handshake header C0+C1 (1 byte 0x03, then 1536 bytes: 4-byte time, 4 zero bytes, 1528 random
 * bytes). If the server answers S0+S1+S2 within 5 s, C2 (the echo of S1) is sent. No media
 * follows; the connection stays open until stopStream()/release().
 * Success is reported as KSY_STREAMER_OPEN_STREAM_SUCCESS through the OnInfoListener; a bad URL,
 * an unknown host or a refused connection through the OnErrorListener. Listeners are called on
 * the main thread.
 */
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Random;

public class KSYStreamer {

    private static final String TAG = "KSYStreamer";
    private static final int DEFAULT_RTMP_PORT = 1935;
    private static final int HANDSHAKE_SIZE = 1536;
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int HANDSHAKE_TIMEOUT_MS = 5000;

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ImgTexFilterMgt imgTexFilterMgt = new ImgTexFilterMgt();
    private final GLRender glRender = new GLRender();

    private volatile OnInfoListener onInfoListener;
    private volatile OnErrorListener onErrorListener;

    // Settings the app makes; the stand-in encodes nothing, so they are only kept.
    private GLSurfaceView displayPreview;
    private int previewWidth, previewHeight, targetWidth, targetHeight;
    private float previewFps, targetFps;
    private int videoInitKBitrate, videoMaxKBitrate, videoMinKBitrate;
    private int audioSampleRate, audioKBitrate;
    private int encodeMethod, rotateDegrees, cameraFacing;
    private boolean frontCameraMirror, torchOn, muteAudio, useDummyAudioCapture;

    private boolean previewing;
    private String url;
    private Socket socket;
    private int session;

    public KSYStreamer(Context context) {
    }

    public void setDisplayPreview(GLSurfaceView view) {
        this.displayPreview = view;
    }

    public void setPreviewResolution(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setTargetResolution(int width, int height) {
        targetWidth = width;
        targetHeight = height;
    }

    public void setPreviewFps(float fps) {
        previewFps = fps;
    }

    public void setTargetFps(float fps) {
        targetFps = fps;
    }

    public void setVideoKBitrate(int initKBitrate, int maxKBitrate, int minKBitrate) {
        videoInitKBitrate = initKBitrate;
        videoMaxKBitrate = maxKBitrate;
        videoMinKBitrate = minKBitrate;
    }

    public void setAudioSampleRate(int sampleRate) {
        audioSampleRate = sampleRate;
    }

    public void setAudioKBitrate(int kBitrate) {
        audioKBitrate = kBitrate;
    }

    public void setFrontCameraMirror(boolean mirror) {
        frontCameraMirror = mirror;
    }

    public void setEncodeMethod(int method) {
        encodeMethod = method;
    }

    public void setRotateDegrees(int degrees) {
        rotateDegrees = degrees;
    }

    /** 1 front, 0 back. */
    public void setCameraFacing(int facing) {
        cameraFacing = facing;
    }

    public void switchCamera() {
        cameraFacing = cameraFacing == 1 ? 0 : 1;
    }

    public boolean toggleTorch(boolean open) {
        torchOn = open;
        return true;
    }

    public void setMuteAudio(boolean mute) {
        muteAudio = mute;
    }

    public void setUseDummyAudioCapture(boolean dummy) {
        useDummyAudioCapture = dummy;
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return imgTexFilterMgt;
    }

    public GLRender getGLRender() {
        return glRender;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** There is no camera: the preview "opens" at once and reports CAMERA_INIT_DONE. */
    public void startCameraPreview() {
        if (!previewing) {
            previewing = true;
            postInfo(StreamerConstants.KSY_STREAMER_CAMERA_INIT_DONE, 0, 0);
        }
    }

    public void stopCameraPreview() {
        previewing = false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Starts the push to the URL set by setUrl, on a worker thread. Returns false when a push is
     * already running.
     */
    public synchronized boolean startStream() {
        if (socket != null) {
            return false;
        }
        final Socket s = new Socket(Proxy.NO_PROXY);
        socket = s;
        final int mySession = ++session;
        final String target = url;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                push(s, mySession, target);
            }
        }, "KSYStreamer-push");
        t.setDaemon(true);
        t.start();
        return true;
    }

    /** Closes the push connection. Returns false when no push was running. */
    public synchronized boolean stopStream() {
        if (socket == null) {
            return false;
        }
        closeQuietly(socket);
        socket = null;
        session++;
        return true;
    }

    public void release() {
        stopStream();
        previewing = false;
        displayPreview = null;
        onInfoListener = null;
        onErrorListener = null;
    }

    private void push(Socket s, int mySession, String target) {
        String host;
        int port;
        try {
            URI uri = new URI(target);
            if (!"rtmp".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null) {
                throw new IllegalArgumentException("not an rtmp:// URL");
            }
            host = uri.getHost();
            port = uri.getPort() > 0 ? uri.getPort() : DEFAULT_RTMP_PORT;
        } catch (Exception e) {
            Log.w(TAG, "bad push URL " + target + ": " + e);
            fail(s, mySession, StreamerConstants.KSY_STREAMER_ERROR_PUBLISH_FAILED);
            return;
        }
        InetSocketAddress address = new InetSocketAddress(host, port);
        if (address.isUnresolved()) {
            Log.w(TAG, "unknown host " + host);
            fail(s, mySession, StreamerConstants.KSY_STREAMER_ERROR_DNS_PARSE_FAILED);
            return;
        }
        try {
            s.connect(address, CONNECT_TIMEOUT_MS);
            OutputStream out = s.getOutputStream();
            byte[] c1 = new byte[HANDSHAKE_SIZE];
            new Random().nextBytes(c1);
            int time = (int) (System.currentTimeMillis() / 1000);
            c1[0] = (byte) (time >>> 24);
            c1[1] = (byte) (time >>> 16);
            c1[2] = (byte) (time >>> 8);
            c1[3] = (byte) time;
            c1[4] = c1[5] = c1[6] = c1[7] = 0;
            out.write(3);
            out.write(c1);
            out.flush();
        } catch (UnknownHostException e) {
            fail(s, mySession, StreamerConstants.KSY_STREAMER_ERROR_DNS_PARSE_FAILED);
            return;
        } catch (IOException e) {
            Log.w(TAG, "push to " + host + ":" + port + " failed: " + e);
            fail(s, mySession, StreamerConstants.KSY_STREAMER_ERROR_CONNECT_FAILED);
            return;
        }
        if (!isCurrent(mySession)) {
            closeQuietly(s);
            return;
        }
        Log.d(TAG, "push opened to " + host + ":" + port);
        postInfo(StreamerConstants.KSY_STREAMER_OPEN_STREAM_SUCCESS, 0, 0);
        finishHandshake(s);
    }

    /** Reads S0+S1+S2 when the server sends them and answers with C2; silence is fine too. */
    private void finishHandshake(Socket s) {
        try {
            s.setSoTimeout(HANDSHAKE_TIMEOUT_MS);
            InputStream in = s.getInputStream();
            int s0 = in.read();
            if (s0 < 0) {
                return;
            }
            byte[] s1 = new byte[HANDSHAKE_SIZE];
            byte[] s2 = new byte[HANDSHAKE_SIZE];
            DataInputStream din = new DataInputStream(in);
            din.readFully(s1);
            din.readFully(s2);
            OutputStream out = s.getOutputStream();
            out.write(s1);
            out.flush();
            s.setSoTimeout(0);
        } catch (SocketTimeoutException e) {
            // The ingest does not speak the handshake; the open connection is the push.
        } catch (IOException e) {
            // Closed by stopStream() or by the server.
        }
    }

    private synchronized boolean isCurrent(int mySession) {
        return mySession == session;
    }

    private void fail(Socket s, int mySession, int what) {
        closeQuietly(s);
        synchronized (this) {
            if (mySession != session) {
                return;
            }
            socket = null;
        }
        postError(what, 0, 0);
    }

    private void postInfo(final int what, final int msg1, final int msg2) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnInfoListener l = onInfoListener;
                if (l != null) {
                    l.onInfo(what, msg1, msg2);
                }
            }
        });
    }

    private void postError(final int what, final int msg1, final int msg2) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnErrorListener l = onErrorListener;
                if (l != null) {
                    l.onError(what, msg1, msg2);
                }
            }
        });
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
