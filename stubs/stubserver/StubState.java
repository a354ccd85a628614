/*
 * Stand-in for the platform's account, room and gift data (a stand-in, not the product's server):
 * the in-memory state of StubServer, seeded from stubs/stubserver/seed.json (a few accounts, some
 * of them anchors with live rooms, the home tabs, banners, ads, gifts with prices, switches).
 * Every method is synchronized on the state; the handlers compute their answers from it.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class StubState {

    /** The seed file's shape. */
    public static final class Seed {
        public Net net = new Net();
        public List<Account> accounts = new ArrayList<>();
        public List<Tab> tabs = new ArrayList<>();
        public List<Gift> gifts = new ArrayList<>();
        public List<Banner> banners = new ArrayList<>();
        public List<JsonObject> ads = new ArrayList<>();
        public JsonObject switches = new JsonObject();
        public Realver realver = new Realver();
        /** Like-animation image names (likes.json), shown from yesterday to tomorrow. */
        public List<String> likeImages = new ArrayList<>();
        /** Coins a guest gets from the visitor pool; 0 = pool closed. */
        public long visitorCoins;
        /** The word filter's words (Word_410.ucw, one per line). */
        public List<String> words = new ArrayList<>();
        /** The games an anchor can stream (get_anchor_game_info.fcgi). */
        public List<Game> games = new ArrayList<>();
        /** The newest release (version.json). */
        public Release release = new Release();
        /** pay.json's pay type: 3 pays in the cashier (PayCallBack), others on the H5 pay page. */
        public int payType = 3;
    }

    /** The newest Pink Live release: its version name, APK file name, notes, and whether it is forced. */
    public static final class Release {
        public String version = "1.0";
        public String file = "";
        public String info = "";
        public boolean forced;
    }

    /** One streamable game: id, name, logo id, screen type (1 landscape). */
    public static final class Game {
        public int gameid;
        public String gameName = "";
        public String logoid = "";
        public int screenType;
    }

    /** Addresses handed out to the app, all on this machine. */
    public static final class Net {
        public String roomIp = "127.0.0.1";
        public int roomPort = 18090;
        /** Replaces "${ingest}" in stream URLs. */
        public String ingest = "127.0.0.1:18091";
    }

    public static final class Account {
        public long userId;
        public String phone = "";
        public String password = "";
        public String nick = "";
        public String sex = "1";
        public int photoNum;
        /** The avatar's review state as the app reads it: 0 or 1 refused (with the remark), 2 passed, 3 under review. */
        public int avatarState = 2;
        public String avatarRemark = "";
        public long balance;
        public int consumeLevel = 1;
        public int consumeBase;
        public int incomeLevel = 1;
        public int incomeBase;
        public String birth = "";
        public String intro = "";
        public String city = "";
        public int familyId;
        public String familyName = "";
        public boolean guest;
        public String regMac = "";
        public String regDate = "";
        public List<Long> follows = new ArrayList<>();
        /** Room ids of the rooms the user collected (FavRoom). */
        public List<Long> collects = new ArrayList<>();
        /** Non-null for anchors. */
        public Room room;
        /** Aristocrat (identity type 9) level 10..70 and its end, epoch seconds; 0 = none. */
        public int guizuLevel;
        public long guizuEnd;
        /** Platform room-management level shown in every room (220 patrol, 230 official, 240 super admin); 0 = none. */
        public int manageLevel;
        /** Real-name check: 0 none, 1 sent to Zhima (waiting), 2 passed; the name and card last sent. */
        public int realState;
        public String realName = "";
        public String realCard = "";
        /** Days signed in (yyyy-MM-dd, server time). */
        public List<String> signDates = new ArrayList<>();
        /** Tokens issued at logins, newest last; a few stay valid so both programs can be logged in. */
        transient List<String> tokens = new ArrayList<>();
    }

    public static final class Room {
        public int roomId;
        public String title = "";
        public boolean live;
        public int aud;
        public String streamUrl = "";
        public String game = "";
        public String coverid = "";
        public boolean official;
        public boolean isNew;
        public boolean white;
        public int screenType;
        public int stype = 1;
        public int nobility;
        public String tag = "";
        /** The anchor's income, running total (room notify 272). */
        public long income;
        /** The income of the week named by week (yyyy-ww), for the week list. */
        public long weekIncome;
        public String week = "";
        /** Coins each user has given the anchor in gifts (user id -> total), credited with the income. */
        public Map<Long, Long> givers = new HashMap<>();
        /** The in-room fishing game is open (5677 bit 0); its players' user ids (6 seats). */
        public boolean fish;
        public List<Long> fishPlayers = new ArrayList<>();
    }

    /** A home tab as PageTabEntityConfig reads it; "tag" picks the anchors of a custom-URL tab. */
    public static final class Tab {
        @SerializedName("default")
        public String defaultX = "0";
        public String insert_time = "";
        public String jumpto = "";
        public int order_id;
        public String tab_name = "";
        public String tab_ui = "0";
        public String type = "";
        public String url = "";
        public String ym_arg = "";
        public int is_banner;
        public String banner_param = "";
        public String tag = "";
    }

    public static final class Gift {
        public int giftId;
        public String name = "";
        public long price;
        /** gift_image: the folder URL of the gift's pictures (<id>_a_t.png, <id>_a_p.gif). */
        public String image = "";
        public int property;
        public int category = 1;
        public String categoryName = "";
        public String desc = "";
        public String unit = "";
    }

    public static final class Banner {
        public String id = "";
        public String order_id = "";
        /** The tab parameter the banner shows on ("hot", "game", a banner_param, or "*"). */
        public String tab = "*";
        public String href = "";
        public String url = "";
        public String open_type = "1";
        public int tripartite;
    }

    /** realver.json: a real-name window of beforeSec..afterSec around now while state is 1. */
    public static final class Realver {
        public int state;
        public int beforeSec = 3600;
        public int afterSec = 3600;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Seed seed;
    private final Map<Long, Account> accounts = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> issuedTimes = new HashMap<>();
    private final List<Report> reports = new ArrayList<>();
    private long nextUserId;

    StubState(Seed seed) {
        this.seed = seed;
        long max = 10000;
        for (Account a : seed.accounts) {
            accounts.put(a.userId, a);
            max = Math.max(max, a.userId);
            if (a.follows == null) {
                a.follows = new ArrayList<>();
            }
        }
        nextUserId = max + 1;
    }

    /**
     * Loads the seed: system property stubserver.seed (a file), else the class-path resource
     * /stubserver/seed.json, else stubs/stubserver/seed.json found from the working directory up.
     */
    public static StubState load() throws IOException {
        String prop = System.getProperty("stubserver.seed");
        File file = prop != null && !prop.isEmpty() ? new File(prop) : null;
        InputStream in = null;
        if (file == null) {
            in = StubState.class.getResourceAsStream("/stubserver/seed.json");
            if (in == null) {
                file = StubServer.findUp("stubs/stubserver/seed.json");
            }
        }
        if (in == null) {
            if (file == null) {
                throw new IOException("stubs/stubserver/seed.json not found (set -Dstubserver.seed=<file>)");
            }
            in = new FileInputStream(file);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new StubState(StubServer.GSON.fromJson(reader, Seed.class));
        }
    }

    public Net net() {
        return seed.net;
    }

    public synchronized void setRoomServer(String ip, int port) {
        seed.net.roomIp = ip;
        seed.net.roomPort = port;
    }

    public synchronized void setIngest(String hostPort) {
        seed.net.ingest = hostPort;
    }

    public List<Tab> tabs() {
        return seed.tabs;
    }

    public List<Gift> gifts() {
        return seed.gifts;
    }

    public List<Banner> banners() {
        return seed.banners;
    }

    public List<JsonObject> ads() {
        return seed.ads;
    }

    public JsonObject switches() {
        return seed.switches;
    }

    /** Turns the switch (an "s" entry of switch_android.json) on ("1") or off ("0"). */
    public synchronized void setSwitch(String id, String on) {
        for (com.google.gson.JsonElement e : seed.switches.getAsJsonArray("s")) {
            if (id.equals(e.getAsJsonObject().get("i").getAsString())) {
                e.getAsJsonObject().addProperty("o", on);
            }
        }
    }

    public Realver realver() {
        return seed.realver;
    }

    public List<String> likeImages() {
        return seed.likeImages;
    }

    public long visitorCoins() {
        return seed.visitorCoins;
    }

    public List<String> words() {
        return seed.words;
    }

    public List<Game> games() {
        return seed.games;
    }

    public Release release() {
        return seed.release;
    }

    public synchronized int payType() {
        return seed.payType;
    }

    public synchronized void setPayType(int payType) {
        seed.payType = payType;
    }

    /**
     * The anchor's room, made for an account that has none (next free room id); a non-empty title
     * replaces the room's title.
     */
    public synchronized Room roomOf(Account a, String title) {
        if (a.room == null) {
            int max = 20000;
            for (Account x : accounts.values()) {
                if (x.room != null) {
                    max = Math.max(max, x.room.roomId);
                }
            }
            a.room = new Room();
            a.room.roomId = max + 1;
            a.room.streamUrl = "http://${ingest}/live/" + a.room.roomId + ".flv";
        }
        if (title != null && !title.isEmpty()) {
            a.room.title = title;
        }
        return a.room;
    }

    public synchronized Gift gift(int giftId) {
        for (Gift g : seed.gifts) {
            if (g.giftId == giftId) {
                return g;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- accounts and tokens

    public synchronized Account account(long userId) {
        return accounts.get(userId);
    }

    public synchronized Account accountByPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (!a.guest && phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    /** The guest account of the device, made on its first guest login. */
    public synchronized Account guestFor(String regMac) {
        for (Account a : accounts.values()) {
            if (a.guest && a.regMac.equals(regMac)) {
                return a;
            }
        }
        Account a = newAccount();
        a.guest = true;
        a.regMac = regMac == null ? "" : regMac;
        a.nick = "游客" + a.userId;
        return a;
    }

    /** A new phone account (no nickname yet: the app asks for one next). */
    public synchronized Account register(String phone, String password, String regMac) {
        Account a = newAccount();
        a.phone = phone;
        a.password = password;
        a.regMac = regMac == null ? "" : regMac;
        return a;
    }

    private Account newAccount() {
        Account a = new Account();
        a.userId = nextUserId++;
        a.regDate = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        accounts.put(a.userId, a);
        return a;
    }

    public synchronized void setPassword(Account a, String password) {
        a.password = password;
    }

    /** A fresh random token for the account; the oldest of more than 8 stops working. */
    public synchronized String issueToken(Account a) {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        if (a.tokens == null) {
            a.tokens = new ArrayList<>();
        }
        a.tokens.add(sb.toString());
        while (a.tokens.size() > 8) {
            a.tokens.remove(0);
        }
        return sb.toString();
    }

    /** Every token of the account stops working (password changed). */
    public synchronized void revokeTokens(Account a) {
        if (a.tokens != null) {
            a.tokens.clear();
        }
    }

    public synchronized boolean tokenMatches(long userId, String token) {
        Account a = accounts.get(userId);
        return a != null && a.tokens != null && token != null && !token.isEmpty() && a.tokens.contains(token);
    }

    /** The newest token of the user ("" before the first login); for tests. */
    public synchronized String tokenOf(long userId) {
        Account a = accounts.get(userId);
        return a == null || a.tokens == null || a.tokens.isEmpty() ? "" : a.tokens.get(a.tokens.size() - 1);
    }

    // ---------------------------------------------------------------- reports

    /** A user's report of another user: a preset reason and/or the reporter's own text. */
    public static final class Report {
        public final long from;
        public final long about;
        public final String reason;
        public final String text;

        Report(long from, long about, String reason, String text) {
            this.from = from;
            this.about = about;
            this.reason = reason;
            this.text = text;
        }
    }

    public synchronized void addReport(long from, long about, String reason, String text) {
        reports.add(new Report(from, about, reason, text));
    }

    /** The reports received, oldest first. */
    public synchronized List<Report> reports() {
        return new ArrayList<>(reports);
    }

    // ---------------------------------------------------------------- SMS codes and login times

    public synchronized String issueSmsCode(String phone) {
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        smsCodes.put(phone, code);
        return code;
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** True (and the code is used up) when it is the one last sent to the phone. */
    public synchronized boolean consumeSmsCode(String phone, String code) {
        String expected = smsCodes.get(phone);
        if (expected != null && expected.equals(code)) {
            smsCodes.remove(phone);
            return true;
        }
        return false;
    }

    /** A server time for the "show" login, kept 10 minutes. */
    public synchronized String issueTime() {
        long now = System.currentTimeMillis();
        for (Iterator<Long> it = issuedTimes.values().iterator(); it.hasNext(); ) {
            if (now - it.next() > 600000) {
                it.remove();
            }
        }
        String t = String.valueOf(now / 1000);
        issuedTimes.put(t, now);
        return t;
    }

    public synchronized List<String> issuedTimes() {
        return new ArrayList<>(issuedTimes.keySet());
    }

    // ---------------------------------------------------------------- anchors and follows

    /** Every account but guests, by user id (for search). */
    public synchronized List<Account> searchable() {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (!a.guest) {
                list.add(a);
            }
        }
        Collections.sort(list, new Comparator<Account>() {
            @Override
            public int compare(Account x, Account y) {
                return Long.compare(x.userId, y.userId);
            }
        });
        return list;
    }

    /** Anchors whose room is live, most viewers first. */
    public synchronized List<Account> liveAnchors() {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.room != null && a.room.live) {
                list.add(a);
            }
        }
        Collections.sort(list, new Comparator<Account>() {
            @Override
            public int compare(Account x, Account y) {
                if (x.room.aud != y.room.aud) {
                    return x.room.aud > y.room.aud ? -1 : 1;
                }
                return Long.compare(x.userId, y.userId);
            }
        });
        return list;
    }

    public synchronized void setLive(long userId, boolean live) {
        Account a = accounts.get(userId);
        if (a != null && a.room != null) {
            a.room.live = live;
        }
    }

    public synchronized List<Long> follows(long userId) {
        Account a = accounts.get(userId);
        return a == null ? new ArrayList<Long>() : new ArrayList<>(a.follows);
    }

    public synchronized List<Long> fans(long userId) {
        List<Long> fans = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.follows.contains(userId)) {
                fans.add(a.userId);
            }
        }
        Collections.sort(fans);
        return fans;
    }

    public synchronized boolean setFollow(long userId, long target, boolean follow) {
        Account a = accounts.get(userId);
        if (a == null || accounts.get(target) == null || userId == target) {
            return false;
        }
        if (follow) {
            if (!a.follows.contains(target)) {
                a.follows.add(target);
            }
        } else {
            a.follows.remove(Long.valueOf(target));
        }
        return true;
    }

    /** The anchors whose rooms the user collected, in the order collected. */
    public synchronized List<Account> collectedRooms(long userId) {
        List<Account> list = new ArrayList<>();
        Account a = accounts.get(userId);
        for (Long roomId : a == null || a.collects == null ? new ArrayList<Long>() : a.collects) {
            for (Account x : accounts.values()) {
                if (x.room != null && x.room.roomId == roomId) {
                    list.add(x);
                }
            }
        }
        return list;
    }

    /** Collects the room, or drops it when already collected; false for an unknown user or room. */
    public synchronized boolean toggleCollect(long userId, long roomId) {
        Account a = accounts.get(userId);
        boolean known = false;
        for (Account x : accounts.values()) {
            known |= x.room != null && x.room.roomId == roomId;
        }
        if (a == null || !known) {
            return false;
        }
        if (a.collects == null) {
            a.collects = new ArrayList<>();
        }
        if (!a.collects.remove(Long.valueOf(roomId))) {
            a.collects.add(roomId);
        }
        return true;
    }

    /** The stream URL of the room with the ingest address filled in. */
    public synchronized String streamUrl(Room room) {
        return room.streamUrl.replace("${ingest}", seed.net.ingest);
    }

    /** The users who gave the anchor gifts, most coins first (ties: lower user id first). */
    public synchronized List<Map.Entry<Long, Long>> givers(Account anchor) {
        List<Map.Entry<Long, Long>> list = new ArrayList<>(anchor.room == null
                ? Collections.<Long, Long>emptyMap().entrySet() : anchor.room.givers.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<Long, Long>>() {
            @Override
            public int compare(Map.Entry<Long, Long> x, Map.Entry<Long, Long> y) {
                int c = Long.compare(y.getValue(), x.getValue());
                return c != 0 ? c : Long.compare(x.getKey(), y.getKey());
            }
        });
        return list;
    }

    /** Adds a gift's coins to the anchor's income, its giver's total and this week's income. */
    public synchronized void credit(Account anchor, long giver, long coins) {
        Room room = anchor.room;
        room.income += coins;
        room.givers.merge(giver, coins, Long::sum);
        room.weekIncome = weekIncome(room) + coins;
        room.week = thisWeek();
    }

    /** The room's income in this week (0 when its last gift came in an earlier week). */
    public synchronized long weekIncome(Room room) {
        return thisWeek().equals(room.week) ? room.weekIncome : 0;
    }

    private static String thisWeek() {
        return new java.text.SimpleDateFormat("YYYY-ww", java.util.Locale.CHINA).format(new java.util.Date());
    }

    /** Moves coins from one account to another; false when the sender lacks them. */
    public synchronized boolean transfer(long from, long to, long amount) {
        Account a = accounts.get(from);
        Account b = accounts.get(to);
        if (a == null || b == null || amount < 0 || a.balance < amount) {
            return false;
        }
        a.balance -= amount;
        b.balance += amount;
        return true;
    }
}
