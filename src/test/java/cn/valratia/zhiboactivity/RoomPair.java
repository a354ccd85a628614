package cn.valratia.zhiboactivity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListAdapter;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.main.MainActivity;
import cn.valratia.main.MainBaseActivity;

import com.brirovio.sina.libcommon.info.InfoMsg;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.ACache;
import com.brirovio.sina.libcommon.utils.MsgCheckUtil;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.zhiboentity.AnchorListInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.http.RequestParams;
import com.pink.live.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apphost.HostRunner;
import apptest.Host;
import apptest.ScreenCheck;
import stubserver.StubState;
import stubserver.StubState.Account;

/**
 * The two clients of a room: an anchor on the air, driven by the test over the room server's line
 * protocol, and a viewer who logs in to Pink Live and enters the anchor's room in LookRoomActivity
 * as the anchor lists do (the "roominfo" extra, read from anchor_detail.fcgi). Fresh accounts each time.
 */
public final class RoomPair {
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000));

    final StubState state = HostRunner.server().state();
    final Account anchor;
    final Account viewer;
    final Line anchorLine;
    ActivityController<MainActivity> home;
    ActivityController<LookRoomActivity> controller;
    LookRoomActivity activity;

    RoomPair(long viewerBalance) throws Exception {
        this(viewerBalance, op("owner"));
    }

    /** The anchor goes live with the owner login's further fields (the Live Assistant's streamMode 1 and its game). */
    RoomPair(long viewerBalance, JsonObject owner) throws Exception {
        anchor = account("T10主播");
        state.roomOf(anchor, "t10 room");
        anchorLine = new Line(anchor);
        owner.addProperty("room", anchor.room.roomId);
        owner.addProperty("token", state.issueToken(anchor));
        owner.addProperty("title", "t10 room");
        anchorLine.send(owner);
        anchorLine.await("OnLiveShowOwnerLogin");
        viewer = account("T10观众");
        viewer.balance = viewerBalance;
    }

    private Account account(String nick) {
        String phone = String.format("139%08d", SEQ.incrementAndGet() % 100000000);
        Account a = state.register(phone, "pw" + phone, "");
        a.nick = nick + a.userId;
        return a;
    }

    /**
     * The viewer logs in, the home shell makes its startup requests (gift catalogue, switches, balance),
     * then the room opens; returns once the viewer is in the room's user list.
     */
    LookRoomActivity enter() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MyApplication.application.init(); // as the splash does
        MsgCheckUtil.getInstance().setMaxCount(0); // the process-wide send counters, as a fresh start has them
        MsgCheckUtil.getInstance().setTimeWindow(0);
        LogicCenter.loginAndEnter(context, viewer.password, Host.loginPhone(context, viewer.phone, viewer.password), false, 0);
        ACache.get(context).remove(MainBaseActivity.GIFTCACHE);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the home's delayed startup (gift catalogue)
        Host.await(() -> ACache.get(context).getAsString(MainBaseActivity.GIFTCACHE) != null);
        Host.await(() -> UtilSwitch.getInstance().isInitSuccess());
        Host.await(() -> String.valueOf(viewer.balance).equals(UserSet.instatnce().getCurUserAcount().getTotalVitualRemain(context, null, false)));
        return open();
    }

    /** The local user (whoever is logged in) opens the anchor's room from its card; returns once in the room's user list. */
    LookRoomActivity open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Host.RawAnswer answer = new Host.RawAnswer();
        ZhiboContext.request(context, "http://external.live.example:2080/cgi-bin/anchor_detail.fcgi?anchorid="
                + anchor.userId, new RequestParams(), false, answer);
        ZhuboInfo.AnchorInfo info = AnchorListInfo.paresAnchor(new JSONObject(answer.await().body));
        Intent intent = new Intent(context, LookRoomActivity.class).putExtra("roominfo", info);
        controller = Robolectric.buildActivity(LookRoomActivity.class, intent).setup();
        activity = controller.get();
        Host.await(() -> AppKernelManager.localUser.getInfoRoom().getUserLiveMap().containsKey(AppKernelManager.localUser.getAiUserId()));
        return activity;
    }

    View view(int id) {
        return activity.getLookFloat().getRootView().findViewById(id); // the room layer over the video
    }

    /** True when the room (its window or the room layer over it) shows the text (blanks around it aside). */
    boolean shows(String text) {
        return shows(activity.getWindow().getDecorView(), text) || shows(activity.getLookFloat().getRootView(), text);
    }

    /** The first view under v showing the text, or null. */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view under v of the class, or null. */
    static View findOf(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findOf(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean shows(View v, String text) {
        return find(v, text) != null;
    }

    /** What ScreenCheck finds on the window at 1080x1920 ("[]": nothing). */
    static String problems(View decor) {
        shadowOf(Looper.getMainLooper()).idle(); // a dialog just shown is attached to its window
        return ScreenCheck.problems(decor, 1080, 1920).toString();
    }

    /** What ScreenCheck finds on the room: the activity's window with the video and the room layer over it. */
    String roomProblems() {
        return problems(activity.getWindow().getDecorView()) + problems(activity.getLookFloat().getRootView().getRootView());
    }

    /** The viewer taps the anchor's avatar until the anchor's user card opens; returns the card. */
    Dialog anchorCard() throws Exception {
        Host.await(() -> {
            view(R.id.iv_mtou).performClick();
            return activity.getFragmentManager().findFragmentByTag("USERINFO.DIALOG") != null;
        });
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("USERINFO.DIALOG")).getDialog();
    }

    /** The viewer types the line into the room's send panel and taps send. */
    void say(String text) {
        if (view(R.id.chatview_ed_content) == null || !view(R.id.chatview_ed_content).isShown()) {
            view(R.id.iv_zhibo_talk).performClick();
        }
        ((EditText) view(R.id.chatview_ed_content)).setText(text);
        view(R.id.chatview_btn_send).performClick();
    }

    /** The rows of the viewer's chat list. */
    List<InfoMsg> chatMessages() {
        List<InfoMsg> rows = new CopyOnWriteArrayList<>();
        ListAdapter adapter = activity.getLookFloat().getChatView().listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((InfoMsg) adapter.getItem(i));
        }
        return rows;
    }

    /** The contents of the viewer's chat list rows. */
    List<String> chatRows() {
        List<String> rows = new CopyOnWriteArrayList<>();
        ListAdapter adapter = activity.getLookFloat().getChatView().listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(String.valueOf(((InfoMsg) adapter.getItem(i)).getApszContent()));
        }
        return rows;
    }

    void close() {
        anchorLine.close();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (home != null) {
            home.pause().stop().destroy();
        }
    }

    public static JsonObject op(String op, Object... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("op", op);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else {
                o.addProperty((String) kv[i], String.valueOf(v));
            }
        }
        return o;
    }

    /** A room client over RoomServer's line protocol; keeps every event line it gets. */
    public static final class Line {
        final Socket socket;
        final OutputStream out;
        final List<JsonObject> events = new CopyOnWriteArrayList<>();

        public Line(Account who) throws Exception {
            socket = new Socket(Proxy.NO_PROXY);
            socket.connect(new java.net.InetSocketAddress("127.0.0.1", HostRunner.server().roomServer().port()));
            out = socket.getOutputStream();
            JsonObject user = new JsonObject();
            user.addProperty("uid", who.userId);
            user.addProperty("nick", who.nick);
            Thread t = new Thread(() -> {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = in.readLine()) != null) {
                        events.add(JsonParser.parseString(line).getAsJsonObject());
                    }
                } catch (Exception ignored) {
                    // closed
                }
            });
            t.setDaemon(true);
            t.start();
            this.user = user;
        }

        final JsonObject user;

        public void send(JsonObject msg) throws Exception {
            if (!msg.has("user")) {
                msg.add("user", user);
            }
            out.write((msg + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        /** A sendCommonReq as the kernel sends it. */
        public void request(int cmd, JsonObject json) throws Exception {
            send(op("req", "cmd", cmd, "json", json.toString()));
        }

        /** The arguments of the first event with the callback name (and, for JSON notifies, the type) that arrives. */
        public JsonArray await(String callback) throws Exception {
            return await(callback, -1);
        }

        JsonArray await(String callback, int type) throws Exception {
            JsonArray[] found = new JsonArray[1];
            Host.await(() -> {
                for (JsonObject e : events) {
                    JsonArray args = e.getAsJsonArray("args");
                    if (callback.equals(e.get("cb").getAsString()) && (type < 0 || args.get(0).getAsInt() == type)) {
                        found[0] = args;
                        return true;
                    }
                }
                return false;
            });
            return found[0];
        }

        /** The JSON body of the first notify of the type. */
        JsonObject awaitJson(int type) throws Exception {
            return JsonParser.parseString(await("onLiveShowCommonMsgJson", type).get(1).getAsString()).getAsJsonObject();
        }

        public void close() {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
