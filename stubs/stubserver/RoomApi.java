/*
 * Stand-in for the platform's room-address endpoints and the word file (a stand-in, not the
 * product's server): allocate_room.fcgi (anchor going live: token check, the anchor's room, made
 * when missing, and the room server's address), query_isp.fcgi (ISP 0, the one every address
 * here carries), anchor_detail.fcgi (one anchor card as the lists give it) and Word_410.ucw (the
 * word filter's file: plain UTF-8, one word per line, from StubState.words()) and
 * get_anchor_game_info.fcgi (the games an anchor can stream, from StubState.games()); the room's
 * ranking pages: an anchor's givers (rankinglist/contribution) and the anchors by income
 * (list/contribution, gamelist/contribution), as HTML.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;
import stubserver.StubState.Account;

final class RoomApi {

    private final StubState state;
    private final ListApi lists;

    private RoomApi(StubServer server) {
        this.state = server.state();
        this.lists = new ListApi(server);
    }

    static void register(StubServer server) {
        RoomApi api = new RoomApi(server);
        server.route("/cgi-bin/allocate_room.fcgi", api::allocate);
        server.route("/cgi-bin/query_isp.fcgi", api::queryIsp);
        server.route("/cgi-bin/anchor_detail.fcgi", api::anchorDetail);
        server.route("/keyword/Word_410.ucw", api::words);
        server.route("/cgi-bin/get_anchor_game_info.fcgi", api::games);
        server.route("/frontend/web/index.php?r=rankinglist/contribution", api::contribution);
        server.route("/frontend/web/index.php?r=list/contribution", r -> api.charts(r, false));
        server.route("/frontend/web/index.php?r=gamelist/contribution", r -> api.charts(r, true));
    }

    /**
     * GongxianbangDialog, ZhiboGongxianbangActivity: the contribution page of anchor user_id for
     * viewer uid. Its givers, most coins first, each row linked as showuserinfo://uid (the dialog
     * opens the user card), then the viewer's own total.
     */
    private Response contribution(Request r) {
        Account anchor = state.account(r.longParam("user_id", -1));
        long uid = r.longParam("uid", -1);
        long mine = 0;
        StringBuilder rows = new StringBuilder();
        for (Map.Entry<Long, Long> e : anchor == null ? new ArrayList<Map.Entry<Long, Long>>()
                : state.givers(anchor)) {
            Account giver = state.account(e.getKey());
            rows.append("<li><a href=\"showuserinfo://").append(e.getKey()).append("\">")
                    .append(PayApi.escape(giver == null ? "" : giver.nick)).append("</a> ").append(e.getValue()).append("</li>");
            mine = e.getKey() == uid ? e.getValue() : mine;
        }
        return page("贡献榜", "<ol>" + rows + "</ol><p>我的贡献 " + mine + "</p>");
    }

    /**
     * RoomHuoDongDialog (the room's charts button): anchors by the income their gifts brought, most
     * first (game rooms only for gamelist); the row and place of anchor user_id are marked.
     */
    private Response charts(Request r, boolean games) {
        long id = r.longParam("user_id", -1);
        List<Account> anchors = new ArrayList<>();
        synchronized (state) {
            for (Account a : state.searchable()) {
                if (a.room != null && (!games || !a.room.game.isEmpty())) {
                    anchors.add(a);
                }
            }
            anchors.sort((x, y) -> x.room.income != y.room.income ? Long.compare(y.room.income, x.room.income)
                    : Long.compare(x.userId, y.userId));
        }
        StringBuilder rows = new StringBuilder();
        String place = "";
        for (int i = 0; i < anchors.size(); i++) {
            Account a = anchors.get(i);
            String row = PayApi.escape(a.nick) + " " + a.room.income;
            rows.append(a.userId == id ? "<li class=\"me\">" : "<li>").append(row).append("</li>");
            place = a.userId == id ? "No." + (i + 1) + " " + row : place;
        }
        return page(games ? "游戏榜" : "主播榜", "<ol>" + rows + "</ol><p>" + place + "</p>");
    }

    /** A plain HTML page with the title and body. */
    static Response page(String title, String body) {
        return Response.text("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>", "text/html; charset=utf-8");
    }

    /**
     * MainPresenter (Live Assistant): uid, token, timeStamp, sign = md5(uid + "get_anchor_game_info " + token
     * + timeStamp) → {"list":[{gameid, gameName (URL-encoded), logoid, screenType}]}; a bad token or sign: {ret -1}.
     */
    private Response games(Request r) throws Exception {
        long uid = r.longParam("uid", -1);
        String token = r.param("token");
        boolean tokenOk = state.tokenMatches(uid, token) || state.tokenMatches(uid, StubServer.decodeSecret(token));
        if (!tokenOk || !PayApi.md5(uid + "get_anchor_game_info " + token + r.param("timeStamp")).equalsIgnoreCase(r.param("sign"))) {
            return ret(-1);
        }
        JsonArray list = new JsonArray();
        for (StubState.Game g : state.games()) {
            JsonObject o = new JsonObject();
            o.addProperty("gameid", g.gameid);
            o.addProperty("gameName", java.net.URLEncoder.encode(g.gameName, "UTF-8"));
            o.addProperty("logoid", g.logoid);
            o.addProperty("screenType", g.screenType);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.add("list", list);
        return Response.json(o);
    }

    /** AllocRoomBin: info={anchorid, anchorname, anchortitle, positon, token, photonum} → {ret, anchorid, roomid, ip:[...]}. */
    private Response allocate(Request r) {
        JsonObject info;
        try {
            info = JsonParser.parseString(r.param("info")).getAsJsonObject();
        } catch (RuntimeException e) {
            return ret(-1);
        }
        long uid = RoomServer.num(info, "anchorid");
        String token = RoomServer.str(info, "token");
        Account a = state.account(uid);
        if (a == null || (!state.tokenMatches(uid, token) && !state.tokenMatches(uid, StubServer.decodeSecret(token)))) {
            return ret(-2);
        }
        StubState.Room room = state.roomOf(a, RoomServer.str(info, "anchortitle"));
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.addProperty("anchorid", uid);
        o.addProperty("roomid", room.roomId);
        JsonArray ips = new JsonArray();
        JsonObject ip = new JsonObject();
        ip.addProperty("ip", state.net().roomIp);
        ip.addProperty("isp", 0);
        ip.addProperty("port", state.net().roomPort);
        ip.addProperty("property", 0);
        ips.add(ip);
        o.add("ip", ips);
        return Response.json(o);
    }

    /** AvsBestIpBin reads "isp_nu=N"; SuperUtilDialog (rtype=1) reads {isp_nu, country, province, city}. */
    private Response queryIsp(Request r) {
        if ("1".equals(r.param("rtype"))) {
            JsonObject o = new JsonObject();
            o.addProperty("isp_nu", "0");
            o.addProperty("country", "本机");
            o.addProperty("province", "");
            o.addProperty("city", r.param("ip"));
            return Response.json(o);
        }
        return Response.text("isp_nu=0", "text/plain; charset=utf-8");
    }

    /** FamilyAnchorList / ViewDanmuContent: the anchor card (AnchorListInfo.paresAnchor); ret 0 when not live. */
    private Response anchorDetail(Request r) {
        long id = r.longParam("anchorid", -1);
        for (Account a : state.searchable()) {
            if (a.room != null && (a.userId == id || a.room.roomId == id)) {
                JsonObject o = lists.anchorJson(a);
                o.addProperty("ret", a.room.live ? 1 : 0);
                return Response.json(o);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.addProperty("msg", "no such anchor");
        return Response.json(o);
    }

    /** IllegalCheck downloads this into Word_410.ucw for JKBaseKernel. */
    private Response words(Request r) {
        StringBuilder sb = new StringBuilder();
        for (String w : state.words()) {
            sb.append(w).append('\n');
        }
        return Response.text(sb.toString(), "text/plain; charset=utf-8");
    }

    private static Response ret(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", code);
        return Response.json(o);
    }
}
