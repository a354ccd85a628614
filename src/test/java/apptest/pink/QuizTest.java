package apptest.pink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.aqsystem.live.AQMainActivity;
import cn.valratia.main.MainActivity;

import com.brirovio.sina.libcommon.utils.ActivityManagerEx;
import com.brirovio.sina.libcommon.utils.MsgCheckUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pink.live.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import apphost.HostRunner;
import apptest.Host;
import stubserver.QuizServer;
import stubserver.StubState;

/** P29: the live quiz from the home screen's quiz button, against the stand-in quiz server. */
@RunWith(HostRunner.class)
public class QuizTest {
    private static final long REWARD = 50000;

    private Application app;
    private final StubState state = HostRunner.server().state();
    private final QuizServer quiz = HostRunner.server().quiz();
    private StubState.Account me;
    private long start;
    private ActivityController<MainActivity> home;
    private ActivityController<AQMainActivity> quizScreen;
    private AQMainActivity aq;
    private final List<Peer> peers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MyApplication.application.init();
        MsgCheckUtil.getInstance().setMaxCount(0); // a fresh start's chat flood count
        me = account("quiz");
        Host.loginPhone(app, me.phone, "quiz1234");
        start = System.currentTimeMillis() / 1000 + 7200;
        quiz.schedule(start, REWARD);
    }

    @After
    public void tearDown() throws Exception {
        if (quizScreen != null) {
            aq.finish();
            quizScreen.pause().stop().destroy();
        }
        if (home != null) {
            home.pause().stop().destroy();
        }
        ActivityManagerEx.clearActivities(); // the login screen looks for a MainActivity there
        for (Peer p : peers) {
            p.socket.close();
        }
        quiz.endScene();
        quiz.closeScene();
    }

    @Test
    public void quizButtonShowsNextScenesRewardAndStart() throws Exception {
        openQuiz();
        assertEquals("5.0万", text(R.id.tv_aq_money));
        HomeTest.usable(aq.getWindow().getDecorView());
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(start * 1000)), text(R.id.tv_aq_time));
    }

    @Test
    public void enteringLogsInAndCountsDownWithWelcomeNotice() throws Exception {
        enter();
        assertEquals(View.VISIBLE, aq.findViewById(R.id.rl_state_in).getVisibility());
        assertEquals("距离答题开始还有", text(R.id.tv_aq_loading_des));
        assertTrue(text(R.id.tv_aq_countdown).matches("0[12]:[0-5]\\d:[0-5]\\d"));
        Host.await(() -> chat().contains(":欢迎" + me.nick + "来到答题直播间，本场奖金50000元"));
        Host.await(() -> text(R.id.tv_aq_user_online).endsWith("人"));
        HomeTest.usable(aq.getWindow().getDecorView());
    }

    @Test
    public void chosenAnswerIsSentAndResultShowsCountsAndRightness() throws Exception {
        enter();
        Peer peer = peer("quizpeer");
        quiz.startScene();
        quiz.nextQuestion();
        Host.await(() -> "中国的首都是哪座城市？".equals(text(R.id.tv_aq_question_subject)));
        assertEquals(View.VISIBLE, aq.findViewById(R.id.rl_state_live).getVisibility());
        assertEquals("[A. 上海, B. 北京, C. 广州]", texts(aq.findViewById(R.id.ll_aq_options)).toString());

        option(1).performClick();
        peer.send(0x190F, answer(peer, 101, 1));
        peer.send(0x190F, answer(peer, 101, 3)); // a second answer: refused, not counted
        assertEquals(0, peer.await(0x1910, 1).get("res").getAsInt());
        assertEquals("您已经答过这道题了", peer.await(0x1910, 2).get("msg").getAsString());
        Host.await(() -> Integer.valueOf(2).equals(quiz.scene().question().answers.get(me.userId)));

        quiz.endQuestion();
        Host.await(() -> text(R.id.tv_aq_question_state).startsWith("回答正确！"));
        assertEquals("回答正确！正确答案：B，共2人作答", text(R.id.tv_aq_question_state));
        HomeTest.usable(aq.getWindow().getDecorView());
        assertEquals("[A. 上海    1人, B. 北京    1人, C. 广州    0人]", texts(aq.findViewById(R.id.ll_aq_options)).toString());
        assertEquals(Integer.valueOf(1), quiz.scene().question().answers.get(peer.account.userId));
    }

    @Test
    public void answerAfterTheQuestionEndedIsRefused() throws Exception {
        enter();
        quiz.startScene();
        quiz.nextQuestion();
        Host.await(() -> option(0) != null && option(0).isEnabled());
        quiz.endQuestion(); // the server ends the question before the app has heard of it
        option(1).performClick();
        Host.await(() -> "答题时间已过".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(quiz.scene().question().answers.get(me.userId));
        assertEquals(Boolean.FALSE, quiz.scene().players.get(me.userId));
    }

    @Test
    public void sceneEndShowsWinnersAndMoney() throws Exception {
        enter();
        Peer peer = peer("quizlose");
        quiz.startScene();
        for (QuizServer.Question q : quiz.scene().questions) {
            quiz.nextQuestion();
            Host.await(() -> q.content.equals(text(R.id.tv_aq_question_subject)));
            option(q.answer - 1).performClick();
            if (q.id == 101) {
                peer.send(0x190F, answer(peer, q.id, q.answer % 3 + 1));
            }
            Host.await(() -> q.answers.containsKey(me.userId));
            quiz.endQuestion();
        }
        quiz.endScene();
        Host.await(() -> aq.findViewById(R.id.ll_aq_scene_result).getVisibility() == View.VISIBLE);
        assertEquals("恭喜你全部答对，获得奖金5.0万！\n本场答题结束，1人全部答对，每人获得奖金5.0万",
                text(R.id.tv_aq_scene_result));
        assertEquals("获奖名单：" + me.nick, text(R.id.tv_aq_scene_winners));
        HomeTest.usable(aq.getWindow().getDecorView());
        assertEquals("[" + me.userId + "]", quiz.scene().winners.toString());
        JsonObject end = peer.await(0x1908, 1);
        assertEquals(REWARD, end.get("money").getAsLong());
    }

    @Test
    public void chatReachesTheOtherQuizClientsAndBack() throws Exception {
        enter();
        Peer peer = peer("quizchat");
        aq.findViewById(R.id.btn_aq_show_chat).performClick();
        ((TextView) aq.findViewById(R.id.et_aq_content)).setText("大家好，一起答题");
        aq.findViewById(R.id.btn_aq_send).performClick();
        JsonObject got = peer.await(0x190C, 1);
        assertEquals("大家好，一起答题", got.get("chat_msg").getAsString());
        assertEquals(me.nick, got.get("nick_name").getAsString());
        assertEquals(me.userId, got.get("src_uid").getAsLong());

        JsonObject msg = new JsonObject();
        msg.addProperty("chat_type", 0);
        msg.addProperty("chat_msg", "北京是首都");
        peer.send(0x190C, msg);
        Host.await(() -> chat().contains(peer.account.nick + ":北京是首都"));
        HomeTest.usable(aq.getWindow().getDecorView());
    }

    @Test
    public void avatarTellsThePageIsComing() throws Exception {
        openQuiz();
        shadowOf(app).clearNextStartedActivities();
        aq.findViewById(R.id.iv_user_head).performClick();
        assertEquals("亲，功能君已上道，耐心等待哟", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- helpers

    private StubState.Account account(String prefix) {
        String phone = "137" + (System.nanoTime() % 100000000L);
        StubState.Account a = state.register(phone, "quiz1234", "");
        a.nick = prefix + a.userId;
        return a;
    }

    /** Home → the quiz button → the quiz screen, with the next scene shown. */
    private void openQuiz() throws Exception {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        home.get().findViewById(R.id.btn_aq_main_index).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AQMainActivity.class.getName(), next.getComponent().getClassName());
        quizScreen = Robolectric.buildActivity(AQMainActivity.class, next).setup();
        aq = quizScreen.get();
        Host.await(() -> !text(R.id.tv_aq_money).isEmpty());
    }

    /** Opens the quiz and enters: connected and logged in to the quiz server. */
    private void enter() throws Exception {
        openQuiz();
        aq.findViewById(R.id.lly_live).performClick();
        Host.await(() -> quiz.online().contains(me.userId)
                && aq.findViewById(R.id.rl_state_in).getVisibility() == View.VISIBLE);
    }

    private String text(int id) {
        return ((TextView) aq.findViewById(id)).getText().toString();
    }

    private TextView option(int i) {
        return (TextView) ((ViewGroup) aq.findViewById(R.id.ll_aq_options)).getChildAt(i);
    }

    private List<String> chat() {
        RecyclerView list = aq.findViewById(R.id.rlv_aq_chat_content);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return texts(list);
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private JsonObject answer(Peer p, int titleId, int index) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", p.account.userId);
        o.addProperty("scene_id", quiz.scene().id);
        o.addProperty("title_id", titleId);
        o.addProperty("index", index);
        return o;
    }

    /** Another user's quiz client, logged in. */
    private Peer peer(String prefix) throws Exception {
        Peer p = new Peer(account(prefix));
        peers.add(p);
        JsonObject login = new JsonObject();
        login.addProperty("user_id", p.account.userId);
        login.addProperty("head_id", 0);
        login.addProperty("token", state.issueToken(p.account));
        login.addProperty("nick_name", p.account.nick);
        p.send(0x1901, login);
        assertEquals(0, p.await(0x1902, 1).get("res").getAsInt());
        return p;
    }

    /** A quiz client speaking the quiz server's line protocol: {"type", "body"} per line. */
    private final class Peer {
        final StubState.Account account;
        final Socket socket = new Socket(Proxy.NO_PROXY);
        final OutputStream out;
        final List<JsonObject> got = new ArrayList<>();

        Peer(StubState.Account account) throws Exception {
            this.account = account;
            socket.connect(new InetSocketAddress("127.0.0.1", quiz.port()));
            out = socket.getOutputStream();
            Thread reader = new Thread(() -> {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = in.readLine()) != null) {
                        synchronized (got) {
                            got.add(JsonParser.parseString(line).getAsJsonObject());
                        }
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        void send(int type, JsonObject body) throws Exception {
            JsonObject o = new JsonObject();
            o.addProperty("type", type);
            o.add("body", body);
            out.write((o + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        /** The body of the nth pack of the type received (waiting for it). */
        JsonObject await(int type, int nth) throws Exception {
            JsonObject[] found = new JsonObject[1];
            Host.await(() -> {
                int n = 0;
                synchronized (got) {
                    for (JsonObject o : got) {
                        if (o.get("type").getAsInt() == type && ++n == nth) {
                            found[0] = o.getAsJsonObject("body");
                            return true;
                        }
                    }
                }
                return false;
            });
            return found[0];
        }
    }
}
