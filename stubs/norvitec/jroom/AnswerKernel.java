/*
 * Stand-in for the native quiz connection norvitec.jroom.AnswerKernel (a stand-in, not the
 * maker's JNI library): one TCP connection to the quiz server (the stand-in is
 * stubserver.QuizServer) at the address get_trivia_proxy_ip_port.fcgi hands out. Protocol, UTF-8,
 * one JSON object per line both ways: {"type": pack type (0x1900 + n), "body": the pack's JSON}.
 * As the native side does, it reports on its own threads to the AnswerProcess the room kernel was
 * given (JRoomKernel.initRoomProcess), else to AnswerProcess.getInstance():
 * onConnectState(1) once connected, -1 when the connection fails, 0 when the server closes it (not
 * after disconnect()); each inbound pack as onAnwserProxyData(type, UTF-8 bytes of its body).
 */
package norvitec.jroom;

import android.util.Log;

import com.brirovio.sina.libcommon.sroom.AnswerProcess;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnswerKernel {

    private static final String TAG = "AnswerKernel";
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final ExecutorService io = Executors.newSingleThreadExecutor(r -> daemon(r, "answer-kernel-io"));

    // touched on the io thread only
    private Socket socket;
    private OutputStream out;

    public AnswerKernel() {
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static AnswerProcess process() {
        Object p = KernelLink.INSTANCE.answer;
        return p instanceof AnswerProcess ? (AnswerProcess) p : AnswerProcess.getInstance();
    }

    /** Connects (dropping any earlier connection) and reports the outcome with onConnectState. */
    public void connect(final String host, final int port) {
        io.execute(() -> {
            close();
            try {
                final Socket s = new Socket(Proxy.NO_PROXY);
                s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                s.setTcpNoDelay(true);
                socket = s;
                out = s.getOutputStream();
                daemon(() -> readLoop(s), "answer-kernel-net").start();
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "connect " + host + ":" + port + " failed: " + e);
                process().onConnectState(-1);
                return;
            }
            process().onConnectState(1);
        });
    }

    /** Closes the connection; no onConnectState follows. */
    public void disconnect() {
        io.execute(this::close);
    }

    /** Sends one pack when connected; dropped (logged) otherwise. */
    public void sendCommonReq(final int cmd, final String json) {
        io.execute(() -> {
            if (socket == null) {
                Log.w(TAG, "not connected, dropped " + cmd);
                return;
            }
            JsonElement body;
            try {
                body = JsonParser.parseString(json);
            } catch (RuntimeException e) {
                body = new JsonPrimitive(String.valueOf(json));
            }
            JsonObject line = new JsonObject();
            line.addProperty("type", cmd);
            line.add("body", body);
            try {
                out.write((line.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                Log.w(TAG, "send failed: " + e);
                close();
                process().onConnectState(0);
            }
        });
    }

    private void close() {
        Socket s = socket;
        socket = null;
        out = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void readLoop(final Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                JsonObject pack;
                try {
                    pack = JsonParser.parseString(line).getAsJsonObject();
                } catch (RuntimeException e) {
                    Log.w(TAG, "bad line from quiz server: " + line);
                    continue;
                }
                JsonElement body = pack.get("body");
                String text = body == null || body.isJsonNull() ? "{}"
                        : body.isJsonPrimitive() ? body.getAsString() : body.toString();
                try {
                    process().onAnwserProxyData(pack.get("type").getAsInt(), text.getBytes(StandardCharsets.UTF_8));
                } catch (Throwable t) {
                    Log.w(TAG, "pack " + pack.get("type") + " failed: " + t);
                }
            }
        } catch (IOException e) {
            // closed
        }
        io.execute(() -> {
            if (socket == s) { // not closed by disconnect: the server went away
                close();
                process().onConnectState(0);
            }
        });
    }
}
