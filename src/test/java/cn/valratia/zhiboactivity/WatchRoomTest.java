package cn.valratia.zhiboactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valratia.activity.SplashScreenActivity;
import cn.valratia.activity.custom.MyApplication;
import cn.valratia.main.MainActivity;
import cn.valratia.zhiboadapter.UserRecyclerAdapter;
import cn.valratia.zhiboadapter.UserRecyclerAdapterLand;
import cn.valratia.zhibofragment.LookRoomFloatWndLand;

import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.logic.RoomKernelThread;
import com.brirovio.sina.libcommon.zhiboentity.AnchorListInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;
import com.google.gson.JsonObject;
import com.lidroid.xutils.http.RequestParams;
import com.pink.live.R;

import norvitec.info.UserLiveInRoom;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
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
import apptest.Host;
import apptest.ScreenCheck;
import stubserver.RoomServer;
import stubserver.StubState;
import stubserver.StubState.Account;

/** P23: watching a room in LookRoomActivity, against the room server through the kernel thread. */
@RunWith(HostRunner.class)
public class WatchRoomTest {
    private final StubState state = HostRunner.server().state();
    private final RoomServer rooms = HostRunner.server().roomServer();
    private Application app;
    private RoomPair room;
    private RoomPair.Line other;
    private ActivityController<LookRoomActivity> controller;
    private final List<Account> madeLive = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MyApplication.application.init();
    }

    @After
    public void tearDown() throws Exception {
        if (other != null) {
            other.close();
        }
        if (controller != null) {
            if (!controller.get().isFinishing()) {
                controller.get().finish();
            }
            controller.pause().stop().destroy();
        }
        if (room != null) { // the viewer has left before the anchor ends the show
            Host.await(() -> !rooms.usersIn(room.anchor.room.roomId).contains(room.viewer.userId));
            room.anchorLine.close();
        }
        for (Account a : madeLive) {
            state.setLive(a.userId, false);
        }
    }

    /** Logs the viewer in and starts the kernel thread, as the start does after a login. */
    private void login(Account viewer) throws Exception {
        Host.loginPhone(app, viewer.phone, viewer.password);
        LogicCenter.initServices(app);
        Intent kernel;
        while ((kernel = shadowOf(app).getNextStartedService()) != null
                && !RoomKernelThread.class.getName().equals(kernel.getComponent().getClassName())) {
            // other services the login asked for
        }
        Robolectric.buildService(RoomKernelThread.class, kernel).create().startCommand(0, 1);
    }

    /** Opens the anchor's room as the lists do: the card from anchor_detail.fcgi as "roominfo". */
    private LookRoomActivity open(Account anchor) throws Exception {
        Host.RawAnswer answer = new Host.RawAnswer();
        ZhiboContext.request(app, "http://external.live.example:2080/cgi-bin/anchor_detail.fcgi?anchorid="
                + anchor.userId, new RequestParams(), false, answer);
        ZhuboInfo.AnchorInfo info = AnchorListInfo.paresAnchor(new JSONObject(answer.await().body));
        return start(new Intent(app, LookRoomActivity.class).putExtra("roominfo", info));
    }

    private LookRoomActivity start(Intent intent) {
        controller = Robolectric.buildActivity(LookRoomActivity.class, intent).setup();
        return controller.get();
    }

    /** A viewer in the room while the anchor (a room-server client of the test) is on the air. */
    private LookRoomActivity enterRoom() throws Exception {
        room = new RoomPair(0);
        login(room.viewer);
        LookRoomActivity look = open(room.anchor);
        Host.await(() -> rooms.usersIn(room.anchor.room.roomId).contains(room.viewer.userId));
        return look;
    }

    /** Host.await with the main looper's clock running, for what the app does after a delay. */
    private static void awaitWithClock(Callable<Boolean> condition) throws Exception {
        Host.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    private static List<Long> shownUsers(LookRoomActivity look) {
        RecyclerView list = look.getLookFloat().getRootView().findViewById(R.id.recyclerview_tou_look);
        UserRecyclerAdapter adapter = (UserRecyclerAdapter) list.getAdapter();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(adapter.getRoom(i).getUserId());
        }
        return ids;
    }

    /** Entering: the server holds the viewer, the player plays the card's URL, the anchor and the users show; others join and leave. */
    @Test
    public void enterShowsAnchorUsersAndFollowsJoinsAndLeaves() throws Exception {
        LookRoomActivity look = enterRoom();
        Host.await(() -> shownUsers(look).contains(room.viewer.userId));
        assertEquals(look.getmCurAnchordata().getUrl(), look.getmVideoView().getVideoPath());
        assertTrue(look.getmCurAnchordata().getUrl().endsWith("/live/" + room.anchor.room.roomId + ".flv"));
        assertTrue(look.getmVideoView().isPlaying());
        assertEquals(String.valueOf(room.anchor.userId), look.tvUserId.getText().toString());
        assertFalse(shownUsers(look).contains(room.anchor.userId));
        assertEquals("[][]", RoomPair.problems(look.getWindow().getDecorView())
                + RoomPair.problems(look.getLookFloat().getRootView().getRootView()));

        Account second = state.register(String.format("138%08d", System.nanoTime() % 100000000L), "pw2", "");
        second.nick = "second" + second.userId;
        other = new RoomPair.Line(second);
        other.send(RoomPair.op("login", "room", room.anchor.room.roomId, "token", state.issueToken(second),
                "anchor", room.anchor.userId));
        other.await("onLoginSucc");
        Host.await(() -> shownUsers(look).contains(second.userId));

        other.send(RoomPair.op("logout"));
        Host.await(() -> !shownUsers(look).contains(second.userId));
        assertTrue(shownUsers(look).contains(room.viewer.userId));
    }

    /** A new record of a listed user (a new photo) is bound again, in the portrait and in the landscape list; a user without a photo gets the default avatar. */
    @Test
    public void newRecordOfListedUserIsBoundAgain() {
        List<String> changed = new ArrayList<>();
        UserRecyclerAdapter portrait = new UserRecyclerAdapter(app);
        UserRecyclerAdapterLand landscape = new UserRecyclerAdapterLand(app);
        for (RecyclerView.Adapter<?> adapter : new RecyclerView.Adapter<?>[] {portrait, landscape}) {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeChanged(int start, int count) {
                    changed.add(adapter.getClass().getSimpleName() + " " + start);
                }
            });
        }
        for (short photo = 2; photo <= 3; photo++) {
            UserLiveInRoom user = new UserLiveInRoom();
            user.setUserId(4242);
            user.setPhotoNum(photo);
            portrait.insertRoom(user);
            landscape.insertRoom(user);
        }
        assertEquals("[UserRecyclerAdapter 0, UserRecyclerAdapterLand 0]", changed.toString());
        assertEquals(1, portrait.getItemCount() * landscape.getItemCount());

        // a landscape holder that showed that avatar, bound again to a user without a photo
        UserLiveInRoom plain = new UserLiveInRoom();
        plain.setUserId(4343);
        UserRecyclerAdapterLand others = new UserRecyclerAdapterLand(app);
        others.insertRoom(plain);
        RecyclerView.ViewHolder holder = others.onCreateViewHolder(new FrameLayout(app), 0);
        ImageView avatar = holder.itemView.findViewById(R.id.circle_tou);
        avatar.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        others.onBindViewHolder(holder, 0);
        assertEquals(R.drawable.zhibo_default, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    /** A token the server no longer holds: its message as a toast, the room closes, the app logs out to the splash. */
    @Test
    public void staleTokenIsRefused() throws Exception {
        room = new RoomPair(0);
        login(room.viewer);
        state.revokeTokens(room.viewer); // the password was changed elsewhere
        LookRoomActivity look = open(room.anchor);
        awaitWithClock(look::isFinishing); // the result is shown after 500 ms
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(rooms.usersIn(room.anchor.room.roomId).contains(room.viewer.userId));
    }

    /** Back leaves the room on the server; the anchor sees the viewer go. */
    @Test
    public void backLeavesTheRoom() throws Exception {
        LookRoomActivity look = enterRoom();
        View layer = look.getLookFloat().getViewPager().getRootView();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.getWindow().getDecorView() == layer) {
                d.onBackPressed(); // back while the room layer is up
            }
        }
        assertTrue(look.isFinishing());
        Host.await(() -> !rooms.usersIn(room.anchor.room.roomId).contains(room.viewer.userId));
        assertEquals(room.viewer.userId, room.anchorLine.await("onUserLeave").get(0).getAsLong());
    }

    /** The anchor ends the show: the summary page with the server's numbers, and the room closes. */
    @Test
    public void anchorEndingShowsSummary() throws Exception {
        LookRoomActivity look = enterRoom();
        room.anchorLine.send(RoomPair.op("data"));
        JsonObject data = room.anchorLine.awaitJson(5644);
        Host.await(look::isFinishing);
        Intent over = shadowOf(app).getNextStartedActivity();
        while (over != null && !ZhiboOverActivity.class.getName().equals(over.getComponent().getClassName())) {
            over = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(data.get("audience").getAsString(), over.getStringExtra("a"));
        assertEquals(data.get("m").getAsString(), over.getStringExtra("m"));
        assertEquals(data.get("newfans").getAsString(), over.getStringExtra("f"));
        assertEquals(data.get("activetime").getAsInt(), over.getIntExtra("t", -1));
        assertEquals(data.get("liketimes").getAsString(), over.getStringExtra("l"));
        assertFalse(over.getBooleanExtra("self", true));

        ZhiboOverActivity page = Robolectric.buildActivity(ZhiboOverActivity.class, over).setup().get();
        TextView nick = page.findViewById(R.id.tv_nickname_over);
        Host.await(() -> room.anchor.nick.equals(nick.getText().toString()));
        assertEquals(data.get("audience").getAsString(), ((TextView) page.findViewById(R.id.tv_renshu_over)).getText().toString());
        assertEquals("[]", RoomPair.problems(page.getWindow().getDecorView()));
    }

    /** Rotating to landscape swaps in the landscape window with the room's users. */
    @Test
    public void rotatesToLandscape() throws Exception {
        LookRoomActivity look = enterRoom();
        Host.await(() -> shownUsers(look).contains(room.viewer.userId));
        RuntimeEnvironment.setQualifiers("+land");
        Configuration land = new Configuration(app.getResources().getConfiguration());
        controller.configurationChange(land);
        Host.await(() -> true); // the layout work the rotation posts
        assertTrue(controller.get().getLookFloat() instanceof LookRoomFloatWndLand);
        assertTrue(shownUsers(controller.get()).contains(room.viewer.userId));
        assertEquals("[][]", ScreenCheck.problems(controller.get().getWindow().getDecorView(), 1920, 1080).toString()
                + ScreenCheck.problems(controller.get().getLookFloat().getRootView().getRootView(), 1920, 1080));
        RuntimeEnvironment.setQualifiers("+port");
    }

    /** Tapping a live anchor in the home list enters the room; swiping up moves to the next anchor's room. */
    @Test
    public void swipeMovesToNextAnchor() throws Exception {
        Account[] anchors = new Account[2];
        for (int i = 0; i < 2; i++) {
            anchors[i] = state.register(String.format("136%08d", (System.nanoTime() + i) % 100000000L), "x", "");
            anchors[i].nick = "swipe" + i;
            state.roomOf(anchors[i], "swipe room " + i).aud = 1000000 - i;
            state.setLive(anchors[i].userId, true);
            madeLive.add(anchors[i]);
        }
        Account viewer = state.register(String.format("135%08d", System.nanoTime() % 100000000L), "pw", "");
        viewer.nick = "swiper" + viewer.userId;
        login(viewer);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await(() -> home.findViewById(R.id.rlv_maincontent) != null);
        RecyclerView list = home.findViewById(R.id.rlv_maincontent);
        Host.await(() -> list.findViewHolderForAdapterPosition(1) != null // the loaded row, not a placeholder
                && RoomPair.find(list.findViewHolderForAdapterPosition(1).itemView, anchors[0].nick) != null);
        shadowOf(app).clearNextStartedActivities();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        LookRoomActivity look = start(shadowOf(app).getNextStartedActivity());
        Host.await(() -> rooms.usersIn(anchors[0].room.roomId).contains(viewer.userId));

        ViewPager pager = look.getLookFloat().getViewPager();
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        awaitWithClock(() -> {
            pager.computeScroll(); // the settling pager as drawing frames drive it
            return rooms.usersIn(anchors[1].room.roomId).contains(viewer.userId);
        });
        assertFalse(rooms.usersIn(anchors[0].room.roomId).contains(viewer.userId));
        assertEquals(String.valueOf(anchors[1].userId), look.tvUserId.getText().toString());
        assertTrue(look.getmVideoView().getVideoPath().endsWith("/live/" + anchors[1].room.roomId + ".flv"));
        assertTrue(look.getmVideoView().isPlaying());
    }
}
