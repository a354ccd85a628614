/*
 * Stand-in for the platform's profile endpoints (a stand-in, not the product's server): profile
 * edits (UserSet.editUserInfo: nickname, sex, birthday, signature), the real-name check
 * (RZContentFragment → zmop/enter.html, handing out a Zhima biz_no) and the daily sign-in
 * (SignDialog: get_signIn_task.fcgi and user_signIn.fcgi; one sign-in a day, a prize of U points
 * per day of the week added to the balance). Every answer is computed from StubState.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;
import stubserver.StubState.Account;

final class ProfileApi {

    /** Same placeholders as SignDialog.requestSignTask / requestSignIn. */
    static final String SIGN_TASK_SALT = "SIGN_TASK_SALT_PLACEHOLDER";
    static final String SIGN_IN_SALT = "SIGN_IN_SALT_PLACEHOLDER";
    /** Longest nickname and signature the server takes (as the app's own checks). */
    static final int NICK_MAX = 10;
    static final int INTRO_MAX = 25;

    private final StubServer server;
    private final StubState state;

    private ProfileApi(StubServer server) {
        this.server = server;
        this.state = server.state();
    }

    static void register(StubServer server) {
        final ProfileApi api = new ProfileApi(server);
        server.route("/userinfo/editinfo.html", api::editInfo);
        server.route("/userinfo/zmop/enter.html", api::realName);
        server.route("/cgi-bin/get_signIn_task.fcgi", api::signTask);
        server.route("/cgi-bin/user_signIn.fcgi", api::signIn);
    }

    // ---------------------------------------------------------------- profile edits

    /**
     * editinfo.html: user_sex 0|1, nick_nm and user_intro URL-encoded by the app, user_birth
     * yyyy-MM-dd or empty → ShowLoginInfo of the changed account (texts plain: this caller does
     * not URL-decode them).
     */
    private Response editInfo(Request r) throws StubServer.TokenError {
        Account a = server.tokenUser(r);
        if (a == null) {
            throw new StubServer.TokenError("editinfo without user_id/token");
        }
        String nick = decode(r.param("nick_nm")).trim();
        String intro = decode(r.param("user_intro")).trim();
        String sex = r.param("user_sex");
        String birth = r.param("user_birth").trim();
        if (nick.isEmpty() || nick.length() > NICK_MAX) {
            return Response.json(StubServer.result(-1, "昵称须为1到" + NICK_MAX + "个字", null));
        }
        if (intro.length() > INTRO_MAX) {
            return Response.json(StubServer.result(-2, "签名不能超过" + INTRO_MAX + "个字", null));
        }
        if (!"0".equals(sex) && !"1".equals(sex)) {
            return Response.json(StubServer.result(-3, "性别错误", null));
        }
        if ("0".equals(birth)) {
            birth = ""; // OnleFragment (new account): no birthday yet
        }
        if (!birth.isEmpty() && !birth.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return Response.json(StubServer.result(-4, "生日格式错误", null));
        }
        synchronized (state) {
            a.nick = nick;
            a.intro = intro;
            a.sex = sex;
            a.birth = birth;
        }
        JsonObject answer = AccountApi.loginAnswer(a, r.param("token"));
        JsonObject info = answer.getAsJsonObject("data").getAsJsonObject("info");
        info.addProperty("nick_nm", a.nick);
        info.addProperty("user_intro", a.intro);
        return Response.json(answer);
    }

    // ---------------------------------------------------------------- real-name check

    /**
     * zmop/enter.html: name (URL-encoded, then Base64) and cardid (Base64) → ZMinfo: code 100 with a
     * biz_no for Zhima; -101 a card number that is no valid resident id; -103 already passed;
     * -102 name missing.
     */
    private Response realName(Request r) throws StubServer.TokenError {
        Account a = server.tokenUser(r);
        if (a == null) {
            throw new StubServer.TokenError("real-name check without user_id/token");
        }
        String name = StubServer.decodeSecret(r.param("name"));
        name = name == null ? "" : decode(name).trim();
        String card = StubServer.decodeSecret(r.param("cardid"));
        card = card == null ? "" : card.trim().toUpperCase(Locale.ROOT);
        JsonObject o = new JsonObject();
        synchronized (state) {
            if (a.realState == 2) {
                o.addProperty("code", "-103");
                o.addProperty("error_message", "already certified");
            } else if (name.isEmpty()) {
                o.addProperty("code", "-102");
                o.addProperty("error_message", "name missing");
            } else if (!validIdCard(card)) {
                o.addProperty("code", "-101");
                o.addProperty("error_message", "invalid id card number");
            } else {
                a.realName = name;
                a.realCard = card;
                a.realState = 1;
                o.addProperty("code", "100");
                o.addProperty("biz_no", "ZM" + a.userId + "_" + PayApi.md5(name + card).substring(0, 12));
                o.addProperty("error_message", "");
            }
        }
        return Response.json(o);
    }

    /** An 18-character resident id: 17 digits, a real birth date, and the ISO 7064 MOD 11-2 check character. */
    static boolean validIdCard(String card) {
        if (card == null || !card.matches("\\d{17}[0-9X]")) {
            return false;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        f.setLenient(false);
        try {
            f.parse(card.substring(6, 14));
        } catch (Exception e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (card.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == card.charAt(17);
    }

    // ---------------------------------------------------------------- daily sign-in

    /** get_signIn_task.fcgi: SignTaskInfo of the week (Monday to Sunday); guests get ret "-500". */
    private Response signTask(Request r) throws StubServer.TokenError {
        Account a = signUser(r, SIGN_TASK_SALT, "get_signIn_task");
        JsonObject o = new JsonObject();
        if (a == null || a.guest) {
            o.addProperty("ret", a == null ? "-1" : "-500");
            o.addProperty("msg", a == null ? "签名错误" : "游客不能签到");
            return Response.json(o);
        }
        Calendar now = Calendar.getInstance();
        int dayOfWeek = weekDay(now);
        JsonArray prizes = new JsonArray();
        for (int day = 1; day <= 7; day++) {
            JsonObject p = new JsonObject();
            p.addProperty("i_type", 0);
            p.addProperty("level", 0);
            p.addProperty("gift_type", 1);
            p.addProperty("gift_pic", "");
            p.addProperty("gift_num", prize(day));
            prizes.add(p);
        }
        synchronized (state) {
            o.addProperty("ret", "0");
            o.addProperty("msg", "");
            o.addProperty("signCount", signedThisWeek(a, now));
            o.addProperty("signStatus", a.signDates.contains(day(now)) ? 1 : 0);
        }
        o.addProperty("sign_type", 2);
        o.addProperty("remain_day", 7 - dayOfWeek);
        o.addProperty("remain_hours", 23 - now.get(Calendar.HOUR_OF_DAY));
        o.addProperty("server_time", String.valueOf(now.getTimeInMillis() / 1000));
        o.add("prize", prizes);
        return Response.json(o);
    }

    /** user_signIn.fcgi: signs today in and adds the day's prize (U points) to the balance; once a day (ret -400). */
    private Response signIn(Request r) throws StubServer.TokenError {
        Account a = signUser(r, SIGN_IN_SALT, "user_signIn");
        JsonObject o = new JsonObject();
        if (a == null || a.guest) {
            o.addProperty("ret", a == null ? -1 : -1000);
            o.addProperty("msg", a == null ? "签名错误" : "游客不能签到");
            return Response.json(o);
        }
        Calendar now = Calendar.getInstance();
        synchronized (state) {
            String today = day(now);
            if (a.signDates.contains(today)) {
                o.addProperty("ret", -400);
                o.addProperty("msg", "今天已经签到过了");
                return Response.json(o);
            }
            int n = signedThisWeek(a, now) + 1;
            a.signDates.add(today);
            a.balance += prize(n);
            o.addProperty("ret", 0);
            o.addProperty("msg", "");
            o.addProperty("gift_type", 1);
            o.addProperty("gift_num", prize(n));
            o.addProperty("times", 1);
            o.addProperty("gift_name", "U点");
            o.addProperty("gift_pic", "");
        }
        return Response.json(o);
    }

    /** The account when user_id + token match and sign = md5(user_id + version + salt + token + reg_mac + action); else null. */
    private Account signUser(Request r, String salt, String action) throws StubServer.TokenError {
        Account a = server.tokenUser(r);
        if (a == null) {
            throw new StubServer.TokenError(action + " without user_id/token");
        }
        String expected = PayApi.md5(r.param("user_id") + r.param("version") + salt + r.param("token")
                + r.param("reg_mac") + action);
        return expected.equals(r.param("sign")) ? a : null;
    }

    /** U points for the n-th sign-in of the week. */
    private static int prize(int n) {
        return 10 * n;
    }

    private static int weekDay(Calendar c) {
        int d = c.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
        return (d < 0 ? d + 7 : d) + 1;
    }

    private static int signedThisWeek(Account a, Calendar now) {
        Calendar monday = (Calendar) now.clone();
        monday.add(Calendar.DAY_OF_MONTH, 1 - weekDay(now));
        String from = day(monday);
        int n = 0;
        for (String d : a.signDates) {
            if (d.compareTo(from) >= 0 && d.compareTo(day(now)) <= 0) {
                n++;
            }
        }
        return n;
    }

    private static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(c.getTimeInMillis()));
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return s;
        }
    }
}
