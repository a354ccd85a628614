package cn.valratia.zhiboactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.sina.libcommon.info.InfoMsg;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.google.gson.JsonObject;
import com.pink.live.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apphost.HostRunner;
import cn.valratia.activity.custom.MyApplication;
import apptest.Host;
import stubserver.RoomServer;
import stubserver.StubState;
import stubserver.StubState.Account;

/** P28: an anchor goes live from Pink Live's PlayRoomActivity; a viewer's chat and gift show; quitting shows the summary. */
@RunWith(HostRunner.class)
public class PlayRoomLiveTest {
    private final StubState state = HostRunner.server().state();
    private final Application app = RuntimeEnvironment.getApplication();
    private Account anchor;
    private ActivityController<PlayRoomActivity> controller;
    private Socket viewerSocket;

    @Before
    public void anchorLoggedIn() throws Exception {
        String phone = String.format("137%08d", System.nanoTime() % 100000000L);
        anchor = state.register(phone, "pw" + phone, "");
        anchor.nick = "T11主播" + anchor.userId;
        MyApplication.application.init();
        Host.loginPhone(app, phone, "pw" + phone);
        LogicCenter.initServices(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        controller = Robolectric.buildActivity(PlayRoomActivity.class).setup();
    }

    @After
    public void close() throws Exception {
        if (viewerSocket != null) {
            viewerSocket.close();
        }
        if (!controller.get().isFinishing()) {
            controller.get().finish();
        }
    }

    @Test
    public void goesLiveShowsViewerChatAndGiftAndQuitsWithTheSummary() throws Exception {
        PlayRoomActivity activity = controller.get();
        assertEquals("[]", RoomPair.problems(activity.getWindow().getDecorView()));
        activity.findViewById(R.id.et_showtitle).requestFocus(); // the anchor taps the title field
        ((EditText) activity.findViewById(R.id.et_showtitle)).setText("t11 今晚开播");
        activity.findViewById(R.id.bt_start).performClick();
        await(() -> anchor.room != null && anchor.room.live
                && HostRunner.server().ingest().activePushes(anchor.room.roomId) > 0);
        assertTrue(state.liveAnchors().contains(anchor));
        assertEquals("t11 今晚开播", anchor.room.title);

        Account viewer = state.register(String.format("136%08d", System.nanoTime() % 100000000L), "pw", "");
        viewer.balance = 100;
        List<String> events = viewerLogin(viewer);
        Host.await(() -> events.stream().anyMatch(e -> e.contains("onLoginSucc")));
        send("{\"op\":\"req\",\"cmd\":5555,\"json\":\"{\\\"chatmsg\\\":\\\"主播好\\\",\\\"type\\\":0,\\\"destUid\\\":0,\\\"control\\\":\\\"\\\"}\"}");
        send("{\"op\":\"req\",\"cmd\":5690,\"json\":\"{\\\"propid\\\":2,\\\"useCount\\\":1,\\\"destUid\\\":0}\"}");
        await(() -> chatRows().contains("主播好") && chatRows().stream().anyMatch(r -> r.contains("棒棒糖")));
        assertEquals("[][]", RoomPair.problems(activity.getWindow().getDecorView())
                + RoomPair.problems(layerView(R.id.zhibo_listview_chatmsg).getRootView()));

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        Host.await(() -> shadowOf(app).peekNextStartedActivity() != null); // no clock: the 2 s fallback would close without the summary
        Intent quit = shadowOf(app).getNextStartedActivity();
        assertEquals(ZhiboQuitActivity.class.getName(), quit.getComponent().getClassName());
        assertFalse(anchor.room.live);
        ZhiboQuitActivity summary = Robolectric.buildActivity(ZhiboQuitActivity.class, quit).setup().get();
        assertEquals("[]", RoomPair.problems(summary.getWindow().getDecorView()));
        assertEquals("1", ((TextView) summary.findViewById(R.id.tv_guankan_num_over)).getText().toString());
        assertEquals("50", ((TextView) summary.findViewById(R.id.tv_qinmi_num_over)).getText().toString());
    }

    @Test
    public void aTitleTheWordFilterRejectsIsRefused() throws Exception {
        Host.await(() -> ZhiboContext.minganContentResult("赌博"));
        PlayRoomActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.et_showtitle)).setText("一起赌博");
        activity.findViewById(R.id.bt_start).performClick();
        await(() -> ShadowToast.getLatestToast() != null
                && app.getString(R.string.msg_guolv1).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(anchor.room == null || !anchor.room.live);
    }

