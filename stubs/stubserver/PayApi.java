/*
 * Stand-in for the payment gateway behind the Jubao cashier (sdk.paygate.example) and for Pink
 * Live's recharge endpoints that lead to it (a stand-in, not the product's servers). The cashier
 * reaches the gateway as https://sdk.paygate.example/api/... (UrlConfig.useHttps; this literal also
 * puts the host into the stand-in certificate's names). Gateway: the
 * channel list is computed from the order (amount and mode), orders are kept in a map here, and
 * the order query answers "unpaid" until something pays; nothing does (billing stand-ins answer
 * unpaid), so every order stays unpaid. Recharge side: pay.json names the state's pay type (the
 * seed's 3: the cashier; another takes the recharge to the H5 pay page) and payh5.html, asked
 * with pay_type 3, hands out the signed order PayCallBack reads; with any other pay type it is a
 * plain "waiting for payment" page.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

final class PayApi {

    static final String GATEWAY = "sdk.paygate.example";
    /** Pay type (pay.json "code") that the recharge page takes as "pay through the cashier". */
    static final int CASHIER_PAY_TYPE = 3;
    /** Same placeholders as ZhiboChongFragment.goToPayH5 and PayCallBack. */
    static final String PAY_SIGN_SALT = "PAY_SIGN_SALT_PLACEHOLDER";
    static final String ORDER_SIGN_SALT = "ORDER_SIGN_SALT_PLACEHOLDER";

    /** One channel the gateway may offer: payType, channelType and sdkUpstream as UrlConfig numbers them. */
    private static final class Channel {
        final String id;
        final int payType;
        final int channelType;
        final int sdkUpstream;

        Channel(String id, int payType, int channelType, int sdkUpstream) {
            this.id = id;
            this.payType = payType;
            this.channelType = channelType;
            this.sdkUpstream = sdkUpstream;
        }
    }

    private static final Channel WX_WAP = new Channel("wx_wap", 1, 1, 3);
    private static final Channel ALI_WAP = new Channel("ali_wap", 1, 2, 3);
    private static final Channel BANK_WAP = new Channel("bank_wap", 1, 3, 3);
    private static final Channel WX_SDK = new Channel("wx_sdk", 0, 1, 1);
    private static final Channel TL_SDK = new Channel("tl_sdk", 0, 4, 2);
    private static final Channel[] ALL = {WX_WAP, ALI_WAP, BANK_WAP, WX_SDK, TL_SDK};

    /** An order the gateway took: keyed by appId + payId. */
    static final class Order {
        String orderNo;
        String appId;
        String payId;
        String playerId;
        String goodsName;
        BigDecimal amount;
        String channel;
        String state = "unpaid";
    }

    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final AtomicLong orderSeq = new AtomicLong(1000);

    static void register(StubServer server) {
        PayApi api = new PayApi();
        server.route(GATEWAY + "/api/getAvailableChannels.do", api::channels);
        server.route(GATEWAY + "/api/submitOrder.htm", api::submitOrder);
        server.route(GATEWAY + "/api/startPayByApi.do", api::startPayByApi);
        server.route(GATEWAY + "/api/queryOrder.do", api::queryOrder);
        server.route(GATEWAY + "/pay/wap.htm", api::wapPage);
        server.route(GATEWAY + "/pay/success.htm", api::wapPage);
        server.route("/list/json/pay.json", r -> Response.json(payConfig(server.state().payType())));
        server.route("/userinfo/site/payh5.html", api::payH5);
    }

    // ---------------------------------------------------------------- gateway

    /** Channels for the order: WeChat always; Alipay up to 50000 yuan; bank card from 10 yuan; the SDK channels outside API mode. */
    private Response channels(Request r) {
        JsonObject body = body(r);
        BigDecimal amount = amount(str(body, "amount"));
        JsonObject out = new JsonObject();
        JsonArray list = new JsonArray();
        if (str(body, "appId").isEmpty() || str(body, "payId").isEmpty() || amount == null) {
            out.addProperty("code", 1);
            out.addProperty("message", "订单参数错误");
        } else {
            boolean useApi = body.has("useApi") && body.get("useApi").getAsBoolean();
            for (Channel c : ALL) {
                if (offered(c, amount, useApi)) {
                    list.add(channelJson(c));
                }
            }
            out.addProperty("code", 0);
            out.addProperty("message", "");
        }
        out.add("channels", list);
        return Response.json(out);
    }

    private static boolean offered(Channel c, BigDecimal amount, boolean useApi) {
        if (c == ALI_WAP) {
            return amount.compareTo(new BigDecimal(50000)) <= 0;
        }
        if (c == BANK_WAP) {
            return amount.compareTo(BigDecimal.TEN) >= 0;
        }
        if (c == WX_SDK || c == TL_SDK) {
            return !useApi;
        }
        return true;
    }

    private static JsonObject channelJson(Channel c) {
        JsonObject o = new JsonObject();
        o.addProperty("payType", c.payType);
        o.addProperty("payChannel", c.id);
        o.addProperty("channelType", c.channelType);
        o.addProperty("successUrl", "https://" + GATEWAY + "/pay/success.htm");
        o.addProperty("sdkUpstream", c.sdkUpstream);
        o.addProperty("time", "2");
        o.addProperty("count", "3");
        o.addProperty("useHistory", 0);
        o.addProperty("srcSchemes", "");
        o.addProperty("dstSchemes", "");
        o.addProperty("hideWebView", 0);
        return o;
    }

    private Response submitOrder(Request r) {
        JsonObject body = body(r);
        Channel channel = channel(str(body, "payMethodChannel"));
        JsonObject out = new JsonObject();
        if (channel == null) {
            out.addProperty("code", 2);
            out.addProperty("message", "未知的支付渠道");
            return Response.json(out);
        }
        Order order = takeOrder(body, channel);
        if (order == null) {
            out.addProperty("code", 1);
            out.addProperty("message", "订单参数错误");
            return Response.json(out);
        }
        out.addProperty("code", 0);
        out.addProperty("message", "ok");
        if (channel.payType == 1) {
            out.addProperty("payUrl", wapUrl(order));
        } else if (channel == WX_SDK) {
            out.addProperty("prepayId", GATEWAY);
            out.addProperty("prepayUrl", "https://" + GATEWAY + "/pay/prepay.htm?orderNo=" + order.orderNo);
        } else {
            out.add("payData", tonglianData(order));
        }
        return Response.json(out);
    }

    /** API mode: the app names the channel type (0: any); the first offered channel of that type pays. */
    private Response startPayByApi(Request r) {
        JsonObject body = body(r);
        int type = body.has("channelType") ? body.get("channelType").getAsInt() : 0;
        BigDecimal amount = amount(str(body, "amount"));
        Channel channel = null;
        if (amount != null) {
            for (Channel c : ALL) {
                if ((type == 0 || c.channelType == type) && offered(c, amount, true)) {
                    channel = c;
                    break;
                }
            }
        }
        JsonObject result = new JsonObject();
        JsonObject out = new JsonObject();
        Order order = channel == null ? null : takeOrder(body, channel);
        if (order == null) {
            result.addProperty("code", channel == null ? 2 : 1);
            result.addProperty("message", channel == null ? "没有可用的支付渠道" : "订单参数错误");
        } else {
            result.addProperty("code", 0);
            result.addProperty("message", "ok");
            result.addProperty("payurl", wapUrl(order));
            out.add("channel", channelJson(channel));
        }
        out.add("result", result);
        return Response.json(out);
    }

    /** {code, message, payId, state}: the stored order's state; an unknown order is "failed". */
    private Response queryOrder(Request r) {
        JsonObject body = body(r);
        Order order;
        synchronized (orders) {
            order = orders.get(str(body, "appId") + "/" + str(body, "payId"));
        }
        JsonObject out = new JsonObject();
        out.addProperty("payId", str(body, "payId"));
        if (order == null) {
            out.addProperty("code", 1);
            out.addProperty("message", "订单不存在");
            out.addProperty("state", "failed");
        } else {
            out.addProperty("code", 0);
            out.addProperty("message", "");
            out.addProperty("state", order.state);
        }
        return Response.json(out);
    }

    /** The WAP pay page (and the success page): shows the order and its state. */
    private Response wapPage(Request r) {
        Order found = null;
        String no = r.param("orderNo");
        synchronized (orders) {
            for (Order o : orders.values()) {
                if (o.orderNo.equals(no)) {
                    found = o;
                }
            }
        }
        String text = found == null ? "订单不存在"
                : escape(found.goodsName) + " ¥" + found.amount.toPlainString() + " — "
                + ("paid".equals(found.state) ? "已支付" : "等待支付");
        return Response.text("<html><head><meta charset=\"utf-8\"><title>收银台</title></head><body><p>"
                + text + "</p></body></html>", "text/html; charset=utf-8");
    }

    private Order takeOrder(JsonObject body, Channel channel) {
        BigDecimal amount = amount(str(body, "amount"));
        String appId = str(body, "appId");
        String payId = str(body, "payId");
        if (appId.isEmpty() || payId.isEmpty() || amount == null) {
            return null;
        }
        synchronized (orders) {
            String key = appId + "/" + payId;
            Order o = orders.get(key);
            if (o == null) {
                o = new Order();
                o.orderNo = "JB" + orderSeq.incrementAndGet();
                o.appId = appId;
                o.payId = payId;
                orders.put(key, o);
            }
            o.amount = amount;
            o.playerId = str(body, "playerId");
            o.goodsName = str(body, "goodsName");
            o.channel = channel.id;
            return o;
        }
    }

    private static String wapUrl(Order order) {
        return "https://" + GATEWAY + "/pay/wap.htm?orderNo=" + order.orderNo;
    }

    /** The Allinpay plugin's order fields (amount in fen), signed with an MD5 over them. */
    private static JsonObject tonglianData(Order order) {
        JsonObject d = new JsonObject();
        d.addProperty("inputCharset", "1");
        d.addProperty("receiveUrl", "https://" + GATEWAY + "/pay/notify.htm");
        d.addProperty("version", "v1.0");
        d.addProperty("signType", "0");
        d.addProperty("merchantId", "stub-merchant");
        d.addProperty("orderNo", order.orderNo);
        d.addProperty("orderAmount", order.amount.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString());
        d.addProperty("orderCurrency", "0");
        d.addProperty("orderDatetime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()));
        d.addProperty("productName", order.goodsName);
        d.addProperty("ext1", order.payId);
        d.addProperty("payType", "0");
        d.addProperty("cardNo", "");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : d.entrySet()) {
            signed.append(e.getKey()).append('=').append(e.getValue().getAsString()).append('&');
        }
        d.addProperty("signMsg", md5(signed.toString()).toUpperCase(Locale.ROOT));
        return d;
    }

    private static Channel channel(String id) {
        for (Channel c : ALL) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- recharge side

    private static JsonObject payConfig(int payType) {
        JsonObject o = new JsonObject();
        o.addProperty("code", payType);
        return o;
    }

    /**
     * payh5.html?user_id&u&point&pid&pay_type&...&sign, sign = md5(u + pay_type + point + user_id + salt);
     * point is the package's price in yuan (the page shows it as "￥point"), u its U points in ten
     * thousands (the page shows u × 10000).
     * pay_type 3: {"code":"0","msg": URL-encoded {payId, amount (point yuan), playerId, goodsName, sign}}
     * with sign = md5(amount + salt + payId + playerId); a bad sign or amount gives code "-1".
     */
    private Response payH5(Request r) {
        String userId = r.param("user_id");
        String u = r.param("u");
        String point = r.param("point");
        String payType = r.param("pay_type");
        boolean signOk = md5(u + payType + point + userId + PAY_SIGN_SALT).equals(r.param("sign"));
        if (!String.valueOf(CASHIER_PAY_TYPE).equals(payType)) {
            String text = signOk ? escape(points(u)) + " U点 ¥" + escape(point) + " — 等待支付" : "参数错误";
            return Response.text("<html><head><meta charset=\"utf-8\"><title>充值</title></head><body><p>"
                    + text + "</p></body></html>", "text/html; charset=utf-8");
        }
        JsonObject out = new JsonObject();
        if (!signOk || amount(point) == null || amount(u) == null || userId.isEmpty()) {
            out.addProperty("code", "-1");
            out.addProperty("msg", "参数错误");
            return Response.json(out);
        }
        String payId = "U" + userId + "_" + orderSeq.incrementAndGet();
        JsonObject msg = new JsonObject();
        msg.addProperty("payId", payId);
        msg.addProperty("amount", point);
        msg.addProperty("playerId", userId);
        msg.addProperty("goodsName", points(u) + "U点");
        msg.addProperty("sign", md5(point + ORDER_SIGN_SALT + payId + userId));
        out.addProperty("code", "0");
        out.addProperty("msg", StubServer.urlEncode(msg.toString()));
        return Response.json(out);
    }

    /** The U points of a package: u ten thousands. */
    private static String points(String u) {
        BigDecimal a = amount(u);
        return a == null ? u : a.movePointRight(4).toPlainString();
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject body(Request r) {
        String text = new String(r.body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                return new JsonParser().parse(text).getAsJsonObject();
            } catch (RuntimeException e) {
                StubServer.log("bad JSON body " + r.url() + ": " + e);
            }
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    /** A positive amount in yuan, or null. */
    private static BigDecimal amount(String text) {
        try {
            BigDecimal a = new BigDecimal(text);
            return a.signum() > 0 ? a : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
