/*
 * Stand-in for the network core of the native room kernel (a stand-in, not the maker's kernel):
 * the one TCP connection to the room server that JBaseKernel, JValueAddedKernel and JMediaKernel
 * share, as the native library keeps it per process. Protocol, UTF-8, one JSON object per line:
 *   out  {"op": "login" | "owner" | "logout" | "req" | "chat" | "like" | "data" | "manage" |
 *         "hermit" | "insertMic" | "manageMic" | "applyMic", ...fields}
 *   in   {"p": "base" | "value" | "media" | "obase" | "av" | "answer", "cb": callback, "args": [..]}
 * An inbound line names a process singleton of com.brirovio.sina.libcommon.sroom and one of its
 * callback methods (RoomMsgCallback / UserLoginRoomCallback names). Received events are queued;
 * the kernel then asks the app's kernel thread to run JRoomKernel.solveTask() (SdkProcess posts
 * what=2 to RoomKernelThread), which delivers the queue there, as the native side does. Without
 * that thread (service not started, plain JVM) a private "room-kernel" thread delivers them.
 * Arguments: numbers go to byte/short/int/long/boolean parameters, strings to String, or as UTF-8
 * bytes to Object/byte[] parameters; a JSON object is a user (UserLiveInRoom: uid, nick, photo,
 * ubase, ulevel, abase, alevel, robot, state, power, login, sex, manage); a JSON array is an
 * Object[] (UserLiveInRoom[] for objects or empty, byte[][] for strings) or a long[].
 */
package norvitec.jroom;

import android.util.Log;

import com.brirovio.sina.libcommon.sroom.AnswerProcess;
import com.brirovio.sina.libcommon.sroom.BaseProcess;
import com.brirovio.sina.libcommon.sroom.Media;
import com.brirovio.sina.libcommon.sroom.MediaProcess;
import com.brirovio.sina.libcommon.sroom.OBaseProcess;
import com.brirovio.sina.libcommon.sroom.SdkProcess;
import com.brirovio.sina.libcommon.sroom.ValueAddedProcess;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import norvitec.info.UserLiveInRoom;

final class KernelLink {

    static final KernelLink INSTANCE = new KernelLink();
    private static final String TAG = "RoomKernel";
    private static final int CONNECT_TIMEOUT_MS = 5000;

    /** The user set by JRoomKernel.initUserInfo; sent with each login. */
    volatile JsonObject user = new JsonObject();
    /** Processes handed over by JRoomKernel.initRoomProcess (null until then). */
    volatile SdkProcess sdk;
    volatile Object base, media, value, answer;

    private final ExecutorService io = Executors.newSingleThreadExecutor(r -> daemon(r, "room-kernel-io"));
    private final ExecutorService fallback = Executors.newSingleThreadExecutor(r -> daemon(r, "room-kernel"));
    private final ConcurrentLinkedQueue<JsonObject> queue = new ConcurrentLinkedQueue<>();

    // touched on the io thread only
    private Socket socket;
    private OutputStream out;
    private String host;
    private int port;

    private KernelLink() {
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    /** Connects to ip:port unless already connected there, then sends the login line. */
    void login(final String ip, final int port, final JsonObject msg) {
        io.execute(() -> {
            if (!connect(ip, port)) {
                local("base", "onLoginFailed", 2, "连接房间服务器失败");
                return;
            }
            write(msg);
        });
    }

    /** Sends one line when connected; dropped (logged) otherwise. */
    void send(final JsonObject msg) {
        io.execute(() -> {
            if (socket == null) {
                Log.w(TAG, "not connected, dropped " + msg.get("op"));
                return;
            }
            write(msg);
        });
    }

    /** Sends the logout line and closes the connection (no onConnetAborted). */
    void logout(final JsonObject msg) {
        io.execute(() -> {
            if (socket != null) {
                write(msg);
                closeSocket();
            }
        });
    }

    private boolean connect(String ip, int port) {
        if (socket != null && !socket.isClosed() && ip.equals(host) && port == this.port) {
            return true;
        }
        closeSocket();
        try {
            final Socket s = new Socket(Proxy.NO_PROXY);
            s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
            s.setTcpNoDelay(true);
            socket = s;
            out = s.getOutputStream();
            host = ip;
            this.port = port;
            daemon(() -> readLoop(s), "room-kernel-net").start();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "connect " + ip + ":" + port + " failed: " + e);
            return false;
        }
    }

    private void write(JsonObject msg) {
        try {
            out.write((msg.toString() + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            Log.w(TAG, "send failed: " + e);
            closeSocket();
            local("base", "onConnetAborted");
        }
    }

    private void closeSocket() {
        Socket s = socket;
        socket = null;
        out = null;
        host = null;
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
                try {
                    queue.add(JsonParser.parseString(line).getAsJsonObject());
                    wake();
                } catch (RuntimeException e) {
                    Log.w(TAG, "bad line from room server: " + line);
                }
            }
        } catch (IOException e) {
            // closed
        }
        io.execute(() -> {
            if (socket == s) { // not closed by logout: the server went away
                closeSocket();
                local("base", "onConnetAborted");
            }
        });
    }

