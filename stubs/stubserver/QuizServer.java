/*
 * Stand-in for the platform's live-quiz servers (a stand-in, not the product's server).
 * HTTP on host trivia.example (params time, uid, token, sign = lower md5(method + time)):
 *   get_trivia_reward_time.fcgi → {code, start_time, server_time, message, reward} of the next scene;
 *   get_trivia_proxy_ip_port.fcgi → {code, ip, port} of this quiz server;
 *   code -6 when the token is not the user's, -1 when the sign does not match.
 * The quiz server the kernel stand-in norvitec.jroom.AnswerKernel connects to: TCP on 127.0.0.1,
 * UTF-8, one JSON object per line both ways: {"type": 0x1900 + n, "body": the pack's fields}.
 *   in:  0x1901 login {user_id, head_id, token, nick_name}, 0x190C chat (relayed to the other
 *        logged-in clients), 0x190F answer {user_id, scene_id, title_id, index (1-based)}.
 *   out: 0x1902 login answer (answer_state 3 before the start, 1 playing, 2 watching only), 0x1903
 *        scene start, 0x1904 question (title_content and title_option URL-encoded), 0x1905
 *        question end, 0x1906 explanation (answer_info text), 0x1907 result (answer_info
 *        [{index, num}], index 0 = no option; title_answer 1-based), 0x1908 the scene's end
 *        (winners and each winner's money, in the unit shown), 0x1909 system notice, 0x190C chat,
 *        0x190D logged in elsewhere, 0x1910 answer accepted (res 0) or refused, 0x1911 the
 *        player's answer state, 0x1912 players online, 0x1913 scene closed.
 * A player who misses or fails a question, or joins after a question has ended, only watches.
 * A scene runs by the clock from its start time (each question open for its time limit), or,
 * for tests, step by step: startScene(), nextQuestion(), endQuestion(), endScene(), closeScene().
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;
import stubserver.StubState.Account;

public final class QuizServer {

    static final int LOGIN_RQ = 0x1901, LOGIN_RS = 0x1902, SCENE_START = 0x1903, QUESTION = 0x1904,
            QUESTION_END = 0x1905, EXPLAIN = 0x1906, RESULT = 0x1907, USER_END = 0x1908, NOTICE = 0x1909,
            CHAT = 0x190C, ELSEWHERE = 0x190D, ANSWER_RQ = 0x190F, ANSWER_RS = 0x1910, ANSWER_STATE = 0x1911,
            SCENE_STATE = 0x1912, SCENE_END = 0x1913;
    static final long QUESTION_GAP_MS = 3000, CLOSE_DELAY_MS = 10000;

    /** One question; answer is 1-based. */
    public static final class Question {
        public final int id;
        public final String content;
        public final List<String> options;
        public final int answer;
        public final int limit;
        public final String explain;
        /** uid → chosen option (1-based), counted answers only. */
        public final Map<Long, Integer> answers = new LinkedHashMap<>();

        public Question(int id, String content, int answer, int limit, String explain, String... options) {
            this.id = id;
            this.content = content;
            this.options = Arrays.asList(options);
            this.answer = answer;
            this.limit = limit;
            this.explain = explain;
        }
    }

    /** One scene (show) with its questions, players and, once ended, its winners. */
    public static final class Scene {
        public final int id;
        public final long start; // epoch s
        public final long reward;
        public final List<Question> questions;
        public int state; // 0 waiting, 1 running, 2 ended (results out), 3 closed
        public int current = -1; // index of the question asked last
        public boolean open; // the current question takes answers
        public final Map<Long, Boolean> players = new LinkedHashMap<>(); // uid → still playing
        public final List<Long> winners = new ArrayList<>();
        public long money;
        boolean byClock;
        long nextStepAt;

        Scene(int id, long start, long reward, List<Question> questions) {
            this.id = id;
            this.start = start;
            this.reward = reward;
            this.questions = questions;
        }

        public Question question() {
            return current < 0 ? null : questions.get(current);
        }
    }

    /** One connection. */
    final class Client {
        final Socket socket;
        final OutputStream out;
        Account account;
        int head;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(int type, JsonObject body) {
            JsonObject o = new JsonObject();
            o.addProperty("type", type);
            o.add("body", body);
            try {
                out.write((o.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close(socket);
            }
        }
    }

    private final StubState state;
    private final ServerSocket serverSocket;
    private final Set<Client> clients = new LinkedHashSet<>();
    private Scene scene;
    private volatile boolean running = true;

    private QuizServer(StubState state, ServerSocket serverSocket) {
        this.state = state;
        this.serverSocket = serverSocket;
        scene = new Scene(1, nextEvening(), 100000, bank());
    }

    static QuizServer start(StubServer http) throws IOException {
        final QuizServer quiz = new QuizServer(http.state(), new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")));
        http.route("trivia.example/cgi-bin/get_trivia_reward_time.fcgi", quiz::rewardTime);
        http.route("trivia.example/cgi-bin/get_trivia_proxy_ip_port.fcgi", quiz::proxyAddress);
        Ingest.acceptAll(quiz.serverSocket, () -> quiz.running, quiz::serve, "quiz");
        Ingest.daemon(() -> {
            while (quiz.running) {
                try {
                    Thread.sleep(500);
                    quiz.tick();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "stub-quiz-clock");
        return quiz;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        running = false;
        close(serverSocket);
        synchronized (this) {
            for (Client c : clients) {
                close(c.socket);
            }
        }
    }

    /** The next (or running) scene. */
    public synchronized Scene scene() {
        return scene;
    }

    /** Replaces the next scene (when none is running) with one at start (epoch s) and the given reward. */
    public synchronized Scene schedule(long start, long reward) {
        if (scene.state != 1 && scene.state != 2) {
            scene = new Scene(scene.id + 1, start, reward, bank());
        }
        return scene;
    }

    /** The users logged in now. */
    public synchronized List<Long> online() {
        List<Long> ids = new ArrayList<>();
        for (Client c : clients) {
            if (c.account != null) {
                ids.add(c.account.userId);
            }
        }
        return ids;
    }

    // ---------------------------------------------------------------- HTTP

    private Response rewardTime(Request r) {
        JsonObject o = check(r, "get_trivia_reward_time");
        if (o.get("code").getAsInt() == 0) {
            synchronized (this) {
                o.addProperty("start_time", scene.start);
                o.addProperty("reward", scene.reward);
            }
            o.addProperty("server_time", System.currentTimeMillis() / 1000);
        }
        return Response.json(o);
    }

    private Response proxyAddress(Request r) {
        JsonObject o = check(r, "get_trivia_proxy_ip_port");
        if (o.get("code").getAsInt() == 0) {
            o.addProperty("ip", "127.0.0.1");
            o.addProperty("port", port());
        }
        return Response.json(o);
    }

    private JsonObject check(Request r, String method) {
        JsonObject o = new JsonObject();
        long uid = r.longParam("uid", 0);
        String token = r.param("token");
        if (!PayApi.md5(method + r.param("time")).equals(r.param("sign"))) {
            o.addProperty("code", -1);
            o.addProperty("message", "签名错误");
        } else if (state.account(uid) == null || !tokenOk(uid, token)) {
            o.addProperty("code", -6);
            o.addProperty("message", "登录已失效，请重新登录");
        } else {
            o.addProperty("code", 0);
            o.addProperty("message", "");
        }
        return o;
    }

    private boolean tokenOk(long uid, String token) {
        return state.tokenMatches(uid, token) || state.tokenMatches(uid, StubServer.decodeSecret(token));
    }

    // ---------------------------------------------------------------- connection

    private void serve(Socket s) {
        Client c = null;
        try {
            c = new Client(s);
            synchronized (this) {
                clients.add(c);
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                try {
                    JsonObject msg = JsonParser.parseString(line).getAsJsonObject();
                    JsonObject body = msg.has("body") && msg.get("body").isJsonObject()
                            ? msg.getAsJsonObject("body") : new JsonObject();
                    handle(c, (int) RoomServer.num(msg, "type"), body);
                } catch (RuntimeException e) {
                    StubServer.log("quiz: bad line " + line + ": " + e);
                }
            }
        } catch (IOException e) {
            // client gone
        } finally {
            if (c != null) {
                synchronized (this) {
                    clients.remove(c);
                    if (c.account != null) {
                        sceneState();
                    }
                }
            }
            close(s);
        }
    }

    private synchronized void handle(Client c, int type, JsonObject m) {
        if (type == LOGIN_RQ) {
            login(c, m);
        } else if (c.account == null) {
            StubServer.log("quiz: pack " + Integer.toHexString(type) + " before login");
            if (type == ANSWER_RQ) {
                answerRs(c, -1, "请先登录");
            }
        } else if (type == ANSWER_RQ) {
            answer(c, m);
        } else if (type == CHAT) {
            chat(c, m);
        } else {
            StubServer.log("quiz: pack " + Integer.toHexString(type) + " not handled");
        }
    }

    private void login(Client c, JsonObject m) {
        long uid = RoomServer.num(m, "user_id");
        Account acc = state.account(uid);
        JsonObject rs = new JsonObject();
        if (acc == null || !tokenOk(uid, RoomServer.str(m, "token"))) {
            rs.addProperty("res", -1);
            rs.addProperty("msg", "登录已失效，请重新登录");
            c.send(LOGIN_RS, rs);
            return;
        }
        for (Client old : new ArrayList<>(clients)) { // the same user elsewhere is logged out
            if (old != c && old.account != null && old.account.userId == uid) {
                JsonObject e = new JsonObject();
                e.addProperty("msg", "您的账号在其他地方登录");
                e.addProperty("type", 3);
                old.send(ELSEWHERE, e);
                old.account = null;
                close(old.socket);
            }
        }
        c.account = acc;
        c.head = (int) RoomServer.num(m, "head_id");
        int answerState = 3;
        if (scene.state == 1 || scene.state == 2) {
            Boolean playing = scene.players.get(uid);
            if (playing == null) { // joins now: plays only while no question has ended
                playing = scene.state == 1 && (scene.current < 0 || (scene.current == 0 && scene.open));
                scene.players.put(uid, playing);
            }
            answerState = playing ? 1 : 2;
        }
        rs.addProperty("res", 0);
        rs.addProperty("msg", "ok");
        rs.addProperty("pull_url", pullUrl());
        rs.addProperty("scene_id", scene.id);
        rs.addProperty("answer_state", answerState);
        Question q = scene.open ? scene.question() : null;
        rs.addProperty("title_id", q == null ? 0 : q.id);
        rs.addProperty("title_content", q == null ? "" : StubServer.urlEncode(q.content));
        rs.addProperty("serial_title_id", q == null ? 0 : scene.current + 1);
        c.send(LOGIN_RS, rs);
        c.send(NOTICE, notice("欢迎" + acc.nick + "来到答题直播间，本场奖金" + scene.reward + "元"));
        sceneState();
    }

    private void answer(Client c, JsonObject m) {
        long uid = c.account.userId;
        Question q = scene.question();
        int index = (int) RoomServer.num(m, "index");
        if (scene.state != 1 || RoomServer.num(m, "scene_id") != scene.id) {
            answerRs(c, -2, "答题还未开始");
        } else if (q == null || q.id != RoomServer.num(m, "title_id") || !scene.open) {
            answerRs(c, -3, "答题时间已过");
        } else if (!Boolean.TRUE.equals(scene.players.get(uid))) {
            answerRs(c, -4, "您已无法答题，继续观看吧");
        } else if (q.answers.containsKey(uid)) {
            answerRs(c, -5, "您已经答过这道题了");
        } else if (index < 1 || index > q.options.size()) {
            answerRs(c, -6, "没有这个选项");
        } else {
            q.answers.put(uid, index);
            answerRs(c, 0, "ok");
        }
    }

    private void answerRs(Client c, int res, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("res", res);
        o.addProperty("msg", msg);
        c.send(ANSWER_RS, o);
    }

    private void chat(Client c, JsonObject m) {
        String text = RoomServer.str(m, "chat_msg");
        if (text.isEmpty()) {
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("src_uid", c.account.userId);
        o.addProperty("dst_uid", RoomServer.num(m, "dst_uid"));
        o.addProperty("head_id", c.head);
        o.addProperty("nick_name", c.account.nick);
        o.addProperty("chat_type", 0);
        o.addProperty("chat_msg", text);
        for (Client x : clients) {
            if (x != c && x.account != null) {
                x.send(CHAT, o);
            }
        }
    }

    // ---------------------------------------------------------------- the scene's steps

    /** Starts the next scene now: everyone logged in plays. False when one is running. */
    public synchronized boolean startScene() {
        if (scene.state == 1 || scene.state == 2) {
            return false;
        }
        scene.state = 1;
        for (Client c : clients) {
            if (c.account != null) {
                scene.players.put(c.account.userId, true);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("scene_id", scene.id);
        o.addProperty("pull_url", pullUrl());
        broadcast(SCENE_START, o);
        broadcast(NOTICE, notice("答题开始！共" + scene.questions.size() + "题，全部答对平分" + scene.reward + "元"));
        sceneState();
        return true;
    }

    /** Asks the next question (ending the open one first). False when none is left. */
    public synchronized boolean nextQuestion() {
        if (scene.state != 1 || scene.current + 1 >= scene.questions.size()) {
            return false;
        }
        if (scene.open) {
            endQuestion();
        }
        scene.current++;
        scene.open = true;
        Question q = scene.question();
        JsonObject o = new JsonObject();
        o.addProperty("title_id", q.id);
        o.addProperty("title_content", StubServer.urlEncode(q.content));
        JsonArray options = new JsonArray();
        for (String option : q.options) {
            options.add(StubServer.urlEncode(option));
        }
        o.add("title_option", options);
        o.addProperty("answer_time_limit", q.limit);
        o.addProperty("serial_title_id", scene.current + 1);
        broadcast(QUESTION, o);
        return true;
    }

    /** Ends the open question: later answers are refused; results and answer states go out. */
    public synchronized boolean endQuestion() {
        if (scene.state != 1 || !scene.open) {
            return false;
        }
        scene.open = false;
        Question q = scene.question();
        int[] counts = new int[q.options.size() + 1]; // [0]: players who chose nothing
        for (Map.Entry<Long, Boolean> p : scene.players.entrySet()) {
            if (!p.getValue()) {
                continue;
            }
            Integer chosen = q.answers.get(p.getKey());
            counts[chosen == null ? 0 : chosen]++;
            if (chosen == null || chosen != q.answer) {
                p.setValue(false);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("title_id", q.id);
        broadcast(QUESTION_END, o);
        o.addProperty("answer_info", q.explain);
        broadcast(EXPLAIN, o);
        JsonArray info = new JsonArray();
        for (int i = 0; i < counts.length; i++) {
            if (i > 0 || counts[0] > 0) {
                JsonObject n = new JsonObject();
                n.addProperty("index", i);
                n.addProperty("num", counts[i]);
                info.add(n);
            }
        }
        o = new JsonObject();
        o.addProperty("title_id", q.id);
        o.add("answer_info", info);
        o.addProperty("title_answer", q.answer);
        broadcast(RESULT, o);
        for (Client c : clients) {
            if (c.account != null) {
                JsonObject s = new JsonObject();
                s.addProperty("serial_title_id", scene.current + 1);
                s.addProperty("answer_state", Boolean.TRUE.equals(scene.players.get(c.account.userId)) ? 1 : 2);
                s.addProperty("head_id", c.head);
                s.addProperty("nick_name", c.account.nick);
                s.addProperty("uid", c.account.userId);
                s.addProperty("money", 0);
                c.send(ANSWER_STATE, s);
            }
        }
        return true;
    }

    /** Ends the scene: those still playing share the reward; everyone gets the winners and the money. */
    public synchronized boolean endScene() {
        if (scene.state != 1) {
            return false;
        }
        endQuestion();
        scene.state = 2;
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, Boolean> p : scene.players.entrySet()) {
            Account a = state.account(p.getKey());
            if (p.getValue() && a != null) {
                scene.winners.add(a.userId);
                JsonObject w = new JsonObject();
                w.addProperty("hid", a.photoNum);
                w.addProperty("uid", a.userId);
                w.addProperty("name", a.nick);
                list.add(w);
            }
        }
        scene.money = scene.winners.isEmpty() ? 0 : scene.reward / scene.winners.size();
        JsonObject o = new JsonObject();
        o.addProperty("scene_id", scene.id);
        o.addProperty("send_over", 1);
        o.addProperty("answer_ok_num", scene.winners.size());
        o.addProperty("money", scene.money);
        o.addProperty("page_num", 1);
        o.addProperty("list_num", scene.winners.size());
        o.add("winner_list", list);
        broadcast(USER_END, o);
        return true;
    }

    /** Closes an ended scene and schedules the next one a day later. */
    public synchronized boolean closeScene() {
        if (scene.state != 2) {
            return false;
        }
        scene.state = 3;
        JsonObject o = new JsonObject();
        o.addProperty("scene_id", scene.id);
        broadcast(SCENE_END, o);
        scene = new Scene(scene.id + 1, scene.start + 86400, scene.reward, bank());
        return true;
    }

    /** The clock: a waiting scene starts at its start time and then runs question by question. */
    private synchronized void tick() {
        long now = System.currentTimeMillis();
        if (scene.state == 0 && now >= scene.start * 1000) {
            startScene();
            scene.byClock = true;
            scene.nextStepAt = now + QUESTION_GAP_MS;
        } else if (scene.byClock && now >= scene.nextStepAt) {
            if (scene.state == 2) {
                closeScene();
            } else if (scene.open) {
                endQuestion();
                scene.nextStepAt = now + QUESTION_GAP_MS;
            } else if (nextQuestion()) {
                scene.nextStepAt = now + scene.question().limit * 1000L;
            } else {
                endScene();
                scene.nextStepAt = now + CLOSE_DELAY_MS;
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private void broadcast(int type, JsonObject body) {
        for (Client c : clients) {
            if (c.account != null) {
                c.send(type, body);
            }
        }
    }

    private void sceneState() {
        JsonObject o = new JsonObject();
        o.addProperty("scene_id", scene.id);
        o.addProperty("total_num", online().size());
        broadcast(SCENE_STATE, o);
    }

    private static JsonObject notice(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("type", 0);
        o.addProperty("msg", text);
        return o;
    }

    private String pullUrl() {
        return "rtmp://" + state.net().ingest + "/quiz/" + scene.id;
    }

    /** 20:00 today, or tomorrow when that has passed (epoch s). */
    private static long nextEvening() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 20);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() <= System.currentTimeMillis()) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis() / 1000;
    }

    /** Each scene's questions. */
    private static List<Question> bank() {
        return Arrays.asList(
                new Question(101, "中国的首都是哪座城市？", 2, 10, "北京是中华人民共和国的首都。", "上海", "北京", "广州"),
                new Question(102, "太阳从哪个方向升起？", 1, 10, "地球自西向东自转，所以太阳从东方升起。", "东方", "西方", "北方"),
                new Question(103, "水的化学式是什么？", 3, 10, "一个水分子由两个氢原子和一个氧原子组成。", "CO2", "O2", "H2O"));
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
