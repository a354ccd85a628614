package com.dravonia.livebase.rtmp;

/**
 * Posted on the default EventBus when the connection to the LAN receiver (GamePublisher) fails
 * while streaming; LocalActivity ends the session on it.
 */
public class SocketError {
    private final String errorMsg;

    public SocketError(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