    /** Queues an event made on this side (connection failures). */
    private void local(String process, String callback, Object... args) {
        JsonObject ev = new JsonObject();
        ev.addProperty("p", process);
        ev.addProperty("cb", callback);
        JsonArray a = new JsonArray();
        for (Object o : args) {
            if (o instanceof Number) {
                a.add((Number) o);
            } else {
                a.add(String.valueOf(o));
            }
        }
        ev.add("args", a);
        queue.add(ev);
        wake();
    }

    /** Asks the kernel thread to call solveTask (what=2), or delivers on the private thread. */
    private void wake() {
        SdkProcess p = sdk;
        if (p == null || !p.postSolveTask()) {
            fallback.execute(this::drain);
        }
    }

    /** Delivers every queued event on the calling thread (JRoomKernel.solveTask). */
    synchronized void drain() {
        JsonObject ev;
        while ((ev = queue.poll()) != null) {
            try {
                deliver(ev);
            } catch (Throwable t) {
                Log.w(TAG, "event " + ev.get("cb") + " failed: " + t);
            }
        }
    }

    private Object target(String p) {
        switch (p == null ? "base" : p) {
            case "value":
                return value != null ? value : ValueAddedProcess.getInstance();
            case "media":
                return media != null ? media : MediaProcess.getInstance();
            case "obase":
                return OBaseProcess.getInstance();
            case "av":
                return Media.getInstance();
            case "answer":
                return answer != null ? answer : AnswerProcess.getInstance();
            default:
                return base != null ? base : BaseProcess.getInstance();
        }
    }

    private void deliver(JsonObject ev) throws Exception {
        Object target = target(ev.has("p") ? ev.get("p").getAsString() : null);
        String name = ev.get("cb").getAsString();
        JsonArray args = ev.has("args") ? ev.getAsJsonArray("args") : new JsonArray();
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.size()) {
                Class<?>[] types = m.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = convert(args.get(i), types[i]);
                }
                m.invoke(target, values);
                return;
            }
        }
        Log.w(TAG, "no callback " + name + "/" + args.size() + " on " + target.getClass().getSimpleName());
    }

    private static Object convert(JsonElement e, Class<?> type) {
        if (e == null || e.isJsonNull()) {
            return type.isPrimitive() ? convert(new com.google.gson.JsonPrimitive(0), type) : null;
        }
        if (type == long.class) return e.getAsLong();
        if (type == int.class) return e.getAsInt();
        if (type == short.class) return e.getAsShort();
        if (type == byte.class) return (byte) e.getAsInt();
        if (type == boolean.class) return e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : e.getAsInt() != 0;
        if (type == double.class) return e.getAsDouble();
        if (type == float.class) return e.getAsFloat();
        if (type == String.class) return e.getAsString();
        if (type == long[].class) {
            JsonArray a = e.getAsJsonArray();
            long[] r = new long[a.size()];
            for (int i = 0; i < r.length; i++) {
                r[i] = a.get(i).getAsLong();
            }
            return r;
        }
        if (e.isJsonObject()) {
            return user(e.getAsJsonObject());
        }
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            boolean bytes = a.size() > 0 && a.get(0).isJsonPrimitive();
            Object[] r = bytes ? new byte[a.size()][] : new UserLiveInRoom[a.size()];
            for (int i = 0; i < r.length; i++) {
                r[i] = bytes ? a.get(i).getAsString().getBytes(StandardCharsets.UTF_8) : user(a.get(i).getAsJsonObject());
            }
            return r;
        }
        // a string for an Object or byte[] parameter: UTF-8 bytes, as the native side hands them
        return e.getAsString().getBytes(StandardCharsets.UTF_8);
    }

    private static UserLiveInRoom user(JsonObject o) {
        UserLiveInRoom u = new UserLiveInRoom(num(o, "uid"), str(o, "nick"), (short) num(o, "photo"),
                (int) num(o, "ubase"), (int) num(o, "ulevel"), (int) num(o, "abase"), (int) num(o, "alevel"),
                num(o, "robot") != 0, (int) num(o, "state"), (int) num(o, "power"), (int) num(o, "login"),
                (short) num(o, "sex"));
        u.setMiManageLevel((int) num(o, "manage"));
        return u;
    }

    private static long num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        return e.getAsJsonPrimitive().isBoolean() ? (e.getAsBoolean() ? 1 : 0) : e.getAsLong();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** {"op": op} plus the given key/value pairs. */
    static JsonObject op(String op, Object... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("op", op);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else {
                o.addProperty(k, v == null ? "" : String.valueOf(v));
            }
        }
        return o;
    }
}
