/*
 * Stand-in for the platform's web pages and files the app opens (a stand-in, not the product's
 * server): the version file behind MyApplication's update prompt (the state's release); plain
 * pages of fixed content (the terms, the Live Assistant's help and streaming agreement); pages
 * computed from StubState (the week list: anchors by this week's income; the gift record: the
 * coins a user gave each anchor); and the real-name check of the start-live gate and the Live
 * Assistant's settings (getrealver.html: the account's check state as AuthenticateUtil reads it;
 * examine/index: the form; examine/submit: name and card taken, the check then under review,
 * answered with the redirect to onauthsuc:// that closes the form).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;
import stubserver.StubState.Account;

final class PageApi {

    private final StubServer server;
    private final StubState state;

    private PageApi(StubServer server) {
        this.server = server;
        this.state = server.state();
    }

    static void register(StubServer server) {
        final PageApi api = new PageApi(server);
        server.route("/android/version.json", api::version);
        server.route("/service_provision.html", r -> RoomApi.page("服务条款", "<p>欢迎使用本直播平台，注册或登录即表示同意本条款。</p>"
                + "<ol><li>请用真实信息注册，妥善保管账号和密码。</li><li>直播和聊天须遵守法律法规，不得发布违法、色情、赌博等内容。</li>"
                + "<li>U点只在平台内使用，充值后不退还。</li><li>违反条款的账号会被禁言、踢出房间或封禁。</li></ol>"));
        server.route("/live_study.html", r -> RoomApi.page("直播帮助", "<ol><li>选择要直播的游戏和画质，填写房间名称。</li>"
                + "<li>点开始直播，允许录屏后开始推流。</li><li>直播中用悬浮窗看聊天、回到直播间或结束直播。</li>"
                + "<li>平台要求时，开播前先完成实名认证。</li></ol>"));
        server.route("/live_protocol.html", r -> RoomApi.page("直播协议", "<ol><li>直播内容须遵守法律法规和平台规范。</li>"
                + "<li>主播对直播内容负责，平台可中断违规直播。</li><li>礼物收入按平台规则结算。</li></ol>"));
        server.route("/weeklist/index.html", api::weekList);
        server.route("/frontend/web/index.php?r=giftrec/index", api::giftRecord);
        server.route("/userinfo/getinfo/getrealver.html", api::realStatus);
        server.route("/frontend/web/index.php?r=examine/index", api::realForm);
        server.route("/frontend/web/index.php?r=examine/submit", api::realSubmit);
    }

    /** UpdateInfo: n version, u "1" forced, i notes, d domain ("" = the app's own), r APK file name. */
    private Response version(Request r) {
        StubState.Release release = state.release();
        JsonObject o = new JsonObject();
        o.addProperty("n", release.version);
        o.addProperty("u", release.forced ? "1" : "0");
        o.addProperty("i", release.info);
        o.addProperty("d", "");
        o.addProperty("r", release.file);
        return Response.json(o);
    }

    /** The anchors that got gifts this week, most coins first. */
    private Response weekList(Request r) {
        List<Account> anchors = new ArrayList<>();
        synchronized (state) {
            for (Account a : state.searchable()) {
                if (a.room != null && state.weekIncome(a.room) > 0) {
                    anchors.add(a);
                }
            }
            anchors.sort((x, y) -> state.weekIncome(x.room) != state.weekIncome(y.room)
                    ? Long.compare(state.weekIncome(y.room), state.weekIncome(x.room)) : Long.compare(x.userId, y.userId));
        }
        StringBuilder rows = new StringBuilder();
        for (Account a : anchors) {
            rows.append("<li>").append(PayApi.escape(a.nick)).append(' ').append(state.weekIncome(a.room)).append("</li>");
        }
        return RoomApi.page("周榜", anchors.isEmpty() ? "<p>本周还没有主播收到礼物</p>" : "<ol>" + rows + "</ol>");
    }

    /** The coins user_id gave each anchor, and the total. */
    private Response giftRecord(Request r) {
        long uid = r.longParam("user_id", -1);
        StringBuilder rows = new StringBuilder();
        long total = 0;
        synchronized (state) {
            for (Account a : state.searchable()) {
                Long given = a.room == null ? null : a.room.givers.get(uid);
                if (given != null) {
                    rows.append("<li>").append(PayApi.escape(a.nick)).append(' ').append(given).append("</li>");
                    total += given;
                }
            }
        }
        return RoomApi.page("送礼记录", "<ol>" + rows + "</ol><p>共送出 " + total + "</p>");
    }

    /** AuthenticateUtil: suid's check state as {code:"1", state}: "1" not checked, "3" under review, "5" passed. */
    private Response realStatus(Request r) throws StubServer.TokenError {
        Account me = server.tokenUser(r);
        if (me == null) {
            throw new StubServer.TokenError("real-name state without user_id/token");
        }
        Account a = state.account(r.longParam("suid", me.userId));
        JsonObject o = new JsonObject();
        if (a == null) {
            o.addProperty("code", "-1");
            o.addProperty("msg", "no such user");
            return Response.json(o);
        }
        o.addProperty("code", "1");
        o.addProperty("msg", "");
        synchronized (state) {
            o.addProperty("state", a.realState == 2 ? "5" : a.realState == 1 ? "3" : "1");
        }
        return Response.json(o);
    }

    /** The form (name, id card number) for user_id, or the state once sent; its link onauthsuc:// closes it. */
    private Response realForm(Request r) throws StubServer.TokenError {
        Account me = server.tokenUser(r);
        if (me == null) {
            throw new StubServer.TokenError("real-name form without user_id/token");
        }
        synchronized (state) {
            if (me.realState != 0) {
                return RoomApi.page("实名认证", "<p>" + (me.realState == 2 ? "已认证" : "审核中") + "</p><a href=\"onauthsuc://\">返回</a>");
            }
        }
        String action = "/frontend/web/index.php?r=examine/submit&user_id=" + me.userId + "&token="
                + StubServer.urlEncode(r.param("token"));
        return RoomApi.page("实名认证", "<form method=\"post\" action=\"" + PayApi.escape(action) + "\">"
                + "<p>姓名 <input name=\"name\"></p><p>身份证号 <input name=\"cardid\"></p>"
                + "<p><button type=\"submit\">提交认证</button></p></form>");
    }

    /** The form sent: a name and a valid resident id put the check under review; else the form says what is wrong. */
    private Response realSubmit(Request r) throws StubServer.TokenError {
        Account me = server.tokenUser(r);
        if (me == null) {
            throw new StubServer.TokenError("real-name form without user_id/token");
        }
        String name = r.param("name").trim();
        String card = r.param("cardid").trim().toUpperCase(java.util.Locale.ROOT);
        if (name.isEmpty() || !ProfileApi.validIdCard(card)) {
            return RoomApi.page("实名认证", "<p>姓名或身份证号码不正确</p><a href=\"javascript:history.back()\">返回修改</a>");
        }
        synchronized (state) {
            me.realName = name;
            me.realCard = card;
            me.realState = 1;
        }
        return Response.text("", "text/html; charset=utf-8").status(302).header("Location", "onauthsuc://");
    }
}
