package cn.valratia.zhiboactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.valratia.activity.SplashScreenActivity;
import cn.valratia.activity.custom.MyApplication;
import cn.valratia.game.GameManagerEx;
import cn.valratia.main.MainActivity;

import com.brirovio.sina.libcommon.dao.DaoManager;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.pink.live.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apphost.HostRunner;
import apptest.Host;
import stubserver.StubState;

/** P27: the register prompt a guest meets in a room, and a room whose anchor streams a game. */
@RunWith(HostRunner.class)
public class RoomGuestGameTest {
    private final StubState state = HostRunner.server().state();
    private Application app;
    private RoomPair room;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MyApplication.application.init();
    }

    @After
    public void leave() {
        if (room != null) {
            room.close();
        }
    }

    /**
     * A guest (first start, no account) taps talk in a game room: the register prompt, whose phone entry opens the login
     * screen; logged in there, the user stays in the room past the guest's idle timer and the first danmu is paid.
     */
    @Test
    public void guestTappingTalkIsAskedToRegister() throws Exception {
        StubState.Game game = state.games().get(0); // a game room: a guest there gets the idle timer
        room = new RoomPair(1000, RoomPair.op("owner", "streamMode", 1, "streamFlag", game.screenType,
                "streamTag", game.gameName, "streamLevel", game.gameid));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppKernelManager.localUser = null; // a device no one has logged in on
        DaoManager.getInstance().localUserDao = null;
        DaoManager.getInstance().init(app);
        DaoManager.getInstance().localUserDao.deleteAllUsers();
        SplashScreenActivity.mainClass = MainActivity.class;
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Host.await(() -> AppKernelManager.localUser != null);
        assertTrue(state.account(AppKernelManager.localUser.getAiUserId()).guest);
        room.home = Robolectric.buildActivity(MainActivity.class).setup(); // the guest's home loads the guest's balance

        room.open();
        room.view(R.id.iv_zhibo_talk).performClick();
        Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals(app.getString(R.string.guest_title1), ((TextView) tip.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(app.getString(R.string.guest_content_tip4), ((TextView) tip.findViewById(R.id.tv_tip_content)).getText().toString());
        assertEquals(View.VISIBLE, tip.findViewById(R.id.ll_visitor_content).getVisibility());
        assertTrue(room.view(R.id.chatview_ed_content) == null || !room.view(R.id.chatview_ed_content).isShown()); // no send panel

        shadowOf(app).clearNextStartedActivities();
        tip.findViewById(R.id.ll_phone_login).performClick();
        assertEquals(ZhiboLoginActivity.class.getName(), shadowOf(room.activity).getNextStartedActivity().getComponent().getClassName());
        Host.await(() -> !tip.isShowing());

        // the guest logs in there (an account holding 1000 on the server) and comes back to the room
        Intent ask = shadowOf(room.activity).getNextStartedActivityForResult().intent;
        ZhiboLoginActivity login = Robolectric.buildActivity(ZhiboLoginActivity.class, ask).setup().get();
        ((TextView) login.findViewById(R.id.et_zhibo_name)).setText(room.viewer.phone);
        ((TextView) login.findViewById(R.id.et_zhibo_pass)).setText(room.viewer.password);
        login.findViewById(R.id.btn_zhibo_log).performClick();
        Host.await(login::isFinishing);
        shadowOf(room.activity).receiveResult(ask, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Host.await(() -> AppKernelManager.localUser.getInfoRoom().getUserLiveMap().containsKey(room.viewer.userId));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10)); // past the guest's idle timer
        assertFalse(room.activity.isFinishing());
        room.view(R.id.iv_zhibo_talk).performClick();
        ((com.kyleduo.switchbutton.SwitchButton) room.view(R.id.chat_send_switch_btn)).setChecked(true);
        room.say("登录后的弹幕"); // the first danmu is paid from the account's balance, no recharge prompt
        assertEquals("登录后的弹幕", room.anchorLine.awaitJson(5661).get("gcontent").getAsString());
        assertTrue(room.viewer.balance < 1000);
    }

    /**
     * The anchor goes live streaming a landscape game (as the Live Assistant logs in): a viewer entering gets the game
     * state, the video becomes a 16:9 strip with the rotate button, chat takes the game's danmu prices, and the
     * button turns the screen to watch the game.
     */
    @Test
    public void viewerOfAGameRoomGetsTheGameLayout() throws Exception {
        StubState.Game game = null;
        for (StubState.Game g : state.games()) {
            if (g.screenType == 1) {
                game = g;
            }
        }
        room = new RoomPair(0, RoomPair.op("owner", "streamMode", 1, "streamFlag", game.screenType,
                "streamTag", game.gameName, "streamLevel", game.gameid));
        assertEquals(game.gameName, room.anchor.room.game);
        LookRoomActivity look = room.enter();
        Host.await(() -> look.getLookFloat().getChatView().isFrozen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the strip's position is read 200 ms later
        assertEquals(ZhiboUIUtils.getScreenWidth(look) * 9 / 16, look.getmVideoView().getLayoutParams().height);
        View rotate = room.view(R.id.btn_rotate);
        assertEquals(View.VISIBLE, rotate.getVisibility());
        assertEquals("[][]", room.roomProblems());
        rotate.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, look.getRequestedOrientation());
    }

    /**
     * A room whose fishing game is open: the viewer sees the fish entry with its seats, taps it, the game
     * plugin (extracted from R.raw.fish4, installed by the plugin framework) starts with the room's extras;
     * a player joining takes a seat, and chat typed in the game goes to the room and back to the game.
     */
    @Test
    public void viewerOpensTheRoomsFishingGame() throws Exception {
        room = new RoomPair(0);
        room.anchor.room.fish = true;
        room.anchor.room.fishPlayers.add(room.anchor.userId);
        LookRoomActivity look = room.enter();
        TextView seats = look.getLookFloat().getGameLayout().findViewById(R.id.tv_buyu_num);
        Host.await(() -> "1/6".equals(seats.getText().toString()));
        assertTrue(((View) seats.getParent()).isShown());

        shadowOf(app).clearNextStartedActivities();
        ((View) seats.getParent()).performClick();
        Host.await(() -> look.getGameManager().isGameStarted());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("cn.valratia.fish", "cn.valratia.fish.GameActivity"), started.getComponent());
        assertEquals(room.viewer.userId, started.getLongExtra("uid", 0));
        assertEquals(AppKernelManager.localUser.getToken(), started.getStringExtra("token"));
        assertEquals(room.anchor.userId, started.getLongExtra("luid", 0));
        assertEquals(room.anchor.room.roomId, started.getLongExtra("roomid", 0));
        assertEquals(0, started.getIntExtra("isanchor", -1));
        assertEquals("cn.valratia.fish", GameManagerEx.loadSavedPackage(look)); // installed from R.raw.fish4

        assertTrue(HostRunner.server().roomServer().fishJoin(room.anchor.room.roomId, room.viewer.userId));
        Host.await(() -> "2/6".equals(seats.getText().toString()));
        assertEquals(Arrays.asList(room.anchor.userId, room.viewer.userId), room.anchor.room.fishPlayers);

        app.sendBroadcast(new Intent("cn.valratia.fish").putExtra("msg", "打中了")); // typed in the game
        Host.await(() -> {
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            Intent last = sent.get(sent.size() - 1);
            return "cn.valratia.fish.re".equals(last.getAction()) && last.getStringExtra("msg").contains("打中了");
        });
    }
}
