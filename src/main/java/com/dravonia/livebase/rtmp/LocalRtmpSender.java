package com.dravonia.livebase.rtmp;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * Sends the stream to the LAN receiver through {@link GamePublisher} (the scan-to-project path;
 * the URL is "ip:port"). Uses the publisher's open connection when it goes to that address,
 * otherwise connects. A failed connect or write is not retried: the sender stops and posts a
 * {@link SocketError} on the default EventBus, which ends LocalActivity. Destroying the sender
 * closes the connection.
 */
public class LocalRtmpSender extends FlvSender {

    private final GamePublisher publisher = GamePublisher.getInstance();
    private volatile String pendingParams;

    @Override
    protected void openTarget(String url) throws IOException {
        if (url == null || url.length() == 0) {
            throw new IOException("no receiver address");
        }
        if (!url.equals(publisher.getAddress())) {
            if (!publisher.connect(url)) {
                throw new IOException("cannot connect to " + url);
            }
            // A new connection: the receiver gets the video size first.
            String params = publisher.getVideoParams();
            if (params != null) {
                publisher.setVideoParams(params);
            }
        }
    }

    @Override
    protected void writeTarget(byte[] data) throws IOException {
        String params = pendingParams;
        if (params != null) {
            pendingParams = null;
            publisher.setVideoParams(params);
        }
        publisher.sendFlv(data);
    }

    @Override
    protected void closeTarget() {
        // The connection belongs to GamePublisher and outlives a stop; destroy closes it.
    }

    @Override
    protected long onSendFailed(IOException e, int failures) {
        publisher.close();
        EventBus.getDefault().post(new SocketError(e.getMessage() != null ? e.getMessage() : e.toString()));
        return -1;
    }

    /** Sent by the sending thread before its next write (no network on the caller's thread). */
    @Override
    protected void onSizeInfo(String sizeJson) {
        pendingParams = sizeJson;
    }

    @Override
    protected void onDestroyed() {
        publisher.close();
    }
}
