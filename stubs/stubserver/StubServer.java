/*
 * Stand-in for the platform's servers (a stand-in, not the product's server). This class is the
 * HTTP side: a forward proxy on a local port that serves the platform's HTTP API itself. The app
 * keeps its URLs as written and reaches this server through the JVM's standard proxy properties
 * (see pointJvmAt); plain HTTP arrives in absolute form, HTTPS as CONNECT host:443, which is
 * answered with a TLS server socket over the certificate the build makes with keytool
 * (target/stub-server.jks). State lives in StubState, seeded from stubs/stubserver/seed.json;
 * the endpoint handlers are in AccountApi, ListApi, UserApi, ProfileApi, PayApi, RoomApi,
 * PictureApi and PageApi and are looked up in a plain route map (route(key, handler) adds more).
 * It also starts the room server (RoomServer), the quiz server (QuizServer) and the stream ingest
 * (Ingest).
 *
 * Standalone: java -cp <main class path>:<classes> stubserver.StubServer [port]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class StubServer {

    /** Default port of the standalone server. */
    public static final int DEFAULT_PORT = 18080;
    static final Gson GSON = new Gson();

    /** One endpoint: computes the answer from the request and the state. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private final ServerSocket serverSocket;
    private final StubState state;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Set<Socket> connections = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
    private volatile boolean running = true;
    private SSLSocketFactory tlsFactory;
    private Ingest ingest;
    private RoomServer roomServer;
    private QuizServer quizServer;

    private StubServer(int port, StubState state) throws IOException {
        this.state = state;
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        AccountApi.register(this);
        ListApi.register(this);
        UserApi.register(this);
        PayApi.register(this);
        RoomApi.register(this);
        ProfileApi.register(this);
        PictureApi.register(this);
        PageApi.register(this);
    }

    /** Starts a server on the port (0 = any free port) with state from the seed file. */
    public static StubServer start(int port) {
        try {
            final StubServer server = new StubServer(port, StubState.load());
            // the room server and the stream ingest (ports below 32768), their addresses put in the state
            server.ingest = Ingest.start(server.state);
            server.roomServer = RoomServer.start(server.state, server.ingest);
            server.quizServer = QuizServer.start(server);
            Thread accept = new Thread(new Runnable() {
                @Override
                public void run() {
                    server.acceptLoop();
                }
            }, "stub-server-accept");
            accept.setDaemon(true);
            accept.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start: " + e, e);
        }
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public StubState state() {
        return state;
    }

    /** The stand-in room server the kernel stand-ins (norvitec.jroom) talk to. */
    public RoomServer roomServer() {
        return roomServer;
    }

    /** The stand-in quiz server (scenes, questions, answers) the quiz kernel stand-in talks to. */
    public QuizServer quiz() {
        return quizServer;
    }

    /** The stand-in stream ingest that counts pushes per room. */
    public Ingest ingest() {
        return ingest;
    }

    /** The last SMS code issued for the phone (null when none is pending). */
    public String smsCode(String phone) {
        return state.smsCode(phone);
    }

    /**
     * Registers an endpoint. Keys: "/path", "host/path", either with "?r=route" for the
     * index.php?r=... style endpoints, or "/folder/*" for every path under the folder. Lookup goes
     * from the most to the least specific.
     */
    public void route(String key, Handler handler) {
        routes.put(key, handler);
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket s : connections) {
            closeQuietly(s);
        }
        connections.clear();
        if (roomServer != null) {
            roomServer.stop();
        }
        if (quizServer != null) {
            quizServer.stop();
        }
        if (ingest != null) {
            ingest.stop();
        }
    }

    /**
     * "The setting": the JVM's standard proxy properties point HTTP and HTTPS at the server on
     * 127.0.0.1:port, and the trust store is the keytool-made certificate file. http.nonProxyHosts
     * stays at its default, so loopback connections (room and quiz servers) go direct. Call it
     * before the first HTTPS connection of the process (the default SSL context reads the trust
     * store once).
     */
    public static void pointJvmAt(int port, String trustStorePath) {
        String p = String.valueOf(port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", p);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", p);
        if (trustStorePath != null) {
            System.setProperty("javax.net.ssl.trustStore", trustStorePath);
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer server = start(port);
        System.out.println("stub server listening on 127.0.0.1:" + server.port() + ", room server on "
                + server.roomServer.port() + ", ingest on " + server.ingest.port());
        System.out.println("app process: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + server.port()
                + " -Djavax.net.ssl.trustStore=" + keystoreFile().getPath()
                + " -Djavax.net.ssl.trustStorePassword=changeit");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- connections

    private void acceptLoop() {
        while (running) {
            try {
                final Socket socket = serverSocket.accept();
                connections.add(socket);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            serve(socket);
                        } finally {
                            connections.remove(socket);
                            closeQuietly(socket);
                        }
                    }
                }, "stub-server-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(120000);
            BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (running) {
                Request request = readRequest(in, null, false);
                if (request == null) {
                    return;
                }
                if ("CONNECT".equals(request.method)) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    tunnel(socket, in, request.target);
                    return;
                }
                if (!answer(request, out)) {
                    return;
                }
            }
        } catch (SocketException e) {
            // the client went away
        } catch (IOException e) {
            if (running) {
                log("connection: " + e);
            }
        }
    }

    /** TLS inside a CONNECT tunnel, then HTTP requests in origin form for that host. */
    private void tunnel(Socket socket, BufferedInputStream raw, String hostPort) throws IOException {
        byte[] consumed = new byte[raw.available()];
        int n = consumed.length > 0 ? raw.read(consumed) : 0;
        SSLSocket tls = (SSLSocket) tlsFactory().createSocket(socket,
                n > 0 ? new ByteArrayInputStream(consumed, 0, n) : null, true);
        tls.setUseClientMode(false);
        tls.startHandshake();
        String host = hostPort;
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            host = host.substring(0, colon);
        }
        BufferedInputStream in = new BufferedInputStream(tls.getInputStream());
        OutputStream out = tls.getOutputStream();
        while (running) {
            Request request = readRequest(in, host, true);
            if (request == null || !answer(request, out)) {
                return;
            }
        }
    }

    private synchronized SSLSocketFactory tlsFactory() throws IOException {
        if (tlsFactory == null) {
            File file = keystoreFile();
            char[] pass = "changeit".toCharArray();
            try {
                KeyStore ks = loadKeyStore(file, pass);
                // The JDK's own provider: a host such as Robolectric may put another TLS provider first,
                // and that one cannot take over an already connected socket.
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                kmf.init(ks, pass);
                SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
                ctx.init(kmf.getKeyManagers(), null, null);
                tlsFactory = ctx.getSocketFactory();
            } catch (Exception e) {
                throw new IOException("stub server keystore " + file + ": " + e, e);
            }
        }
        return tlsFactory;
    }

    private static KeyStore loadKeyStore(File file, char[] pass) throws Exception {
        Exception last = null;
        for (String type : new String[]{"JKS", "PKCS12"}) {
            try (InputStream in = new FileInputStream(file)) {
                KeyStore ks = KeyStore.getInstance(type);
                ks.load(in, pass);
                return ks;
            } catch (Exception e) {
                last = e;
            }
        }
        throw last;
    }

    /** System property stubserver.keystore, else target/stub-server.jks under the project. */
    static File keystoreFile() {
        String prop = System.getProperty("stubserver.keystore");
        if (prop != null && !prop.isEmpty()) {
            return new File(prop);
        }
        File found = findUp("target/stub-server.jks");
        return found != null ? found : new File("target/stub-server.jks");
    }

    /** The relative path from the working directory or one of its parents. */
    static File findUp(String relative) {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File f = new File(dir, relative);
            if (f.exists()) {
                return f;
            }
            dir = dir.getParentFile();
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    /** Reads one request; null at the end of the stream. */
    private Request readRequest(InputStream in, String tunnelHost, boolean secure) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) {
            line = readLine(in);
        }
        if (line == null) {
            return null;
        }
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            throw new IOException("bad request line: " + line);
        }
        Request r = new Request();
        r.method = parts[0].toUpperCase(Locale.ROOT);
        r.target = parts[1];
        r.version = parts.length > 2 ? parts[2] : "HTTP/1.0";
        r.secure = secure;
        String header;
        while ((header = readLine(in)) != null && !header.isEmpty()) {
            int colon = header.indexOf(':');
            if (colon > 0) {
                r.headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
            }
        }
        if ("CONNECT".equals(r.method)) {
            return r;
        }
        String target = r.target;
        String hostPort;
        if (target.startsWith("http://") || target.startsWith("https://")) {
            r.secure = target.startsWith("https://");
            String rest = target.substring(target.indexOf("://") + 3);
            int slash = indexOfAny(rest, "/?");
            hostPort = slash < 0 ? rest : rest.substring(0, slash);
            target = slash < 0 ? "/" : rest.substring(slash);
        } else {
            hostPort = tunnelHost != null ? tunnelHost : r.header("host");
        }
        r.host = stripPort(hostPort == null ? "" : hostPort).toLowerCase(Locale.ROOT);
        int q = target.indexOf('?');
        r.path = q < 0 ? target : target.substring(0, q);
        if (r.path.isEmpty()) {
            r.path = "/";
        }
        r.query = q < 0 ? "" : target.substring(q + 1);
        parseForm(r.query, r.params);
        if ("100-continue".equalsIgnoreCase(r.header("expect"))) {
            r.wantsContinue = true;
        }
        r.body = readBody(in, r);
        parseBody(r);
        return r;
    }

    private byte[] readBody(InputStream in, Request r) throws IOException {
        String te = r.header("transfer-encoding");
        if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                if (size == null) {
                    break;
                }
                int semi = size.indexOf(';');
                int len = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
                if (len == 0) {
                    String trailer;
                    while ((trailer = readLine(in)) != null && !trailer.isEmpty()) {
                        // trailers are ignored
                    }
                    break;
                }
                body.write(readFully(in, len));
                readLine(in);
            }
            return body.toByteArray();
        }
        String cl = r.header("content-length");
        if (cl != null) {
            return readFully(in, Integer.parseInt(cl.trim()));
        }
        return new byte[0];
    }

    private static void parseBody(Request r) {
        String type = r.header("content-type");
        if (r.body.length == 0 || type == null) {
            return;
        }
        String lower = type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
        } else if (lower.startsWith("multipart/form-data")) {
            int b = lower.indexOf("boundary=");
            if (b >= 0) {
                String boundary = type.substring(b + 9).trim();
                int semi = boundary.indexOf(';');
                if (semi >= 0) {
                    boundary = boundary.substring(0, semi);
                }
                if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
                parseMultipart(r, boundary);
            }
        }
    }

    /** Fields go to params, parts with a filename to files. */
    private static void parseMultipart(Request r, String boundary) {
        byte[] data = r.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) {
                break;
            }
            String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(data, delim, headerEnd + 4);
            if (next < 0) {
                break;
            }
            int end = next - 2; // CRLF before the next delimiter
            byte[] content = new byte[Math.max(0, end - (headerEnd + 4))];
            System.arraycopy(data, headerEnd + 4, content, 0, content.length);
            String name = dispositionParam(headers, "name");
            String filename = dispositionParam(headers, "filename");
            if (name != null) {
                if (filename != null) {
                    r.files.put(name, content);
                } else {
                    r.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String dispositionParam(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                continue;
            }
            for (String piece : line.split(";")) {
                String p = piece.trim();
                if (p.startsWith(key + "=")) {
                    String v = p.substring(key.length() + 1).trim();
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                        v = v.substring(1, v.length() - 1);
                    }
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * key=value pairs split on '&' (and on a stray '?', which some callers append twice); a later
     * value of the same key wins.
     */
    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("[&?]")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Routes and writes one answer; false when the connection should close. */
    private boolean answer(Request request, OutputStream out) throws IOException {
        if (request.wantsContinue) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        Response response;
        Handler handler = lookup(request);
        if (handler == null) {
            log("404 " + request.method + " " + request.url());
            JsonObject err = new JsonObject();
            err.addProperty("code", 404);
            err.addProperty("msg", "no such endpoint: " + request.path);
            response = Response.json(err).status(404);
        } else {
            try {
                response = handler.handle(request);
            } catch (TokenError e) {
                log("token error " + request.url() + ": " + e.getMessage());
                JsonObject err = new JsonObject();
                err.addProperty("code", -100);
                err.addProperty("ret", -100);
                err.addProperty("msg", "token error");
                response = Response.json(err);
            } catch (Exception e) {
                log("500 " + request.method + " " + request.url() + ": " + e);
                e.printStackTrace();
                JsonObject err = new JsonObject();
                err.addProperty("code", 500);
                err.addProperty("msg", String.valueOf(e));
                response = Response.json(err).status(500);
            }
        }
        boolean close = "close".equalsIgnoreCase(request.header("connection"))
                || "close".equalsIgnoreCase(request.header("proxy-connection"))
                || ("HTTP/1.0".equals(request.version) && !"keep-alive".equalsIgnoreCase(request.header("connection")));
        byte[] body = "HEAD".equals(request.method) ? new byte[0] : response.body;
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(response.status).append(' ').append(reason(response.status)).append("\r\n");
        head.append("Content-Type: ").append(response.contentType).append("\r\n");
        head.append("Content-Length: ").append(response.body.length).append("\r\n");
        head.append("Date: ").append(httpDate(new Date())).append("\r\n");
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        head.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
        return !close;
    }

    private Handler lookup(Request r) {
        String rr = r.param("r");
        if (!rr.isEmpty()) {
            Handler h = routes.get(r.host + r.path + "?r=" + rr);
            if (h == null) {
                h = routes.get(r.path + "?r=" + rr);
            }
            if (h != null) {
                return h;
            }
        }
        Handler h = routes.get(r.host + r.path);
        h = h != null ? h : routes.get(r.path);
        // "/folder/*" answers every path under the folder
        for (String dir = r.path; h == null && dir.lastIndexOf('/') > 0; ) {
            dir = dir.substring(0, dir.lastIndexOf('/'));
            h = routes.get(dir + "/*");
        }
        return h;
    }

    private static String reason(int status) {
        switch (status) {
            case 200:
                return "OK";
            case 302:
                return "Found";
            case 400:
                return "Bad Request";
            case 404:
                return "Not Found";
            case 500:
                return "Internal Server Error";
            default:
                return "Status";
        }
    }

    static String httpDate(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(date);
    }

    // ---------------------------------------------------------------- request / response

    /** One parsed HTTP request: query, form and multipart fields merged into params. */
    public static final class Request {
        public String method;
        public String target;
        public String version;
        public String host;
        public String path;
        public String query;
        public boolean secure;
        boolean wantsContinue;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        /** The parameter, "" when absent. */
        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public boolean has(String name) {
            return params.containsKey(name);
        }

        public long longParam(String name, long def) {
            try {
                return Long.parseLong(param(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public String url() {
            return (secure ? "https://" : "http://") + host + path + (query.isEmpty() ? "" : "?" + query);
        }
    }

    public static final class Response {
        int status = 200;
        String contentType;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        public static Response json(JsonElement json) {
            return text(GSON.toJson(json), "application/json; charset=utf-8");
        }

        public static Response text(String text, String contentType) {
            Response r = new Response();
            r.contentType = contentType;
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Response bytes(byte[] data, String contentType) {
            Response r = new Response();
            r.contentType = contentType;
            r.body = data;
            return r;
        }

        public Response status(int status) {
            this.status = status;
            return this;
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Thrown by handlers when user_id + token do not match; answered as code -100. */
    public static final class TokenError extends Exception {
        public TokenError(String message) {
            super(message);
        }
    }

    // ---------------------------------------------------------------- shared answer helpers

    /** {"code": code, "msg": msg} plus the data member when data is not null. */
    public static JsonObject result(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    /**
     * The account of a call that carries user_id + token: null when user_id is absent or 0 (not
     * logged in) or no token parameter is sent; TokenError (answered as code -100) when the token
     * is not one this server issued to that user. The token may come as issued or as UtilSina
     * sends secrets (Base64).
     */
    public StubState.Account tokenUser(Request r) throws TokenError {
        long uid = r.longParam("user_id", 0);
        if (uid <= 0) {
            return null;
        }
        if (!r.has("token")) {
            return null;
        }
        String token = r.param("token");
        if (!state.tokenMatches(uid, token) && !state.tokenMatches(uid, decodeSecret(token))) {
            throw new TokenError("user " + uid + " token " + token);
        }
        return state.account(uid);
    }

    /**
     * A secret as the app's UtilSina.encrypt sends it: standard Base64 of the UTF-8 text. Null
     * when the text is not valid Base64.
     */
    public static String decodeSecret(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            return new String(java.util.Base64.getDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** URL-encoded UTF-8, as the app URL-decodes nicknames and intros. */
    public static String urlEncode(String text) {
        try {
            return java.net.URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            line.write(c);
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        String s = new String(line.toByteArray(), StandardCharsets.UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static byte[] readFully(InputStream in, int len) throws IOException {
        byte[] data = new byte[len];
        int off = 0;
        while (off < len) {
            int n = in.read(data, off, len - off);
            if (n < 0) {
                throw new IOException("body ended early");
            }
            off += n;
        }
        return data;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static int indexOfAny(String s, String chars) {
        for (int i = 0; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    private static String stripPort(String hostPort) {
        if (hostPort.startsWith("[")) {
            int end = hostPort.indexOf(']');
            return end > 0 ? hostPort.substring(0, end + 1) : hostPort;
        }
        int colon = hostPort.lastIndexOf(':');
        return colon > 0 ? hostPort.substring(0, colon) : hostPort;
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    static void log(String message) {
        System.err.println("[stub-server] " + message);
    }
}
