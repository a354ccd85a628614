package com.dravonia.livebase.rtmp;

import java.io.IOException;

import livestub.RtmpPublisher;

/**
 * Pushes the stream to an RTMP URL (the room server's push address, callback 364) through the RTMP
 * library. A failed connect or write is retried every 2 s, at most 5 times in a row; then the
 * sender stops (the room connection's own loss handling restarts the stream).
 */
public class RESRtmpSender extends FlvSender {
    private static final int MAX_RETRIES = 5;
    private static final long RETRY_DELAY_MS = 2000;

    private volatile RtmpPublisher publisher;

    @Override
    protected void openTarget(String url) throws IOException {
        if (url == null || !url.startsWith("rtmp://")) {
            throw new IOException("not an rtmp url: " + url);
        }
        RtmpPublisher p = new RtmpPublisher();
        p.open(url);
        publisher = p;
    }

    @Override
    protected void writeTarget(byte[] data) throws IOException {
        RtmpPublisher p = publisher;
        if (p == null) {
            throw new IOException("not connected");
        }
        p.write(data);
    }

    @Override
    protected void closeTarget() {
        RtmpPublisher p = publisher;
        publisher = null;
        if (p != null) {
            p.close();
        }
    }

    @Override
    protected long onSendFailed(IOException e, int failures) {
        if (e.getMessage() != null && e.getMessage().startsWith("not an rtmp url")) {
            return -1;
        }
        return failures > MAX_RETRIES ? -1 : RETRY_DELAY_MS;
    }
}
