package com.dravonia.livebase.rtmp;

import com.dravonia.livebase.tools.LogTools;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * The connection to the LAN receiver a QR code names ({HTTP_IP, HTTP_HOST (the port), DIRECTION};
 * SignPresenter joins ip and port to "ip:port"). One TCP connection per process.
 * <p>
 * Wire format, client to receiver only: frames of [4-byte big-endian length n][1 byte kind]
 * [n-1 bytes payload]. Kind {@link #KIND_VIDEO_PARAMS}: UTF-8 JSON {"width","height"} (sent by
 * setVideoParams, and again whenever the stream's size info is set); kind {@link #KIND_FLV}: a
 * piece of the FLV byte stream (header, then whole tags), in order.
 */
public class GamePublisher {
    public static final int KIND_VIDEO_PARAMS = 1;
    public static final int KIND_FLV = 2;
    private static final int CONNECT_TIMEOUT_MS = 3000;

    private static GamePublisher instance;

    private Socket socket;
    private OutputStream out;
    private String address;
    private String videoParams;

    private GamePublisher() {
    }

    public static synchronized GamePublisher getInstance() {
        if (instance == null) {
            instance = new GamePublisher();
        }
        return instance;
    }

    /**
     * Connects to "ip:port", replacing any earlier connection. Blocks up to 3 s, so call it off the
     * main thread. Returns false for a malformed address or when the receiver cannot be reached.
     */
    public boolean connect(String address) {
        close();
        if (address == null) {
            return false;
        }
        int colon = address.lastIndexOf(':');
        if (colon <= 0 || colon == address.length() - 1) {
            return false;
        }
        String host = address.substring(0, colon);
        int port;
        try {
            port = Integer.parseInt(address.substring(colon + 1).trim());
        } catch (NumberFormatException e) {
            return false;
        }
        if (port <= 0 || port > 65535) {
            return false;
        }
        Socket s = new Socket();
        try {
            s.setTcpNoDelay(true);
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            synchronized (this) {
                socket = s;
                out = new BufferedOutputStream(s.getOutputStream(), 64 * 1024);
                this.address = address;
            }
            LogTools.debug("GamePublisher connected to " + address);
            return true;
        } catch (IOException e) {
            LogTools.debug("GamePublisher connect " + address + " failed: " + e);
            try {
                s.close();
            } catch (IOException ignored) {
            }
            return false;
        }
    }

    /**
     * Tells the receiver the video size ({"width","height"}). Kept and sent again after a
     * reconnect; nothing is sent while not connected.
     */
    public void setVideoParams(String json) {
        videoParams = json;
        if (json == null || !isConnected()) {
            return;
        }
        try {
            sendFrame(KIND_VIDEO_PARAMS, json.getBytes(Charset.forName("UTF-8")));
        } catch (IOException e) {
            LogTools.debug("GamePublisher setVideoParams failed: " + e);
            close();
        }
    }

    public String getVideoParams() {
        return videoParams;
    }

    public synchronized boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    /** "ip:port" of the open connection, or null. */
    public synchronized String getAddress() {
        return isConnected() ? address : null;
    }

    /** Sends a piece of the FLV stream; throws when the connection is gone. */
    public void sendFlv(byte[] data) throws IOException {
        sendFrame(KIND_FLV, data);
    }

    private void sendFrame(int kind, byte[] payload) throws IOException {
        synchronized (this) {
            if (out == null) {
                throw new IOException("not connected");
            }
            int n = payload.length + 1;
            out.write(n >>> 24);
            out.write(n >>> 16);
            out.write(n >>> 8);
            out.write(n);
            out.write(kind);
            out.write(payload);
            out.flush();
        }
    }

    public void close() {
        Socket s;
        synchronized (this) {
            s = socket;
            socket = null;
            out = null;
            address = null;
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
