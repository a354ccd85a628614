/*
 * Stand-in for the platform's account endpoints (a stand-in, not the product's server): guest,
 * phone, token and "show" login, SMS codes, registration and password reset, each answering in
 * the shape its caller in the app parses (ShowLoginInfo, RegisterInfo, {code,data:{time}}).
 * Codes follow ZhiboContext: a negative "code" is a failure whose "msg" the app shows; login
 * callers look for "200", token errors are "-100", a wrong password "-280", an unknown account
 * "-500". Passwords arrive as UtilSina sends them (Base64 of the UTF-8 text).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;
import stubserver.StubState.Account;

final class AccountApi {

    private final StubServer server;
    private final StubState state;

    private AccountApi(StubServer server) {
        this.server = server;
        this.state = server.state();
    }

    static void register(StubServer server) {
        final AccountApi api = new AccountApi(server);
        server.route("/userinfo/loginguest/login.html", api::loginGuest);
        server.route("/userinfo/loginphone/login.html", api::loginPhone);
        server.route("/userinfo/loginauto/auto.html", api::loginAuto);
        server.route("/userinfo/loginauto/time.html", api::time);
        server.route("/userinfo/loginshow/login.html", api::loginShow);
        server.route("/userinfo/identityphone/newindex.html", api::smsCode);
        server.route("/userinfo/reg.html", api::register);
        server.route("/userinfo/editinfo/repass.html", api::resetPassword);
    }

    /** SignInOut.loginGuest: one guest account per device (reg_mac). */
    private Response loginGuest(Request r) {
        String mac = r.param("reg_mac");
        if (mac.isEmpty()) {
            return fail(-1, "reg_mac missing");
        }
        Account a = state.guestFor(mac);
        return Response.json(loginAnswer(a, state.issueToken(a)));
    }

    /** SignInOut.loginPhone: mobile + pwd (UtilSina-encoded). */
    private Response loginPhone(Request r) {
        Account a = state.accountByPhone(r.param("mobile"));
        if (a == null) {
            return fail(-500, "account does not exist");
        }
        String pwd = StubServer.decodeSecret(r.param("pwd"));
        if (pwd == null || !pwd.equals(a.password)) {
            return fail(-280, "wrong phone number or password");
        }
        return Response.json(loginAnswer(a, state.issueToken(a)));
    }

    /** SignInOut.loginAuto / loginByToken: user_id + token; the same token stays in use. */
    private Response loginAuto(Request r) throws StubServer.TokenError {
        Account a = server.tokenUser(r);
        if (a == null) {
            throw new StubServer.TokenError("no user_id/token");
        }
        String token = r.param("token");
        if (!state.tokenMatches(a.userId, token)) {
            token = StubServer.decodeSecret(token);
        }
        return Response.json(loginAnswer(a, token));
    }

    /** ZhiboShowActivity: the server time that the "show" login puts before the password. */
    private Response time(Request r) {
        JsonObject data = new JsonObject();
        data.addProperty("time", state.issueTime());
        return Response.json(StubServer.result(1, "ok", data));
    }

    /** ZhiboShowActivity: user_id + pwd = UtilSina.encodePassword(time + password). */
    private Response loginShow(Request r) {
        Account a = state.account(r.longParam("user_id", -1));
        if (a == null || a.guest) {
            return fail(-500, "account does not exist");
        }
        String decoded = StubServer.decodeSecret(r.param("pwd"));
        boolean ok = false;
        if (decoded != null && !a.password.isEmpty()) {
            for (String t : state.issuedTimes()) {
                if (decoded.equals(t + a.password)) {
                    ok = true;
                    break;
                }
            }
        }
        if (!ok) {
            return fail(-280, "wrong user id or password");
        }
        return Response.json(loginAnswer(a, state.issueToken(a)));
    }

    /**
     * SignInOut.sendVerifyCode: type 1 (register) needs a new number, type 3 (reset) a registered
     * one, other types a user_id. The code is printed on stderr and kept for StubServer.smsCode.
     */
    private Response smsCode(Request r) {
        String phone = r.param("mobile");
        String type = r.param("type");
        if (!validPhone(phone)) {
            return fail(-1, "invalid phone number");
        }
        Account owner = state.accountByPhone(phone);
        if ("1".equals(type) && owner != null) {
            return fail(-2, "this phone number is already registered");
        }
        if ("3".equals(type) && owner == null) {
            return fail(-3, "this phone number is not registered");
        }
        if (!"1".equals(type) && !"3".equals(type) && state.account(r.longParam("user_id", -1)) == null) {
            return fail(-4, "user_id missing");
        }
        String code = state.issueSmsCode(phone);
        StubServer.log("SMS code for " + phone + " (type " + type + "): " + code);
        return Response.json(StubServer.result(200, "sent", null));
    }

    /** ZhiboRegisterFragment: mobile, code, password → RegisterInfo {data:{token,user_id,mobile}}. */
    private Response register(Request r) {
        String phone = r.param("mobile");
        if (!validPhone(phone)) {
            return fail(-1, "invalid phone number");
        }
        if (state.accountByPhone(phone) != null) {
            return fail(-2, "this phone number is already registered");
        }
        String password = StubServer.decodeSecret(r.param("password"));
        if (password == null || password.isEmpty()) {
            return fail(-5, "password missing");
        }
        if (!state.consumeSmsCode(phone, r.param("code"))) {
            return fail(-6, "wrong verification code");
        }
        Account a = state.register(phone, password, r.param("reg_mac"));
        JsonObject data = new JsonObject();
        data.addProperty("token", state.issueToken(a));
        data.addProperty("user_id", String.valueOf(a.userId));
        data.addProperty("mobile", phone);
        return Response.json(StubServer.result(200, "ok", data));
    }

    /** ChangePasswordFragment: mobile, type=3, code, password (UtilSina.encrypt). */
    private Response resetPassword(Request r) {
        String phone = r.param("mobile");
        Account a = state.accountByPhone(phone);
        if (a == null) {
            return fail(-3, "this phone number is not registered");
        }
        String password = StubServer.decodeSecret(r.param("password"));
        if (password == null || password.isEmpty()) {
            return fail(-5, "password missing");
        }
        if (!state.consumeSmsCode(phone, r.param("code"))) {
            return fail(-6, "wrong verification code");
        }
        state.setPassword(a, password);
        state.revokeTokens(a);
        return Response.json(StubServer.result(200, "password changed", null));
    }

    // ---------------------------------------------------------------- helpers

    /** ShowLoginInfo: {code:"200", msg, data:{token, is_give, info:{...}}}; texts URL-encoded. */
    static JsonObject loginAnswer(Account a, String token) {
        JsonObject info = new JsonObject();
        info.addProperty("user_nm", a.guest ? "guest" + a.userId : a.phone);
        info.addProperty("user_id", String.valueOf(a.userId));
        info.addProperty("photo_num", String.valueOf(a.photoNum));
        info.addProperty("phone_num", a.phone);
        info.addProperty("user_addr", a.city);
        info.addProperty("state", a.nick.isEmpty() ? "" : "1");
        info.addProperty("home_page", "");
        info.addProperty("nick_nm", StubServer.urlEncode(a.nick));
        info.addProperty("user_sex", a.sex);
        info.addProperty("user_birth", a.birth);
        info.addProperty("user_occupation", "");
        info.addProperty("user_interest", "");
        info.addProperty("user_limit", "0");
        info.addProperty("user_email", "");
        info.addProperty("stature", "");
        info.addProperty("weight", "");
        info.addProperty("blood_type", "");
        info.addProperty("user_degree", "");
        info.addProperty("user_marriage", "");
        info.addProperty("city_can_be_seen", "0");
        info.addProperty("user_intro", StubServer.urlEncode(a.intro));
        info.addProperty("use_selfdefine_photo", a.photoNum > 0 ? "1" : "0");
        info.addProperty("reg_date", a.regDate);
        info.addProperty("mobile", a.phone);
        info.addProperty("user_country", "");
        info.addProperty("user_province", "");
        info.addProperty("user_city", a.city);
        info.addProperty("post_code", "");
        info.addProperty("familyid", String.valueOf(a.familyId));
        info.addProperty("phonenumber", a.phone);
        info.add("identity", new JsonArray());
        info.add("manage", new JsonArray());
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("is_give", "0");
        data.add("info", info);
        JsonObject o = StubServer.result(200, "ok", data);
        o.addProperty("code", "200");
        return o;
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static Response fail(int code, String msg) {
        return Response.json(StubServer.result(code, msg, null));
    }
}