    /** On a viewer's card the anchor appoints him, holds and inserts him on the mic, then kicks him: the server holds each, the viewer hears each, the room shows the kick. */
    @Test
    public void theCardAppointsHoldsTheMicAndKicksAViewer() throws Exception {
        PlayRoomActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.et_showtitle)).setText("t11 管理");
        activity.findViewById(R.id.bt_start).performClick();
        await(() -> anchor.room != null && anchor.room.live);
        int roomId = anchor.room.roomId;
        RoomServer rooms = HostRunner.server().roomServer();
        Account viewer = state.register(String.format("135%08d", System.nanoTime() % 100000000L), "pw", "");
        viewer.nick = "T11观众" + viewer.userId;
        List<String> events = viewerLogin(viewer);
        await(() -> layerView(R.id.recyclerview_tou) != null);
        RecyclerView audience = (RecyclerView) layerView(R.id.recyclerview_tou);
        await(() -> audience.getAdapter().getItemCount() == 1 && audience.findViewHolderForAdapterPosition(0) != null);
        audience.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.circle_tou).performClick();
        Host.await(() -> activity.getFragmentManager().findFragmentByTag("USERINFO.DIALOG") != null);
        Dialog card = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("USERINFO.DIALOG")).getDialog();
        Host.await(() -> RoomPair.shows(card.getWindow().getDecorView(), viewer.nick));
        assertEquals("[]", RoomPair.problems(card.getWindow().getDecorView()));

        card.findViewById(R.id.renming).performClick();
        Host.await(() -> app.getString(R.string.renming_suc).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rooms.admins(roomId).contains(viewer.userId));
        assertTrue(events.stream().anyMatch(e -> e.contains("onUserBeOperatedNotify") && e.contains(viewer.userId + ",10,")));

        card.findViewById(R.id.baomai).performClick();
        card.findViewById(R.id.chamai).performClick();
        Host.await(() -> rooms.insertedUntil(roomId, viewer.userId) > System.currentTimeMillis());
        assertEquals(Long.valueOf(viewer.userId), rooms.mics(roomId).get(3));
        Host.await(() -> events.stream().filter(e -> e.contains(viewer.userId + ",41,")).count() == 2);

        card.findViewById(R.id.tiren).performClick();
        await(() -> rooms.kicked(roomId, viewer.userId) && audience.getAdapter().getItemCount() == 0);
        assertFalse(rooms.usersIn(roomId).contains(viewer.userId));
        assertTrue(rooms.mics(roomId).isEmpty());
        assertTrue(chatRows().contains(viewer.nick + app.getString(R.string.beiti1)));
        assertTrue(events.stream().anyMatch(e -> e.contains(viewer.userId + ",15,\"" + app.getString(R.string.beiti2))));
    }

    /** The view with the id in the room layer the activity shows. */
    private static View layerView(int id) {
        for (Dialog layer : ShadowDialog.getShownDialogs()) {
            if (layer.findViewById(id) != null) {
                return layer.findViewById(id);
            }
        }
        return null;
    }

    /** Host.await, with the main looper's clock moving on as the app's delayed steps need. */
    private static void await(Callable<Boolean> condition) throws Exception {
        Host.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    /** The viewer's room client over the room server's line protocol; returns the event lines it gets. */
    private List<String> viewerLogin(Account viewer) throws Exception {
        viewerSocket = new Socket(Proxy.NO_PROXY);
        viewerSocket.connect(new InetSocketAddress("127.0.0.1", HostRunner.server().roomServer().port()));
        List<String> events = new CopyOnWriteArrayList<>();
        Thread reader = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(viewerSocket.getInputStream(), StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) {
                    events.add(line);
                }
            } catch (Exception closed) {
                // the test is over
            }
        });
        reader.setDaemon(true);
        reader.start();
        JsonObject login = new JsonObject();
        login.addProperty("op", "login");
        login.addProperty("room", anchor.room.roomId);
        login.addProperty("anchor", anchor.userId);
        login.addProperty("token", state.issueToken(viewer));
        JsonObject user = new JsonObject();
        user.addProperty("uid", viewer.userId);
        user.addProperty("nick", "观众" + viewer.userId);
        login.add("user", user);
        send(login.toString());
        return events;
    }

    private void send(String line) throws Exception {
        OutputStream out = viewerSocket.getOutputStream();
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** The texts of the anchor's chat list, in the room layer the activity shows. */
    private List<String> chatRows() {
        List<String> rows = new CopyOnWriteArrayList<>();
        for (Dialog layer : ShadowDialog.getShownDialogs()) {
            View list = layer.findViewById(R.id.zhibo_listview_chatmsg);
            ListAdapter adapter = list == null ? null : ((ListView) list).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                rows.add(String.valueOf(((InfoMsg) adapter.getItem(i)).getApszContent()));
            }
        }
        return rows;
    }
}
