/*
 * Stand-in for the RTMP library the Live Assistant's RESRtmpSender pushes through (outside code,
 * a native RTMP client; a stand-in, not the library). Like the KSY streamer stand-in next to it:
 * open() makes a TCP connection to the host:port of the rtmp:// URL (port 1935 when none is
 * given; no proxy) and writes the RTMP handshake header C0+C1 (0x03, then 1536 bytes: 4-byte
 * time, 4 zero bytes, 1528 random bytes). If the server answers S0+S1+S2 within 5 s, C2 (the echo
 * of S1) is sent; a server that stays silent is accepted as a plain ingest. The FLV bytes handed
 * to write() are counted, not put on the wire (no RTMP chunk stream here). close() drops the
 * connection. A refused connection or unknown host throws from open().
 */
package livestub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Random;

public class RtmpPublisher {
    private static final int HANDSHAKE_SIZE = 1536;
    private static final int HANDSHAKE_TIMEOUT_MS = 5000;
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private volatile Socket socket;
    private long bytesWritten;
    private long writes;

    public void open(String url) throws IOException {
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            throw new IOException("bad url " + url);
        }
        if (!"rtmp".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null) {
            throw new IOException("bad url " + url);
        }
        int port = uri.getPort() > 0 ? uri.getPort() : 1935;
        Socket s = new Socket(Proxy.NO_PROXY);
        try {
            s.connect(new InetSocketAddress(uri.getHost(), port), CONNECT_TIMEOUT_MS);
            OutputStream out = s.getOutputStream();
            byte[] c1 = new byte[HANDSHAKE_SIZE];
            new Random().nextBytes(c1);
            int time = (int) (System.currentTimeMillis() / 1000);
            c1[0] = (byte) (time >> 24);
            c1[1] = (byte) (time >> 16);
            c1[2] = (byte) (time >> 8);
            c1[3] = (byte) time;
            c1[4] = c1[5] = c1[6] = c1[7] = 0;
            out.write(3);
            out.write(c1);
            out.flush();
            finishHandshake(s, out);
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        socket = s;
    }

    private void finishHandshake(Socket s, OutputStream out) throws IOException {
        try {
            s.setSoTimeout(HANDSHAKE_TIMEOUT_MS);
            InputStream in = s.getInputStream();
            int s0 = in.read();
            if (s0 < 0) {
                throw new IOException("connection closed during handshake");
            }
            DataInputStream din = new DataInputStream(in);
            byte[] s1 = new byte[HANDSHAKE_SIZE];
            byte[] s2 = new byte[HANDSHAKE_SIZE];
            din.readFully(s1);
            din.readFully(s2);
            out.write(s1);
            out.flush();
        } catch (SocketTimeoutException e) {
            // A plain ingest that does not answer the handshake; the open connection is the push.
        } finally {
            s.setSoTimeout(0);
        }
    }

    public void write(byte[] flv) throws IOException {
        Socket s = socket;
        if (s == null || s.isClosed()) {
            throw new IOException("closed");
        }
        synchronized (this) {
            bytesWritten += flv.length;
            writes++;
        }
    }

    public synchronized long getBytesWritten() {
        return bytesWritten;
    }

    public synchronized long getWrites() {
        return writes;
    }

    public void close() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
