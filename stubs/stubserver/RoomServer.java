/*
 * Stand-in for the platform's room server (a stand-in, not the product's server), spoken to by
 * the kernel stand-ins under stubs/norvitec (norvitec.jroom.KernelLink). TCP on 127.0.0.1, port
 * below 32768 (the app keeps it in a short), UTF-8, one JSON object per line:
 *   client -> server  {"op": name, ...}: login {room, token, anchor, user}, owner {room, token, streamMode,
 *     streamFlag, streamTag (a game streamed, sent as 5677 to viewers),
 *     title, city, user}, logout, data (GetLiveShowData), req {cmd, json} (sendCommonReq), chat
 *     {type, to, head, text, style}, like, manage {uid, action, code, reason}, hermit {hermit},
 *     insertMic {uid, minutes}, manageMic {uid, index, state}; applyMic is only logged. req commands: 5555 chat
 *     and danmu, 5681/5683 red packet send/grab, 5693 custom note, 5695 SuperUtil relay, 5675 game chat.
 *   server -> client  {"p": process, "cb": callback, "args": [...]}: a callback of a process
 *     singleton (RoomMsgCallback / UserLoginRoomCallback names); JSON notifies go as
 *     onLiveShowCommonMsgJson(type, json).
 * More ops and req commands plug in with on(op, handler) and onRequest(cmd, handler). Every
 * answer is computed from StubState (accounts, tokens, rooms, fans, income) and from what happened
 * in the room while this server ran (members, viewers, likes, show start).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubState.Account;

public final class RoomServer {

    /** One client line handler. */
    public interface Op {
        void handle(Client c, JsonObject msg) throws Exception;
    }

    /** One sendCommonReq command handler; json is the request's JSON body. */
    public interface Req {
        void handle(Client c, JsonObject json) throws Exception;
    }

    /** A room while it has members or a show. */
    public static final class Room {
        public final int id;
        public final Account anchor;
        final List<Client> members = new ArrayList<>();
        Client owner;
        long showStart = System.currentTimeMillis();
        long incomeAtStart;
        int fansAtStart;
        final Set<Long> audience = new LinkedHashSet<>();
        int likes;
        boolean showEnded;
        final Set<Long> admins = new LinkedHashSet<>();
        final Set<Long> gagged = new LinkedHashSet<>();
        final Map<Long, Long> kickedUntil = new HashMap<>();
        final Map<Long, RedPacket> redPackets = new HashMap<>();
        final Set<Long> hidden = new LinkedHashSet<>();
        final Map<Integer, Long> mics = new HashMap<>();
        final Map<Long, Long> insertedUntil = new HashMap<>();

        Room(Account anchor) {
            this.id = anchor.room.roomId;
            this.anchor = anchor;
        }
    }

    /** One connection. */
    public final class Client {
        final Socket socket;
        final OutputStream out;
        public Account account;
        public Room room;
        boolean owner;
        JsonObject user = new JsonObject();

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        /** Writes one event line; a failed write closes the connection. */
        public synchronized void send(JsonObject o) {
            try {
                out.write((o.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        public long uid() {
            return account == null ? 0 : account.userId;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final StubState state;
    private final Ingest ingest;
    private final ServerSocket serverSocket;
    private final Map<Integer, Room> rooms = new HashMap<>();
    private final Map<String, Op> ops = new HashMap<>();
    private final Map<Integer, Req> reqs = new HashMap<>();
    private final Set<Client> clients = new LinkedHashSet<>();
    private volatile boolean running = true;

    private RoomServer(StubState state, Ingest ingest, ServerSocket serverSocket) {
        this.state = state;
        this.ingest = ingest;
        this.serverSocket = serverSocket;
        on("login", this::login);
        on("owner", this::ownerLogin);
        on("logout", (c, m) -> leave(c));
        on("data", this::liveData);
        on("like", this::like);
        on("chat", this::sendChat);
        on("req", this::request);
        onRequest(5555, this::chat);
        onRequest(5690, this::gift);
        on("manage", this::manage);
        on("hermit", this::hermit);
        on("manageMic", this::manageMic);
        on("insertMic", this::insertMic);
        onRequest(5681, this::sendRedPacket);
        onRequest(5683, this::grabRedPacket);
        onRequest(5693, this::customNote);
        onRequest(5695, this::superUtil);
        onRequest(5675, this::gameChat);
    }

    /** Listens on the state's room port (or the next free one below 32768) and records it there. */
    static RoomServer start(StubState state, Ingest ingest) throws IOException {
        final RoomServer server = new RoomServer(state, ingest, Ingest.bindLow(state.net().roomPort));
        state.setRoomServer("127.0.0.1", server.port());
        Ingest.acceptAll(server.serverSocket, () -> server.running, server::serve, "room");
        return server;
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
        synchronized (this) {
            for (Client c : new ArrayList<>(clients)) {
                try {
                    c.socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public synchronized void on(String op, Op handler) {
        ops.put(op, handler);
    }

    public synchronized void onRequest(int cmd, Req handler) {
        reqs.put(cmd, handler);
    }

    /** User ids now in the room (anchor first), empty when the room is not open. */
    public synchronized List<Long> usersIn(int roomId) {
        List<Long> ids = new ArrayList<>();
        Room r = rooms.get(roomId);
        if (r != null) {
            for (JsonElement u : users(r)) {
                ids.add(u.getAsJsonObject().get("uid").getAsLong());
            }
        }
        return ids;
    }

    /** The room's appointed admins. */
    public synchronized Set<Long> admins(int roomId) {
        Room r = rooms.get(roomId);
        return r == null ? new LinkedHashSet<>() : new LinkedHashSet<>(r.admins);
    }

    /** Users hidden (hermit) in the room. */
    public synchronized Set<Long> hidden(int roomId) {
        Room r = rooms.get(roomId);
        return r == null ? new LinkedHashSet<>() : new LinkedHashSet<>(r.hidden);
    }

    /** Held mics of the room: mic index to user. */
    public synchronized Map<Integer, Long> mics(int roomId) {
        Room r = rooms.get(roomId);
        return r == null ? new HashMap<>() : new HashMap<>(r.mics);
    }

    /** Until when (ms) the user was put on the room's mic out of turn (insertMic), 0 when not. */
    public synchronized long insertedUntil(int roomId, long uid) {
        Room r = rooms.get(roomId);
        return r == null ? 0 : r.insertedUntil.getOrDefault(uid, 0L);
    }

    /** Whether the user is barred from the room (kicked) now. */
    public synchronized boolean kicked(int roomId, long uid) {
        Room r = rooms.get(roomId);
        return r != null && r.kickedUntil.getOrDefault(uid, 0L) > System.currentTimeMillis();
    }

    /** Likes in the room's current show. */
    public synchronized int likes(int roomId) {
        Room r = rooms.get(roomId);
        return r == null ? 0 : r.likes;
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
                JsonObject msg;
                try {
                    msg = JsonParser.parseString(line).getAsJsonObject();
                } catch (RuntimeException e) {
                    StubServer.log("room: bad line " + line);
                    continue;
                }
                String op = str(msg, "op");
                synchronized (this) {
                    Op h = ops.get(op);
                    if (h == null) {
                        StubServer.log("room: op " + op + " not handled yet");
                    } else if (c.room == null && !"login".equals(op) && !"owner".equals(op)) {
                        StubServer.log("room: op " + op + " before login");
                    } else {
                        try {
                            h.handle(c, msg);
                        } catch (Exception e) {
                            StubServer.log("room: op " + op + ": " + e);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // client gone
        } finally {
            synchronized (this) {
                if (c != null) {
                    leave(c);
                    clients.remove(c);
                }
            }
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- login and leave

    private void login(Client c, JsonObject m) {
        JsonObject u = obj(m, "user");
        long uid = num(u, "uid");
        Account acc = state.account(uid);
        if (acc == null || !tokenOk(uid, str(m, "token"))) {
            c.send(ev("base", "onLoginFailed", -1, "登录已失效，请重新登录"));
            return;
        }
        Account anchor = anchorOf((int) num(m, "room"), num(m, "anchor"));
        if (anchor == null) {
            c.send(ev("base", "onLoginFailed", -13, "主播走丢了，请重新寻找"));
            return;
        }
        Room r = rooms.get(anchor.room.roomId);
        if (r != null && r.kickedUntil.getOrDefault(uid, 0L) > System.currentTimeMillis()) {
            c.send(ev("base", "onLoginFailed", 15, "你已被踢出房间"));
            return;
        }
        if (!anchor.room.live && (r == null || r.owner == null)) {
            c.send(ev("base", "onLoginFailed", 10, "此处直播已结束"));
            return;
        }
        enter(c, acc, u, anchor, false);
        c.send(ev("base", "onLoginSucc"));
        welcome(c);
    }

    private void ownerLogin(Client c, JsonObject m) {
        JsonObject u = obj(m, "user");
        long uid = num(u, "uid");
        Account acc = state.account(uid);
        if (acc == null || !tokenOk(uid, str(m, "token"))) {
            c.send(ev("base", "OnLiveShowOwnerLogin", uid, 1, -1, "登录已失效，请重新登录"));
            return;
        }
        if (acc.room == null) {
            c.send(ev("base", "OnLiveShowOwnerLogin", uid, 1, -3, "分配房间失败"));
            return;
        }
        Room r = enter(c, acc, u, acc, true);
        int gameBefore = gameBits(acc.room);
        synchronized (state) { // streamMode 1: the Live Assistant streams a game (screen type, game name)
            acc.room.game = num(m, "streamMode") == 1 ? str(m, "streamTag") : "";
            acc.room.screenType = num(m, "streamMode") == 1 ? (int) num(m, "streamFlag") : acc.room.screenType;
        }
        r.showStart = System.currentTimeMillis();
        r.incomeAtStart = acc.room.income;
        r.fansAtStart = state.fans(uid).size();
        r.likes = 0;
        r.showEnded = false;
        r.audience.clear();
        for (Client x : r.members) {
            if (x.uid() != uid) {
                r.audience.add(x.uid());
            }
        }
        state.setLive(uid, true);
        ingest.expect(r.id);
        c.send(ev("base", "OnLiveShowOwnerLogin", uid, 0, RANDOM.nextInt(Integer.MAX_VALUE), "ok"));
        c.send(ev("base", "onLiveShowGetVideoPushURL", "rtmp://" + state.net().ingest + "/live/" + r.id, 0));
        welcome(c);
        if (gameBits(acc.room) != gameBefore) { // the viewers already in learn of the game (or its end)
            for (Client x : r.members) {
                if (x != c) {
                    x.send(crs(5677, gameState(r)));
                }
            }
        }
    }

    /** Puts the client in the anchor's room (leaving any other room first) and tells the others. */
    private Room enter(Client c, Account acc, JsonObject user, Account anchor, boolean owner) {
        leave(c);
        Room r = rooms.get(anchor.room.roomId);
        if (r == null) {
            r = new Room(anchor);
            r.incomeAtStart = anchor.room.income;
            r.fansAtStart = state.fans(anchor.userId).size();
            rooms.put(r.id, r);
        }
        for (Client old : new ArrayList<>(r.members)) { // the same user again: the old connection is replaced
            if (old.uid() == acc.userId) {
                r.members.remove(old);
                old.room = null;
                if (r.owner == old) {
                    r.owner = null;
                }
            }
        }
        c.account = acc;
        c.user = user;
        c.room = r;
        c.owner = owner;
        r.members.add(c);
        if (owner) {
            r.owner = c;
        } else if (acc.userId != anchor.userId) {
            r.audience.add(acc.userId);
        }
        for (Client x : r.members) {
            if (x != c) {
                x.send(ev("base", "onLiveShowUserEnter", userJson(c.account, c.user, r)));
            }
        }
        return r;
    }

    /** After a login: the user list, server time, count (to all), the game state (to a viewer) and the anchor's income. */
    private void welcome(Client c) {
        Room r = c.room;
        JsonArray users = users(r);
        c.send(ev("base", "onLiveShowUserList", users, users.size()));
        JsonObject time = new JsonObject();
        time.addProperty("anchorid", r.anchor.userId);
        time.addProperty("timestamp", System.currentTimeMillis() / 1000);
        c.send(crs(5692, time));
        sendCount(r);
        if (!c.owner) {
            c.send(crs(5677, gameState(r)));
        }
        if (r.anchor.room.fish) { // the fishing game's players
            JsonObject list = new JsonObject();
            JsonArray ulist = new JsonArray();
            synchronized (state) {
                for (long uid : r.anchor.room.fishPlayers) {
                    ulist.add(seat(uid));
                }
            }
            list.add("ulist", ulist);
            c.send(crs(5674, list));
        }
        c.send(ev("value", "onLiveShowMoneyChangeNotify", String.valueOf(r.anchor.room.income)));
    }

    /** Leaves the client's room: the others get onUserLeave and the count; the anchor's leave ends the show. */
    private void leave(Client c) {
        Room r = c.room;
        if (r == null) {
            return;
        }
        r.members.remove(c);
        c.room = null;
        r.mics.values().remove(c.uid());
        if (r.owner == c) {
            r.owner = null;
            if (!r.showEnded) {
                endShow(r, null);
            }
        }
        for (Client x : r.members) {
            x.send(ev("base", "onUserLeave", c.uid(), 0, c.account.nick));
        }
        if (r.members.isEmpty()) {
            rooms.remove(r.id);
        } else {
            sendCount(r);
        }
    }

    /** The show summary to the anchor (when asking) and to every viewer; the room stops being live. */
    private void endShow(Room r, Client anchor) {
        JsonObject data = showData(r);
        if (anchor != null) {
            anchor.send(crs(5644, data));
        }
        for (Client x : r.members) {
            if (x != anchor) {
                x.send(crs(5644, data));
            }
        }
        r.showEnded = true;
        state.setLive(r.anchor.userId, false);
        ingest.forget(r.id);
    }

    // ---------------------------------------------------------------- room traffic

    /** GetLiveShowData (LogicCenter.leaveRoom): from the anchor ends the show; a viewer leaves the room. */
    private void liveData(Client c, JsonObject m) {
        if (c.owner && c.room.owner == c && !c.room.showEnded) {
            endShow(c.room, c);
        } else if (c.owner) {
            c.send(crs(5644, showData(c.room)));
        } else {
            leave(c);
        }
    }

    private void like(Client c, JsonObject m) {
        c.room.likes++;
        for (Client x : c.room.members) {
            x.send(ev("value", "onSendLikeNotify", c.uid()));
        }
    }

    /** sendChat (follow notices and plain lines): the shown text is style when set, else text. */
    private void sendChat(Client c, JsonObject m) {
        if (c.room.gagged.contains(c.uid())) {
            return;
        }
        String text = str(m, "text");
        String style = str(m, "style");
        relay(c, (int) num(m, "type"), num(m, "to"), text, style.isEmpty() ? text : style);
    }

    private void request(Client c, JsonObject m) throws Exception {
        int cmd = (int) num(m, "cmd");
        Req h = reqs.get(cmd);
        if (h == null) {
            StubServer.log("room: req " + cmd + " not handled yet");
            return;
        }
        String json = str(m, "json");
        h.handle(c, json.isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject());
    }

    /** 5555 chat request (dropped from a gagged user); danmu types (16/18/19, by voice 80/82/83) are charged and broadcast as 5661. */
    private void chat(Client c, JsonObject j) {
        int type = (int) num(j, "type");
        if (c.room.gagged.contains(c.uid())) {
            return;
        }
        if (type == 16 || type == 18 || type == 19 || type == 80 || type == 82 || type == 83) {
            danmu(c, j, type);
            return;
        }
        relay(c, type, num(j, "destUid"), str(j, "control"), str(j, "chatmsg"));
    }

    /** onChatMessage(type, from, to, nick, msg, filter) to everyone else in the room; filter is the shown text. */
    private void relay(Client c, int type, long to, String msg, String shown) {
        for (Client x : c.room.members) {
            if (x != c) {
                x.send(ev("base", "onChatMessage", type, c.uid(), to, nick(c.account, c.user), msg, shown));
            }
        }
    }

    // ---------------------------------------------------------------- danmu, management, red packets

    /** Danmu chat types 16/18/19 (by voice 80/82/83) as 5661 display types: 3 this room, 2 all rooms, 1 site-wide. */
    static int danmuDistype(int type) {
        switch (type & ~64) {
            case 16:
                return 3;
            case 18:
                return 2;
            default:
                return 1;
        }
    }

    /** Danmu prices: 200 in the room (what the client assumes without a price list), 1000 all rooms, 5000 site-wide. */
    static long danmuPrice(int distype) {
        return distype == 3 ? 200 : distype == 2 ? 1000 : 5000;
    }

    /** Changes a balance (delta < 0 charges) and tells the user's connections (380). */
    private void moveMoney(Account a, long delta) {
        long balance;
        synchronized (state) {
            a.balance += delta;
            balance = a.balance;
        }
        for (Client x : clients) {
            if (x.uid() == a.userId) {
                x.send(ev("base", "onBalanceNotify", balance));
            }
        }
    }

    /** A 5555 danmu: charged, then 5661 to the room (display type 3) or to every room. */
    private void danmu(Client c, JsonObject j, int type) {
        Account a = c.account;
        int distype = danmuDistype(type);
        long price = danmuPrice(distype);
        if (a.balance < price) {
            moveMoney(a, 0);
            return;
        }
        moveMoney(a, -price);
        JsonObject d = new JsonObject();
        d.addProperty("distype", distype);
        d.addProperty("fid", a.userId);
        d.addProperty("fname", nick(a, c.user));
        d.addProperty("fpnum", a.photoNum);
        d.addProperty("fpl1", a.consumeBase);
        d.addProperty("fpl2", a.consumeLevel);
        d.add("identity", new JsonArray());
        d.addProperty("gcontent", str(j, "chatmsg"));
        d.addProperty("aid", c.room.anchor.userId);
        for (Client x : distype == 3 ? c.room.members : clients) {
            if (x.room != null) {
                x.send(crs(5661, d));
            }
        }
    }

    private static Client member(Room r, long uid) {
        for (Client x : r.members) {
            if (x.uid() == uid) {
                return x;
            }
        }
        return null;
    }

    private static void notifyOperated(Room r, long initiator, long dest, int op, String reason) {
        for (Client x : r.members) {
            x.send(ev("base", "onUserBeOperatedNotify", initiator, dest, op, reason));
        }
    }

    /**
     * manage {uid, action, code, reason}. Rights by manage level, as the app's user card offers them
     * (UserManagerWrap): the anchor (90) and a super admin (240) appoint (10/11), gag (12/13) and kick
     * (15, 36, 29 IP ban; code = minutes barred from the room); appointed admins (80) gag and kick; an
     * official (230) appoints and gags; a patrol (220) nothing. Only the anchor kicks a user of the
     * operator's level or above. Operator: onManageUserResult 14 ok (373) / 15 failed (374) for
     * kicks, 12 (376) for a failed gag, the op itself (2001) otherwise. Room: onUserBeOperatedNotify
     * (375/377, 255 to the kicked, 249 + 254 to the rest, 2002 for other ops).
     */
    private void manage(Client c, JsonObject m) {
        Room r = c.room;
        long target = num(m, "uid");
        int op = (int) num(m, "action");
        String reason = str(m, "reason");
        boolean isAnchor = c.uid() == r.anchor.userId;
        int level = manageLevel(c.account, r);
        Client t = member(r, target);
        boolean ok = mayManage(level, op) && t != null && target != r.anchor.userId && target != c.uid();
        switch (op) {
            case 12:
            case 13:
                if (!ok) {
                    c.send(ev("base", "onManageUserResult", target, 12, 0, "没有权限"));
                    return;
                }
                if (op == 12) {
                    r.gagged.add(target);
                } else {
                    r.gagged.remove(target);
                }
                notifyOperated(r, c.uid(), target, op, reason);
                return;
            case 15:
            case 36:
            case 29:
                if (!ok || !isAnchor && manageLevel(t.account, r) >= level) {
                    c.send(ev("base", "onManageUserResult", target, 15, 0, "踢出失败"));
                    return;
                }
                c.send(ev("base", "onManageUserResult", target, 14, 1, "已踢出"));
                notifyOperated(r, c.uid(), target, op == 36 ? 15 : op, reason);
                r.kickedUntil.put(target, System.currentTimeMillis() + Math.max(1, num(m, "code")) * 60000L);
                r.members.remove(t);
                t.room = null;
                r.mics.values().remove(target);
                sendCount(r);
                return;
            default:
                break;
        }
        c.send(ev("base", "onManageUserResult", target, op, ok ? 1 : 0, reason));
        if (ok) {
            if (op == 10) {
                r.admins.add(target);
            } else if (op == 11) {
                r.admins.remove(target);
            }
            notifyOperated(r, c.uid(), target, op, reason);
        }
    }

    /** The user's manage level in the room: 90 the anchor, else the account's platform level, else 80 for an appointed admin. */
    private static int manageLevel(Account a, Room r) {
        return a.userId == r.anchor.userId ? 90 : a.manageLevel != 0 ? a.manageLevel : r.admins.contains(a.userId) ? 80 : 0;
    }

    private static boolean mayManage(int level, int op) {
        switch (level) {
            case 90:
            case 240:
                return true;
            case 80:
                return op != 10 && op != 11;
            case 230:
                return op >= 10 && op <= 13;
            default:
                return false;
        }
    }

    /** hermit {hermit}: held for the user list (state bit 2); everyone in the room hears it (302). */
    private void hermit(Client c, JsonObject m) {
        boolean hidden = "true".equals(str(m, "hermit")) || num(m, "hermit") != 0;
        if (hidden) {
            c.room.hidden.add(c.uid());
        } else {
            c.room.hidden.remove(c.uid());
        }
        for (Client x : c.room.members) {
            x.send(ev("base", "onUserHermitStateChanged", c.uid(), hidden));
        }
    }

    /**
     * manageMic {uid, index, state}: the anchor or an admin holds mic index for a member (state 1)
     * or frees it (0). A user given a mic: onUserBeOperatedNotify op 41 (give mic) to the room.
     */
    private void manageMic(Client c, JsonObject m) {
        Room r = c.room;
        long target = num(m, "uid");
        int index = (int) num(m, "index");
        if (!mayHandleMic(c, target, "manageMic")) {
            return;
        }
        if (num(m, "state") == 0) {
            r.mics.remove(index, target);
            return;
        }
        r.mics.put(index, target);
        notifyOperated(r, c.uid(), target, 41, "");
    }

    /** Only the anchor or an admin handles the mic, and only for a member of the room; a refusal is logged. */
    private boolean mayHandleMic(Client c, long target, String op) {
        Room r = c.room;
        if (c.uid() != r.anchor.userId && !r.admins.contains(c.uid()) || member(r, target) == null) {
            StubServer.log("room: " + op + " refused for " + c.uid());
            return false;
        }
        return true;
    }

    /** insertMic {uid, minutes}: the anchor or an admin puts a member on the mic out of turn for minutes (op 41 to the room). */
    private void insertMic(Client c, JsonObject m) {
        Room r = c.room;
        long target = num(m, "uid");
        if (!mayHandleMic(c, target, "insertMic")) {
            return;
        }
        r.insertedUntil.put(target, System.currentTimeMillis() + Math.max(1, num(m, "minutes")) * 60000L);
        notifyOperated(r, c.uid(), target, 41, "");
    }

    /** One red packet: shares still to grab, grabbers, money grabbed; open five minutes. */
    static final class RedPacket {
        final long id;
        final Account sender;
        final long sum;
        final List<Long> shares = new ArrayList<>();
        final Set<Long> grabbed = new LinkedHashSet<>();
        final long expires = System.currentTimeMillis() + 5 * 60000L;
        long robbed;
        boolean ended;

        RedPacket(long id, Account sender, long sum, int count) {
            this.id = id;
            this.sender = sender;
            this.sum = sum;
            long left = sum;
            for (int i = count; i > 1; i--) { // random shares of at least 1, twice the mean at most
                long share = 1 + (long) (RANDOM.nextDouble() * (2 * (left / i) - 1));
                share = Math.min(share, left - (i - 1));
                shares.add(share);
                left -= share;
            }
            shares.add(left);
        }
    }

    private long nextRedPacketId = 1;

    /** 5681 {uid, redPacketSumMoney, redPacketNum, isJdy, redPacketType}: charged and split; 5682 to the room (to the sender only when refused). */
    private void sendRedPacket(Client c, JsonObject j) {
        long sum = num(j, "redPacketSumMoney");
        int count = (int) num(j, "redPacketNum");
        JsonObject rs = new JsonObject();
        rs.addProperty("redPacketSenderId", c.uid());
        if (sum < 60000 || count < 10 || count > 1000 || c.account.balance < sum) {
            rs.addProperty("err_code", -1);
            rs.addProperty("bigRedPacketId", 0);
            c.send(crs(5682, rs));
            return;
        }
        moveMoney(c.account, -sum);
        RedPacket p = new RedPacket(nextRedPacketId++, c.account, sum, count);
        c.room.redPackets.put(p.id, p);
        rs.addProperty("err_code", 0);
        rs.addProperty("bigRedPacketId", p.id);
        for (Client x : c.room.members) {
            x.send(crs(5682, rs));
        }
    }

    /**
     * 5683 {uid, redPacketSenderId, bigRedPacketId}: 5684 to the grabber, err_code 0 with robpoint
     * credited, -311 none left, -315 expired or unknown, -312 grabbed already.
     */
    private void grabRedPacket(Client c, JsonObject j) {
        RedPacket p = c.room.redPackets.get(num(j, "bigRedPacketId"));
        JsonObject rs = new JsonObject();
        rs.addProperty("redPacketSenderId", p != null ? p.sender.userId : num(j, "redPacketSenderId"));
        rs.addProperty("redPacketSenderName", p != null ? p.sender.nick : "");
        rs.addProperty("senderHeaderImage", String.valueOf(p != null ? p.sender.photoNum : 0));
        int err = 0;
        long share = 0;
        if (p == null || System.currentTimeMillis() > p.expires) {
            err = -315;
            if (p != null) {
                endRedPacket(p);
            }
        } else if (p.grabbed.contains(c.uid())) {
            err = -312;
        } else if (p.shares.isEmpty()) {
            err = -311;
        } else {
            share = p.shares.remove(p.shares.size() - 1);
            p.grabbed.add(c.uid());
            p.robbed += share;
            moveMoney(c.account, share);
        }
        rs.addProperty("err_code", err);
        rs.addProperty("robpoint", share);
        c.send(crs(5684, rs));
        if (p != null && err == 0 && p.shares.isEmpty()) {
            endRedPacket(p);
        }
    }

    /** All grabbed or expired: the rest goes back to the sender, who gets the summary 5686. */
    private void endRedPacket(RedPacket p) {
        if (p.ended) {
            return;
        }
        p.ended = true;
        long residue = p.sum - p.robbed;
        p.shares.clear();
        if (residue > 0) {
            moveMoney(p.sender, residue);
        }
        JsonObject end = new JsonObject();
        end.addProperty("redPacketSenderId", p.sender.userId);
        end.addProperty("redPacketSumMoney", p.sum);
        end.addProperty("alreadyRobNum", p.grabbed.size());
        end.addProperty("alreadyRobMoney", p.robbed);
        end.addProperty("redPacketResidueSumMoney", residue);
        for (Client x : clients) {
            if (x.uid() == p.sender.userId && x.room != null) {
                x.send(crs(5686, end));
            }
        }
    }

    /**
     * 5693 custom message {target 0 room / 7 anchor / 8 recipients, type, content, recipients, uid}:
     * types 0/1 as a pop-up note (5669 type 1), 2/3 as a flying note (5667 type 2); odd types are
     * UBB text (subtype 1). Only the anchor and admins may send.
     */
    private void customNote(Client c, JsonObject j) {
        Room r = c.room;
        if (c.uid() != r.anchor.userId && !r.admins.contains(c.uid())) {
            return;
        }
        int type = (int) num(j, "type");
        int target = (int) num(j, "target");
        Set<Long> to = new LinkedHashSet<>();
        if (j.has("recipients") && j.get("recipients").isJsonArray()) {
            for (JsonElement e : j.getAsJsonArray("recipients")) {
                to.add(e.getAsLong());
            }
        }
        JsonObject note = new JsonObject();
        note.addProperty("type", type < 2 ? 1 : 2);
        note.addProperty("subtype", type % 2);
        note.addProperty("content", str(j, "content"));
        for (Client x : r.members) {
            if (target == 0 || target == 7 && x.uid() == r.anchor.userId || target == 8 && to.contains(x.uid())) {
                x.send(crs(type < 2 ? 5669 : 5667, note));
            }
        }
    }

    /**
     * 5695 SuperUtilRQ {suid, duid, tuid, type}: queries (1, 3, 6) go to the anchor duid, whose app
     * answers (2, 4, 7) go back to suid; type 5 cuts the anchor's stream (the show ends).
     */
    private void superUtil(Client c, JsonObject j) {
        int type = (int) num(j, "type");
        Room r = c.room;
        if (type == 5) {
            if (num(j, "duid") == r.anchor.userId && !r.showEnded && r.owner != null) {
                endShow(r, r.owner);
            }
            return;
        }
        long to = type == 1 || type == 3 || type == 6 ? num(j, "duid") : num(j, "suid");
        Client x = member(r, to);
        if (x != null) {
            x.send(crs(5695, j));
        }
    }

    // ---------------------------------------------------------------- gifts

    /**
     * 5690 gift {uid, destUid (0 = the anchor), propid, propName, useCount, usePacket}: price x count
     * moves from the sender's balance to the receiver (no backpack here, usePacket is paid the same);
     * a gift to the anchor adds to the income and to the sender's total in its givers. Sender: 380, then 266 onSendGiftResult(0, uid, gift
     * property, "", balance). Room: 262 onGiftNotifyEx, 272 income when the anchor got it, 5589 for
     * property 2 (big) or 50 (No1); the show's owner also 5671 (source 1), which its screen shows. Unknown gift or receiver, or too little balance: 380 and
     * 266(1, uid, -1 = ZhiboGiftDialog.SEND_NO_BALANCE, ...), nothing charged.
     */
    private void gift(Client c, JsonObject j) {
        Account a = c.account;
        Room r = c.room;
        StubState.Gift g = state.gift((int) num(j, "propid"));
        int count = (int) Math.max(1, num(j, "useCount"));
        long to = num(j, "destUid") == 0 ? r.anchor.userId : num(j, "destUid");
        Account dest = state.account(to);
        if (g == null || dest == null || !state.transfer(a.userId, to, g.price * count)) {
            moveMoney(a, 0);
            c.send(ev("value", "onSendGiftResult", 1, a.userId, -1, "", (int) a.balance));
            return;
        }
        moveMoney(a, 0);
        if (dest != a) {
            moveMoney(dest, 0);
        }
        c.send(ev("value", "onSendGiftResult", 0, a.userId, g.property, "", (int) a.balance));
        Client destClient = member(r, to);
        String toNick = nick(dest, destClient != null ? destClient.user : null);
        String fromNick = nick(a, c.user);
        boolean toAnchor = to == r.anchor.userId;
        if (toAnchor) {
            state.credit(r.anchor, a.userId, g.price * count);
        }
        JsonObject big = new JsonObject();
        big.addProperty("gid", g.giftId);
        big.addProperty("fid", a.userId);
        big.addProperty("fname", fromNick);
        big.addProperty("fpnum", a.photoNum);
        big.addProperty("fpl1", a.consumeBase);
        big.add("fidentity", new JsonArray());
        big.addProperty("tid", to);
        big.addProperty("tname", toNick);
        big.addProperty("tpnum", dest.photoNum);
        big.add("tidentity", new JsonArray());
        big.addProperty("gname", g.name);
        big.addProperty("gcount", count);
        for (Client x : r.members) {
            x.send(ev("value", "onGiftNotifyEx", a.userId, to, g.giftId, g.name, count, (int) g.price, 1,
                    a.consumeLevel, count, fromNick, toNick, 0, "")); // the 9th is what the rooms show as the count received
            if (toAnchor) {
                x.send(ev("value", "onLiveShowMoneyChangeNotify", String.valueOf(r.anchor.room.income)));
            }
            if (g.property == 2 || g.property == 50) {
                x.send(crs(5589, big));
            }
        }
        if (r.owner != null) { // the anchor's room screen shows gifts from 5671 (source 1)
            JsonObject h = new JsonObject();
            h.addProperty("source", 1);
            h.addProperty("uid", a.userId);
            h.addProperty("destuid", to);
            h.addProperty("propid", g.giftId);
            h.addProperty("propname", g.name);
            h.addProperty("ucount", count);
            h.addProperty("rcount", count);
            h.addProperty("name", urlEncode(fromNick));
            h.addProperty("destname", urlEncode(toNick));
            h.addProperty("dest_exp", String.valueOf(r.anchor.room.income));
            r.owner.send(crs(5671, h));
        }
    }

    private static String urlEncode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- computed answers

    /** 5644 {audience, m, newfans, activetime, showtimes, liketimes}; showtimes is the anchor's name (the end pages show it so). */
    private JsonObject showData(Room r) {
        Account a = r.anchor;
        JsonObject d = new JsonObject();
        d.addProperty("audience", String.valueOf(r.audience.size()));
        d.addProperty("m", String.valueOf(Math.max(0, a.room.income - r.incomeAtStart)));
        d.addProperty("newfans", String.valueOf(Math.max(0, state.fans(a.userId).size() - r.fansAtStart)));
        d.addProperty("activetime", (int) ((System.currentTimeMillis() - r.showStart) / 1000));
        d.addProperty("showtimes", a.nick);
        d.addProperty("liketimes", String.valueOf(r.likes));
        return d;
    }

    /** CrsGameState bits of a room: 8 a phone game streamed (as the anchor lists' anchorState), 0 the fishing game open. */
    private static int gameBits(StubState.Room room) {
        return (room.game.isEmpty() ? 0 : 1 << 8) | (room.fish ? 1 : 0);
    }

    private static JsonObject seat(long uid) {
        JsonObject u = new JsonObject();
        u.addProperty("uid", uid);
        return u;
    }

    /**
     * A player joined the room's fishing game (the game engine, which this stand-in does not run,
     * reports it): seated while fewer than 6 play, then 5673 to the room. False when no seat.
     */
    public synchronized boolean fishJoin(int roomId, long uid) {
        Room r = rooms.get(roomId);
        synchronized (state) {
            if (r == null || !r.anchor.room.fish || r.anchor.room.fishPlayers.size() >= 6) {
                return false;
            }
            r.anchor.room.fishPlayers.remove(uid);
            r.anchor.room.fishPlayers.add(uid);
        }
        for (Client x : r.members) {
            x.send(crs(5673, seat(uid)));
        }
        return true;
    }

    /** 5675 game chat {content, gtype}: to everyone in the room, from the sender. */
    private void gameChat(Client c, JsonObject j) {
        Room r = c.room;
        if (r == null || !r.anchor.room.fish) {
            return;
        }
        JsonObject chat = new JsonObject();
        chat.addProperty("anchorid", r.anchor.userId);
        chat.addProperty("uid", c.uid());
        chat.addProperty("gtype", num(j, "gtype"));
        chat.addProperty("content", str(j, "content"));
        chat.addProperty("nickname", c.account.nick);
        for (Client x : r.members) {
            x.send(crs(5675, chat));
        }
    }

    /** 5677 {anchorid, state, screenType, gtype (the game's id in the game list, 0 if not listed)}. */
    private JsonObject gameState(Room r) {
        JsonObject g = new JsonObject();
        g.addProperty("anchorid", r.anchor.userId);
        g.addProperty("state", gameBits(r.anchor.room));
        g.addProperty("screenType", r.anchor.room.screenType);
        int gtype = 0;
        for (StubState.Game x : state.games()) {
            if (x.gameName.equals(r.anchor.room.game)) {
                gtype = x.gameid;
            }
        }
        g.addProperty("gtype", gtype);
        return g;
    }

    private void sendCount(Room r) {
        JsonObject count = new JsonObject();
        count.addProperty("anchorid", r.anchor.userId);
        count.addProperty("count", users(r).size());
        for (Client x : r.members) {
            x.send(crs(5668, count));
        }
    }

    /** The anchor (present or not) and then every member, once each. */
    private JsonArray users(Room r) {
        JsonArray list = new JsonArray();
        Set<Long> seen = new LinkedHashSet<>();
        JsonObject anchorUser = r.owner != null ? r.owner.user : new JsonObject();
        list.add(userJson(r.anchor, anchorUser, r));
        seen.add(r.anchor.userId);
        for (Client x : r.members) {
            if (seen.add(x.uid())) {
                list.add(userJson(x.account, x.user, r));
            }
        }
        return list;
    }

    /** A user as KernelLink builds UserLiveInRoom from it; levels from the state. */
    private JsonObject userJson(Account a, JsonObject sent, Room r) {
        JsonObject u = new JsonObject();
        u.addProperty("uid", a.userId);
        u.addProperty("nick", nick(a, sent));
        u.addProperty("photo", a.photoNum);
        u.addProperty("ubase", a.consumeBase);
        u.addProperty("ulevel", a.consumeLevel);
        u.addProperty("abase", a.incomeBase);
        u.addProperty("alevel", a.incomeLevel);
        u.addProperty("state", (r.gagged.contains(a.userId) ? 1 : 0) | (r.hidden.contains(a.userId) ? 2 : 0));
        u.addProperty("sex", "0".equals(a.sex) ? 0 : 1);
        u.addProperty("manage", manageLevel(a, r));
        return u;
    }

    private static String nick(Account a, JsonObject sent) {
        return a.nick != null && !a.nick.isEmpty() ? a.nick : str(sent, "nick");
    }

    private boolean tokenOk(long uid, String token) {
        return state.tokenMatches(uid, token) || state.tokenMatches(uid, StubServer.decodeSecret(token));
    }

    /** The anchor whose room has the id, else the anchor with the user id. */
    private Account anchorOf(int roomId, long anchorId) {
        Account byId = null;
        for (Account a : state.searchable()) {
            if (a.room != null && a.room.roomId == roomId) {
                return a;
            }
            if (a.room != null && a.userId == anchorId) {
                byId = a;
            }
        }
        return byId;
    }

    // ---------------------------------------------------------------- protocol helpers

    /** {"p": process, "cb": callback, "args": [...]}: Numbers, Strings, Booleans and JSON as given. */
    public static JsonObject ev(String process, String callback, Object... args) {
        JsonObject o = new JsonObject();
        o.addProperty("p", process);
        o.addProperty("cb", callback);
        JsonArray a = new JsonArray();
        for (Object x : args) {
            if (x instanceof Number) {
                a.add((Number) x);
            } else if (x instanceof Boolean) {
                a.add((Boolean) x);
            } else if (x instanceof JsonElement) {
                a.add((JsonElement) x);
            } else {
                a.add(x == null ? null : String.valueOf(x));
            }
        }
        o.add("args", a);
        return o;
    }

    /** A JSON notify: onLiveShowCommonMsgJson(type, json as UTF-8 bytes). */
    public static JsonObject crs(int type, JsonObject body) {
        return ev("base", "onLiveShowCommonMsgJson", type, body.toString());
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long num(JsonObject o, String k) {
        try {
            JsonElement e = o == null ? null : o.get(k);
            return e == null || e.isJsonNull() ? 0 : e.getAsLong();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }
}
