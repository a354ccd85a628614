/*
 * Stand-in for the platform's home-page and start-up endpoints (a stand-in, not the product's
 * server): tab config, anchor lists (hot, followed, new, game, official sales and the custom-URL
 * tabs), banners, the anchor white list, a single anchor by id, collected rooms, the start-page ad, and the
 * switch/real-name files UtilSwitch reads. Anchor lists are computed from the live rooms in
 * StubState and paged; rows are what AnchorListInfo.paresAnchor reads.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;
import stubserver.StubState.Account;

final class ListApi {

    /** Rows per page; the app takes fewer than 5 rows as the last page. */
    static final int PAGE_SIZE = 10;

    /** Which live anchors a list shows. */
    private interface Filter {
        boolean accept(Account anchor);
    }

    private final StubServer server;
    private final StubState state;

    ListApi(StubServer server) {
        this.server = server;
        this.state = server.state();
    }

    static void register(StubServer server) {
        final ListApi api = new ListApi(server);
        server.route("/userinfo/tab/index.html", api::tabs);
        server.route("/frontend/web/index.php?r=site/indexlist", r -> api.anchors(r, a -> true, true));
        server.route("/frontend/web/index.php?r=site/followlist", api::followList);
        server.route("/cgi-bin/get_new_anchor_list.fcgi", r -> api.anchors(r, a -> a.room.isNew, false));
        server.route("/cgi-bin/get_gamelive_list.fcgi", r -> api.anchors(r, a -> !a.room.game.isEmpty(), false));
        server.route("/cgi-bin/get_officialSales_list.fcgi", r -> api.anchors(r, a -> a.room.official, false));
        server.route("/cgi-bin/anchor_stype.fcgi", api::anchorById);
        server.route("/userinfo/collecthall/list.html", api::collectedRooms);
        server.route("/userinfo/collecthall/collect.html", api::collect);
        server.route("/frontend/web/index.php?r=site/bannerlist", api::banners);
        server.route("/list/json/white_list.json", api::whiteList);
        server.route("/list/json/switch_android.json", api::switches);
        server.route("/list/json/realver.json", api::realver);
        server.route("/userinfo/advert/startpage.html", api::startPageAd);
        server.route("/list/props/gift_list", api::giftList);
        server.route("/list/props/gift_info.json", api::danmuPrices);
        server.route("/list/props/game_gift_info.json", api::danmuPrices);
        server.route("/list/activity/likes.json", api::likes);
        server.route("/cgi-bin/query_ucoin_pool_status.fcgi", api::visitorPool);
        // tabs with their own list URL (jumpto other than A..E): anchors whose room has the tab's tag
        for (final StubState.Tab tab : server.state().tabs()) {
            String j = tab.jumpto == null ? "" : tab.jumpto.toUpperCase(Locale.ROOT);
            boolean ownUrl = !(j.length() == 1 && "ABCDE".contains(j));
            if (ownUrl && tab.url != null && !tab.url.isEmpty()) {
                try {
                    URI uri = URI.create(tab.url);
                    final String tag = tab.tag == null ? "" : tab.tag;
                    server.route(uri.getHost() + uri.getPath(), r -> api.anchors(r, a -> tag.equals(a.room.tag), false));
                } catch (IllegalArgumentException e) {
                    StubServer.log("tab url not usable: " + tab.url);
                }
            }
        }
    }

    /** MainFragment / MainBaseActivity: {code:200, data:{"161":[PageTabEntityConfig...]}}. */
    private Response tabs(Request r) throws StubServer.TokenError {
        server.tokenUser(r);
        JsonObject data = new JsonObject();
        data.add("161", StubServer.GSON.toJsonTree(state.tabs()));
        return Response.json(StubServer.result(200, "ok", data));
    }

    /** OkGsonSurport "B" / AnchorListInfo: live anchors the uid follows. */
    private Response followList(Request r) throws StubServer.TokenError {
        Account caller = server.tokenUser(r);
        long uid = r.longParam("uid", caller == null ? 0 : caller.userId);
        final List<Long> follows = state.follows(uid);
        return anchors(r, a -> follows.contains(a.userId), false);
    }

    /**
     * One page of live anchors passing the filter: {code:1, ret:1, info:[...], advertise:[...]}
     * (ads on the first page of the hot list only). page counts from 1.
     */
    private Response anchors(Request r, Filter filter, boolean withAds) throws StubServer.TokenError {
        server.tokenUser(r);
        List<Account> matching = new ArrayList<>();
        for (Account a : state.liveAnchors()) {
            if (filter.accept(a)) {
                matching.add(a);
            }
        }
        int page = (int) Math.max(1, r.longParam("page", 1));
        JsonArray info = new JsonArray();
        int from = (page - 1) * PAGE_SIZE;
        for (int i = from; i < matching.size() && i < from + PAGE_SIZE; i++) {
            JsonObject row = anchorJson(matching.get(i));
            row.addProperty("index", i + 1);
            info.add(row);
        }
        JsonArray ads = new JsonArray();
        if (withAds && page == 1) {
            for (JsonObject ad : state.ads()) {
                if ("list".equals(str(ad, "place"))) {
                    ads.add(ad);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("ret", 1);
        o.addProperty("page", page);
        o.addProperty("total", matching.size());
        o.add("info", info);
        o.add("advertise", ads);
        return Response.json(o);
    }

    /** MainBaseActivity.checkRoomInfo: anchorid (user id or room id) → {ret:1, info} when live. */
    private Response anchorById(Request r) {
        long id = r.longParam("anchorid", -1);
        for (Account a : state.liveAnchors()) {
            if (a.userId == id || a.room.roomId == id) {
                JsonObject o = new JsonObject();
                o.addProperty("ret", 1);
                o.add("info", anchorJson(a));
                return Response.json(o);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.addProperty("msg", "anchor not live");
        return Response.json(o);
    }

    /**
     * ShouCangFragment (FavRoom.loadCollectedRooms): the user's collected rooms, page/perpage paged, as
     * ZhuboInfo {code:1, info:[...]} with the title GBK URL-encoded in topic, as FavRoomAdapter reads it.
     */
    private Response collectedRooms(Request r) throws Exception {
        Account me = server.tokenUser(r);
        if (me == null) {
            throw new StubServer.TokenError("collected rooms without user_id/token");
        }
        List<Account> rooms = state.collectedRooms(me.userId);
        int per = (int) Math.max(1, r.longParam("perpage", 20));
        int from = (int) (Math.max(1, r.longParam("page", 1)) - 1) * per;
        JsonArray info = new JsonArray();
        for (int i = from; i < rooms.size() && i < from + per; i++) {
            JsonObject row = anchorJson(rooms.get(i));
            row.addProperty("topic", java.net.URLEncoder.encode(rooms.get(i).room.title, "GBK"));
            row.addProperty("dpic", rooms.get(i).room.coverid);
            info.add(row);
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", "1");
        o.addProperty("msg", "ok");
        o.add("info", info);
        return Response.json(o);
    }

    /** FavRoom.collectRoom: collects hall_id (a room id) or drops it when collected → {code:1}, -1 unknown. */
    private Response collect(Request r) throws StubServer.TokenError {
        Account me = server.tokenUser(r);
        if (me == null) {
            throw new StubServer.TokenError("collect without user_id/token");
        }
        boolean ok = state.toggleCollect(me.userId, r.longParam("hall_id", -1));
        return Response.json(StubServer.result(ok ? 1 : -1, ok ? "ok" : "no such room", null));
    }

    /** VarListFragment.parseBannerJson: a top-level array of the banners for the tab. */
    private Response banners(Request r) {
        String tab = r.param("tab");
        JsonArray list = new JsonArray();
        for (StubState.Banner b : state.banners()) {
            if ("*".equals(b.tab) || b.tab.equalsIgnoreCase(tab)) {
                list.add(StubServer.GSON.toJsonTree(b));
            }
        }
        return Response.json(list);
    }

    /** AnchorFillter.loadWhiteList: {code:200, list:[anchor ids]}. */
    private Response whiteList(Request r) {
        JsonArray ids = new JsonArray();
        for (Account a : state.liveAnchors()) {
            if (a.room.white) {
                ids.add(a.userId);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.add("list", ids);
        return Response.json(o);
    }

    /** UtilSwitch.refresh: Switchs {s:[...], c:[...]} as the state holds them. */
    private Response switches(Request r) {
        synchronized (state) {
            return Response.json(state.switches());
        }
    }

    /** UtilSwitch / AuthenticateUtil: {code:200, data:{state, startDt, nowDt, endDt}} around now. */
    private Response realver(Request r) {
        long now = System.currentTimeMillis() / 1000;
        StubState.Realver rv = state.realver();
        JsonObject data = new JsonObject();
        data.addProperty("state", rv.state);
        data.addProperty("startDt", now - rv.beforeSec);
        data.addProperty("nowDt", now);
        data.addProperty("endDt", now + rv.afterSec);
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.add("data", data);
        return Response.json(o);
    }

    /** MainBaseActivity.loadStartPageAd: ADSplassEntity {code:200, data:[ADBean]} or code -200. */
    private Response startPageAd(Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject ad : state.ads()) {
            if ("start".equals(str(ad, "place"))) {
                list.add(ad);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", list.size() > 0 ? 200 : -200);
        o.add("data", list);
        return Response.json(o);
    }

    /** GiftDownloader / ZhiboGiftDialog.parseGiftList: [{category_id, category_name, gift_item:[...]}]. */
    /**
     * ZhiboChatView / ChatViewSend: the danmu kinds at the prices the room server charges,
     * {"8": [{c_type, g_id, gift_name, price}]} site-wide (19), all rooms (18), this room (16).
     */
    private Response danmuPrices(Request r) {
        String[] names = {"全站弹幕", "全房间弹幕", "本房间弹幕"};
        int[] types = {19, 18, 16};
        JsonArray list = new JsonArray();
        for (int i = 0; i < types.length; i++) {
            JsonObject d = new JsonObject();
            d.addProperty("c_type", String.valueOf(types[i]));
            d.addProperty("g_id", String.valueOf(RoomServer.danmuDistype(types[i])));
            d.addProperty("gift_name", names[i]);
            d.addProperty("price", String.valueOf(RoomServer.danmuPrice(RoomServer.danmuDistype(types[i]))));
            list.add(d);
        }
        JsonObject o = new JsonObject();
        o.add("8", list);
        return Response.json(o);
    }

    private Response giftList(Request r) {
        java.util.Map<Integer, JsonObject> categories = new java.util.LinkedHashMap<>();
        for (StubState.Gift g : state.gifts()) {
            JsonObject cat = categories.get(g.category);
            if (cat == null) {
                cat = new JsonObject();
                cat.addProperty("category_id", g.category);
                cat.addProperty("category_name", g.categoryName);
                cat.addProperty("category_type", 0);
                cat.add("gift_item", new JsonArray());
                categories.put(g.category, cat);
            }
            JsonObject item = new JsonObject();
            item.addProperty("gift_id", g.giftId);
            item.addProperty("gift_name", g.name);
            item.addProperty("gift_image", g.image);
            item.addProperty("gift_desc", g.desc);
            item.addProperty("gift_price", g.price);
            item.addProperty("gift_unit", g.unit);
            item.addProperty("ap_pic_md5", "");
            item.addProperty("at_pic_md5", "");
            item.addProperty("gift_property", g.property);
            item.addProperty("div", 1.0);
            item.addProperty("gurl", "");
            item.addProperty("identity", 0);
            cat.getAsJsonArray("gift_item").add(item);
        }
        JsonArray list = new JsonArray();
        for (JsonObject cat : categories.values()) {
            list.add(cat);
        }
        return Response.json(list);
    }

    /** MainBaseActivity.loadZanImage: ZanImageUpdate {dt_start, dt_end, imgUrl:[{url}]} around today. */
    private Response likes(Request r) {
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis();
        JsonArray images = new JsonArray();
        for (String name : state.likeImages()) {
            JsonObject img = new JsonObject();
            img.addProperty("url", name);
            images.add(img);
        }
        JsonObject o = new JsonObject();
        o.addProperty("dt_start", day.format(new java.util.Date(now - 86400000L)));
        o.addProperty("dt_end", day.format(new java.util.Date(now + 86400000L)));
        o.add("imgUrl", images);
        return Response.json(o);
    }

    /** MainBaseActivity.queryUCoinPoolStatus: QueryUCoin {code, msg}; 1 = coins for this guest. */
    private Response visitorPool(Request r) throws StubServer.TokenError {
        Account a = server.tokenUser(r);
        boolean open = a != null && a.guest && state.visitorCoins() > 0;
        JsonObject o = new JsonObject();
        o.addProperty("code", open ? 1 : 0);
        o.addProperty("msg", open ? "visitor coins: " + state.visitorCoins() : "pool closed");
        return Response.json(o);
    }

    // ---------------------------------------------------------------- helpers

    /** A room card as AnchorListInfo.paresAnchor reads it (name URL-encoded). */
    JsonObject anchorJson(Account a) {
        StubState.Room room = a.room;
        JsonObject o = new JsonObject();
        o.addProperty("id", a.userId);
        o.addProperty("name", StubServer.urlEncode(a.nick));
        o.addProperty("title", room.title);
        o.addProperty("aud", room.aud);
        o.addProperty("phid", a.photoNum);
        o.addProperty("roomid", room.roomId);
        o.addProperty("stype", room.stype);
        o.addProperty("pos", a.city);
        o.addProperty("anchorState", room.game.isEmpty() ? 0 : 1 << 8);
        o.addProperty("nobility", room.nobility);
        o.addProperty("screenType", room.screenType);
        o.addProperty("gameName", room.game);
        o.addProperty("coverid", room.coverid);
        o.addProperty("troopid", 0);
        o.addProperty("troopname", "");
        o.addProperty("familyid", a.familyId);
        o.addProperty("familyname", a.familyName);
        o.addProperty("ret", 1);
        o.addProperty("url", state.streamUrl(room));
        JsonArray ips = new JsonArray();
        JsonObject ip = new JsonObject();
        ip.addProperty("ip", state.net().roomIp);
        ip.addProperty("port", state.net().roomPort);
        ip.addProperty("property", 0);
        ip.addProperty("isp", 0);
        ips.add(ip);
        o.add("ip", ips);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
