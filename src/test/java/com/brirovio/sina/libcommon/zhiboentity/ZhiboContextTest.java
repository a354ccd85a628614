package com.brirovio.sina.libcommon.zhiboentity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brirovio.sina.libcommon.logic.SignInOut;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import apptest.Host;
import apphost.HostRunner;

/** The app's HTTP path to the platform, through the JVM proxy setting to the stand-in server. */
@RunWith(HostRunner.class)
public class ZhiboContextTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void guestLoginOverHttpGivesTheBodyAndAToken() throws Exception {
        Host.Answer answer = new Host.RawAnswer();
        SignInOut.getInstance().loginGuest(context, (ZhiboContext.ISUrlLisnter) answer);
        answer.await();
        assertTrue(answer.ok);
        JSONObject body = new JSONObject(answer.body);
        assertEquals("200", answer.code);
        String token = body.getJSONObject("data").getString("token");
        long userId = Long.parseLong(body.getJSONObject("data").getJSONObject("info").getString("user_id"));
        assertTrue(HostRunner.server().state().tokenMatches(userId, token));
    }

    @Test
    public void aRefusedRequestOverHttpsGivesTheServersMessageAndCode() throws Exception {
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", "13800000001");
        params.addBodyParameter("type", "3");
        params.addBodyParameter("code", "000000");
        params.addBodyParameter("password", "bmV3cGFzcw==");
        Host.Answer answer = new Host.Answer();
        ZhiboContext.request(context, "https://api.example/userinfo/editinfo/repass.html", params, true, answer);
        answer.await();
        assertFalse(answer.ok);
        assertTrue(answer.code.startsWith("-"));
        assertFalse(answer.body.isEmpty());
    }

    @Test
    public void aStaleTokenComesBackAsTokenError() throws Exception {
        Host.Answer answer = new Host.Answer();
        SignInOut.getInstance().loginAuto(context, 10001, "not-the-token", answer);
        answer.await();
        assertFalse(answer.ok);
        assertEquals("-100", answer.code);
    }
}
