/*
 * Stand-in for the platform's user endpoints (a stand-in, not the product's server): user info
 * and levels (UserSet), follow state, counts and lists (UserFollow, GuanzhuFragment,
 * ZhiboFansActivity), user search (SearchActivity), avatar upload (PhotoDialog) and the coin
 * balance (UserAcountInfo), all computed from StubState. Follow changes update both the
 * follower's list and the target's fans.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;
import stubserver.StubState.Account;

final class UserApi {

    private final StubServer server;
    private final StubState state;

    private UserApi(StubServer server) {
        this.server = server;
        this.state = server.state();
    }

    static void register(StubServer server) {
        final UserApi api = new UserApi(server);
        server.route("/userinfo/getinfo.html", api::userInfo);
        server.route("/userinfo/getuserinfo/info.html", api::userInfos);
        server.route("/userinfo/getuserinfo/getlevle.html", api::level);
        server.route("/userinfo/getuserinfo/virtual.html", api::balance);
        server.route("/mshow/isfollow", api::isFollow);
        server.route("/mshow/follownum", r -> api.count(r, true));
        server.route("/mshow/fansnum", r -> api.count(r, false));
        server.route("/mshow/followlist", r -> api.idList(r, true));
        server.route("/mshow/fans", r -> api.idList(r, false));
        server.route("/userinfo/getfollow/addfollow.html", api::setFollow);
        server.route("/cgi-bin/search_user.fcgi", api::search);
        server.route("/userinfo/report.html", api::report);
        server.route("/userinfo/upload/avatar.html", api::uploadAvatar);
    }

    /** UserSet.getUserInfo: {code:200, data:UserInfo.Result} of uid. */
    private Response userInfo(Request r) throws StubServer.TokenError {
        server.tokenUser(r);
        Account a = state.account(r.longParam("uid", -1));
        if (a == null) {
            return Response.json(StubServer.result(-1, "no such user", null));
        }
        return Response.json(StubServer.result(200, "ok", userJson(a)));
    }

    /** UserSet.loadUserInfo: uid = "id,id,..." → {code:200, data:{"<id>": Result}}. */
    private Response userInfos(Request r) throws StubServer.TokenError {
        server.tokenUser(r);
        JsonObject data = new JsonObject();
        for (String id : r.param("uid").split(",")) {
            try {
                Account a = state.account(Long.parseLong(id.trim()));
                if (a != null) {
                    data.add(String.valueOf(a.userId), userJson(a));
                }
            } catch (NumberFormatException ignored) {
                // empty piece after the trailing comma
            }
        }
        return Response.json(StubServer.result(200, "ok", data));
    }

    /** UserSet.loadUserLevel: {code:200, data:UserLevelInfo}. */
    private Response level(Request r) throws StubServer.TokenError {
        server.tokenUser(r);
        Account a = state.account(r.longParam("uid", -1));
        if (a == null) {
            return Response.json(StubServer.result(-1, "no such user", null));
        }
        JsonObject data = new JsonObject();
        data.addProperty("consumelevle", a.consumeLevel);
        data.addProperty("consumebase", a.consumeBase);
        data.addProperty("incomelevle", a.incomeLevel);
        data.addProperty("incomebase", a.incomeBase);
        return Response.json(StubServer.result(200, "ok", data));
    }

    /** UserAcountInfo: user_id + token → {code:200, data:{price: balance}}. */
    private Response balance(Request r) throws StubServer.TokenError {
        Account a = server.tokenUser(r);
        if (a == null) {
            throw new StubServer.TokenError("balance without user_id/token");
        }
        JsonObject data = new JsonObject();
        synchronized (state) {
            data.addProperty("price", a.balance);
        }
        return Response.json(StubServer.result(200, "ok", data));
    }

    /** UserFollow.checkFollowed: a follows b → {ret:0, con:1|0} (its callers take ret 0 as the answer). */
    private Response isFollow(Request r) throws StubServer.TokenError {
        server.tokenUser(r);
        boolean follows = state.follows(r.longParam("a", -1)).contains(r.longParam("b", -1));
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.addProperty("con", follows ? 1 : 0);
        return Response.json(o);
    }

    /** UserFollow.getFollowCount / getFansCount: {ret:1, con:count} of a. */
    private Response count(Request r, boolean follows) throws StubServer.TokenError {
        server.tokenUser(r);
        long a = r.longParam("a", -1);
        JsonObject o = new JsonObject();
        o.addProperty("ret", 1);
        o.addProperty("con", (follows ? state.follows(a) : state.fans(a)).size());
        return Response.json(o);
    }

    /** GuanzhuFragment / ZhiboFansActivity: {ret:1, con:[ids]} of a. */
    private Response idList(Request r, boolean follows) throws StubServer.TokenError {
        server.tokenUser(r);
        long a = r.longParam("a", -1);
        JsonArray ids = new JsonArray();
        for (Long id : follows ? state.follows(a) : state.fans(a)) {
            ids.add(id);
        }
        JsonObject o = new JsonObject();
        o.addProperty("ret", 1);
        o.add("con", ids);
        return Response.json(o);
    }

    /** UserFollow.setFollow: user_id follows (type f) or drops (type c) uid → {ret:0} on success. */
    private Response setFollow(Request r) throws StubServer.TokenError {
        Account me = server.tokenUser(r);
        if (me == null) {
            throw new StubServer.TokenError("follow without user_id/token");
        }
        String type = r.param("type");
        boolean ok = ("f".equals(type) || "c".equals(type))
                && state.setFollow(me.userId, r.longParam("uid", -1), "f".equals(type));
        JsonObject o = new JsonObject();
        o.addProperty("ret", ok ? 0 : -1);
        return Response.json(o);
    }

    /**
     * PhotoDialog.uploadAvatar: multipart token, reg_mac, large and small images for user_id → the
     * account's next photo number, {code:"1", data:{photo_num}}; the new avatar passes (no reviewer here).
     */
    private Response uploadAvatar(Request r) throws StubServer.TokenError {
        Account me = server.tokenUser(r);
        if (me == null) {
            throw new StubServer.TokenError("avatar upload without user_id/token");
        }
        byte[] large = r.files.get("large");
        byte[] small = r.files.get("small");
        if (large == null || large.length == 0 || small == null || small.length == 0) {
            return Response.json(StubServer.result(-1, "no image", null));
        }
        JsonObject data = new JsonObject();
        synchronized (state) {
            // 1 is the default picture; an uploaded picture takes the next number
            me.photoNum = Math.max(me.photoNum, 1) + 1;
            me.avatarState = 2;
            me.avatarRemark = "";
            data.addProperty("photo_num", String.valueOf(me.photoNum));
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", "1");
        o.addProperty("msg", "ok");
        o.add("data", data);
        return Response.json(o);
    }

    /**
     * UserFollow.reportUser (POST): user_id reports reproted_user_id (the app's spelling) with a preset
     * reason (content) and/or own text (contents) → {code:200}; an unknown user or an empty report → code -1.
     */
    private Response report(Request r) throws StubServer.TokenError {
        Account me = server.tokenUser(r);
        if (me == null) {
            throw new StubServer.TokenError("report without user_id/token");
        }
        Account about = state.account(r.longParam("reproted_user_id", -1));
        if (about == null || r.param("content").isEmpty() && r.param("contents").isEmpty()) {
            return Response.json(StubServer.result(-1, about == null ? "no such user" : "empty report", null));
        }
        state.addReport(me.userId, about.userId, r.param("content"), r.param("contents"));
        return Response.json(StubServer.result(200, "ok", null));
    }

    /** SearchActivity: key matches a nickname part or a user id → {ret:1, list:[...]}, skip/max paged. */
    private Response search(Request r) {
        String key = r.param("key").trim().toLowerCase(Locale.ROOT);
        int skip = (int) Math.max(0, r.longParam("skip", 0));
        int max = (int) Math.max(1, r.longParam("max", 10));
        JsonArray list = new JsonArray();
        int total = 0;
        if (!key.isEmpty()) {
            List<Account> all = state.searchable();
            for (Account a : all) {
                if (a.nick.toLowerCase(Locale.ROOT).contains(key) || String.valueOf(a.userId).equals(key)) {
                    if (total >= skip && total < skip + max) {
                        JsonObject u = new JsonObject();
                        u.addProperty("user_id", String.valueOf(a.userId));
                        u.addProperty("nick_nm", a.nick);
                        u.addProperty("photo_num", String.valueOf(a.photoNum));
                        list.add(u);
                    }
                    total++;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("ret", 1);
        o.addProperty("total_count", total);
        o.add("list", list);
        return Response.json(o);
    }

    /** UserInfo.Result: plain texts (these callers do not URL-decode). */
    static JsonObject userJson(Account a) {
        JsonObject u = new JsonObject();
        u.addProperty("user_id", String.valueOf(a.userId));
        u.addProperty("nick_nm", a.nick);
        u.addProperty("user_nm", a.guest ? "guest" + a.userId : a.phone);
        u.addProperty("mobile", a.phone);
        u.addProperty("phonenumber", a.phone);
        u.addProperty("phone_num", a.phone);
        u.addProperty("photo_num", String.valueOf(a.photoNum));
        u.addProperty("use_selfdefine_photo", a.photoNum > 0 ? "1" : "0");
        u.addProperty("avatar", a.avatarState);
        u.addProperty("avatarremark", a.avatarRemark);
        u.addProperty("user_sex", a.sex);
        u.addProperty("user_birth", a.birth);
        u.addProperty("user_intro", a.intro);
        u.addProperty("user_city", a.city);
        u.addProperty("user_addr", a.city);
        u.addProperty("reg_date", a.regDate);
        u.addProperty("home_page", "");
        u.addProperty("post_code", "");
        u.addProperty("user_limit", "0");
        u.addProperty("city_can_be_seen", "0");
        JsonArray identity = new JsonArray();
        long left = a.guizuEnd - System.currentTimeMillis() / 1000;
        if (a.guizuLevel > 0 && left > 0) {
            // IdentityInfo: the aristocrat (type 9) of its level, etime = seconds left
            JsonObject guizu = new JsonObject();
            guizu.addProperty("miType", 9);
            guizu.addProperty("mvType", 0);
            guizu.addProperty("miLevel", a.guizuLevel);
            guizu.addProperty("etime", left);
            identity.add(guizu);
        }
        u.add("identity", identity);
        u.add("manage", new JsonArray());
        return u;
    }
}
