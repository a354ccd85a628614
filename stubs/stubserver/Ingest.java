/*
 * Stand-in for the platform's stream ingest (a stand-in, not the product's media server): a TCP
 * listener on 127.0.0.1 (port below 32768) that counts pushes. A push is a connection whose first
 * byte is 0x03 (RTMP C0); C1 (1536 bytes) is read and S0+S1+S2 answered, then everything is read
 * and dropped until the pusher closes. The handshake carries no stream name, so a push counts for
 * the first room with a live anchor session (expect/forget, called by RoomServer) that has no open
 * push, else the first such room, else room 0. Other connections are closed.
 */
package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public final class Ingest {

    private static final int HANDSHAKE = 1536;

    private final ServerSocket serverSocket;
    private final Set<Integer> expected = new LinkedHashSet<>();
    private final Map<Integer, Integer> pushes = new HashMap<>();
    private final Map<Integer, Integer> active = new HashMap<>();
    private volatile boolean running = true;

    private Ingest(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    /** Listens on the state's ingest port (or the next free one below 32768) and records it there. */
    static Ingest start(StubState state) throws IOException {
        String hp = state.net().ingest;
        int preferred = 18091;
        try {
            preferred = Integer.parseInt(hp.substring(hp.lastIndexOf(':') + 1));
        } catch (RuntimeException ignored) {
        }
        final Ingest ingest = new Ingest(bindLow(preferred));
        state.setIngest("127.0.0.1:" + ingest.port());
        acceptAll(ingest.serverSocket, () -> ingest.running, ingest::serve, "ingest");
        return ingest;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    /** Pushes ever counted for the room. */
    public synchronized int pushes(int roomId) {
        Integer n = pushes.get(roomId);
        return n == null ? 0 : n;
    }

    /** Pushes of the room whose connection is still open. */
    public synchronized int activePushes(int roomId) {
        Integer n = active.get(roomId);
        return n == null ? 0 : n;
    }

    synchronized void expect(int roomId) {
        expected.add(roomId);
    }

    synchronized void forget(int roomId) {
        expected.remove(roomId);
    }

    private synchronized int claim() {
        int room = 0;
        for (int r : expected) {
            if (room == 0) {
                room = r;
            }
            if (activePushes(r) == 0) {
                room = r;
                break;
            }
        }
        pushes.put(room, pushes(room) + 1);
        active.put(room, activePushes(room) + 1);
        return room;
    }

    private synchronized void closed(int room) {
        active.put(room, Math.max(0, activePushes(room) - 1));
    }

    private void serve(Socket s) {
        int room = -1;
        try {
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            if (in.read() != 3) {
                return;
            }
            byte[] c1 = new byte[HANDSHAKE];
            new DataInputStream(in).readFully(c1);
            room = claim();
            StubServer.log("ingest: push for room " + room);
            byte[] s1 = new byte[HANDSHAKE];
            new Random().nextBytes(s1);
            int now = (int) (System.currentTimeMillis() / 1000);
            s1[0] = (byte) (now >>> 24);
            s1[1] = (byte) (now >>> 16);
            s1[2] = (byte) (now >>> 8);
            s1[3] = (byte) now;
            s1[4] = s1[5] = s1[6] = s1[7] = 0;
            OutputStream out = s.getOutputStream();
            out.write(3);
            out.write(s1);
            out.write(c1);
            out.flush();
            s.setSoTimeout(0);
            byte[] buf = new byte[8192];
            while (in.read(buf) >= 0) {
                // media (or C2) is dropped
            }
        } catch (IOException e) {
            // pusher gone
        } finally {
            if (room >= 0) {
                closed(room);
            }
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** A loopback server socket on the preferred port or the next free one below 32768. */
    static ServerSocket bindLow(int preferred) throws IOException {
        int start = preferred > 1024 && preferred < 32768 ? preferred : 18090;
        IOException last = null;
        for (int i = 0; i < 32768 - 1025; i++) {
            int p = 1025 + (start - 1025 + i) % (32768 - 1025);
            try {
                return new ServerSocket(p, 50, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                last = e;
            }
        }
        throw last != null ? last : new IOException("no free port below 32768");
    }

    /** Serves each connection to the socket on a daemon thread of its own while running holds (threads stub-NAME-accept, -conn). */
    static void acceptAll(ServerSocket serverSocket, BooleanSupplier running, Consumer<Socket> serve, String name) {
        daemon(() -> {
            while (running.getAsBoolean()) {
                try {
                    final Socket s = serverSocket.accept();
                    daemon(() -> serve.accept(s), "stub-" + name + "-conn");
                } catch (IOException e) {
                    if (running.getAsBoolean()) {
                        StubServer.log(name + " accept: " + e);
                    }
                }
            }
        }, "stub-" + name + "-accept");
    }

    static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }
}
