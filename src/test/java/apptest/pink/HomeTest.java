package apptest.pink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.main.MainActivity;
import cn.valratia.zhiboactivity.LookRoomActivity;
import cn.valratia.zhiboactivity.ZhiboWebActivity;
import cn.valratia.zhiboui.JiGuangNoMsgDialog;
import cn.valratia.zhiboui.WatchwordPassedDialog;

import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.CustomDialogUtil;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.widget.CustomDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;
import com.pink.live.R;
import com.youth.banner.Banner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import apphost.HostRunner;
import apptest.Host;
import apptest.ScreenCheck;
import stubserver.StubState;

/** P10-P12: the home shell, its anchor-list tabs and the watchword. */
@RunWith(HostRunner.class)
public class HomeTest {
    private static final long WATCHWORD_ANCHOR = 20190001L;
    private Application app;
    private final List<StubState.Account> extraAnchors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        login(newAccount("home"));
    }

    /** A new phone account on the server with the nickname prefix + user id. */
    static StubState.Account newAccount(String nickPrefix) {
        StubState.Account a = HostRunner.server().state().register("139" + (System.nanoTime() % 100000000L), "pass1234", "");
        a.nick = nickPrefix + a.userId;
        return a;
    }

    /** What the start does before home: the app's init, the switches, the account logged in as the local user. */
    static void login(StubState.Account account) throws Exception {
        MyApplication.application.init();
        UtilSwitch.getInstance().refresh(MyApplication.application);
        Host.await(() -> UtilSwitch.getInstance().isInitSuccess());
        Host.loginPhone(MyApplication.application, account.phone, account.password);
    }

    @After
    public void tearDown() {
        StubState state = HostRunner.server().state();
        for (StubState.Account a : extraAnchors) {
            state.setLive(a.userId, false);
        }
        state.setLive(WATCHWORD_ANCHOR, false);
        state.release().version = "1.0"; // the seed's release
    }

    /** P10: the home shows the server's tabs, and the me tab opens My page. */
    @Test
    public void homeShowsServerTabs() throws Exception {
        HostRunner.server().state().release().version = "9.9"; // newer than the installed 1.0
        CustomDialogUtil.setShowing(false); // a fresh process has no dialog up
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.vp);
        Host.await(() -> pager.getAdapter() != null);
        List<String> shown = texts(home.findViewById(R.id.slidingTabLayout));
        for (StubState.Tab tab : HostRunner.server().state().tabs()) {
            assertTrue(tab.tab_name + " in " + shown, shown.contains(tab.tab_name));
        }
        usable(home.getWindow().getDecorView());
        home.findViewById(R.id.iv_zhibo_me).performClick();
        Host.await(() -> home.getSupportFragmentManager().findFragmentByTag("TAG2") != null
                && home.getSupportFragmentManager().findFragmentByTag("TAG2").isVisible());
        // the week list and gift record tabs open their web pages
        home.findViewById(R.id.rl_anchor_order).performClick();
        home.findViewById(R.id.ll_user_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView week = home.getSupportFragmentManager().findFragmentByTag("anchor").getView().findViewById(R.id.wb_main);
        assertEquals("http://live.streamsite.example/weeklist/index.html", shadowOf(week).getLastLoadedUrl());
        // the list's own links load in it; a link to another site, which would get the app's bridge, opens in the browser
        shadowOf(app).clearNextStartedActivities();
        assertFalse(shadowOf(week).getWebViewClient().shouldOverrideUrlLoading(week, "http://live.streamsite.example/weeklist/index.html?w=2"));
        assertTrue(shadowOf(week).getWebViewClient().shouldOverrideUrlLoading(week, "http://news.example/story.html"));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://news.example/story.html", browser.getAction() + " " + browser.getDataString());
        Fragment record = home.getSupportFragmentManager().findFragmentByTag("userorder");
        assertTrue(record.isVisible());
        assertTrue(shadowOf((WebView) record.getView().findViewById(R.id.wb_main)).getLastLoadedUrl()
                .endsWith("r=giftrec/index&user_id=" + AppKernelManager.localUser.getAiUserId()));
        usable(home.getWindow().getDecorView());

        // a second after the start the home asks the version file and offers the newer release
        Host.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(texts(update.getWindow().getDecorView()).contains(app.getString(R.string.update_title) + " 9.9"));
        update.findViewById(R.id.cancel_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dismissal is heard: the next prompt may show
        assertFalse(update.isShowing());
    }

    /** The pictures the anchor cells name by number: photo number 1's default avatar and the footer's "more" cell. */
    @Test
    public void cellPicturesNamedByNumberAreThere() {
        assertEquals("avatar_lose1", app.getResources().getResourceEntryName(2130837641));
        assertEquals("word_show_more", app.getResources().getResourceEntryName(2130837906));
    }

    /** P10: after another user logs in on the home, the gift record tab shows that user's records. */
    @Test
    public void giftRecordFollowsTheLoggedInUser() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.ll_user_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StubState.Account other = newAccount("other");
        Host.loginPhone(MyApplication.application, other.phone, other.password);
        home.findViewById(R.id.ll_user_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment record = home.getSupportFragmentManager().findFragmentByTag("userorder");
        assertTrue(record.isVisible());
        assertTrue(shadowOf((WebView) record.getView().findViewById(R.id.wb_main)).getLastLoadedUrl()
                .endsWith("&user_id=" + other.userId));
    }

    /** P10/P11: an empty tab list from the server is not kept, so the next start shows the server's tabs. */
    @Test
    public void emptyTabListIsNotKeptForTheNextStart() throws Exception {
        List<StubState.Tab> tabs = HostRunner.server().state().tabs();
        List<StubState.Tab> saved = new ArrayList<>(tabs);
        tabs.clear();
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            long answered = System.currentTimeMillis() + 3000; // the home's two tab requests
            Host.await(() -> System.currentTimeMillis() > answered);
        } finally {
            tabs.addAll(saved);
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.vp);
        Host.await(() -> pager.getAdapter() != null);
    }

    /** P11: the first tab lists the live anchors with the banner, loads page 2 on scrolling, a row opens the room. */
    @Test
    public void firstTabListsAnchorsPagesAndOpensRoom() throws Exception {
        StubState state = HostRunner.server().state();
        for (int i = 0; i < 10; i++) {
            StubState.Account a = state.register("137" + (System.nanoTime() % 100000000L), "x", "");
            a.nick = "paged" + i;
            state.roomOf(a, "page room " + i).aud = 1;
            state.setLive(a.userId, true);
            extraAnchors.add(a);
        }
        int live = state.liveAnchors().size();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await(() -> home.findViewById(R.id.rlv_maincontent) != null);
        RecyclerView list = home.findViewById(R.id.rlv_maincontent);
        Host.await(() -> list.getAdapter().getItemCount() > 10);
        // banner header, the first page of anchors and the seed's list ad
        assertEquals(1 + 10 + 1, list.getAdapter().getItemCount());
        Banner banner = (Banner) findFirst(list, Banner.class);
        assertEquals(2, ((ViewPager) findFirst(banner, ViewPager.class)).getAdapter().getCount());
        assertTrue(texts(list).contains(state.liveAnchors().get(0).nick));
        usable(home.getWindow().getDecorView());
        assertTrue(list.getHeight() > 1920 / 2); // the list fills the page under the tabs

        list.scrollBy(0, 100000);
        Host.await(() -> list.getAdapter().getItemCount() == 1 + live + 1);

        list.scrollToPosition(1);
        Host.await(() -> list.findViewHolderForAdapterPosition(1) != null);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(1080, row.findViewById(R.id.iv_main_photo).getHeight()); // the cover fills its square frame
        // the anchor's picture is drawn by Fresco
        assertNotNull(((SimpleDraweeView) row.findViewById(R.id.iv_main_photo)).getController());
        row.performClick();
        Intent room = shadowOf(app).getNextStartedActivity();
        assertEquals(LookRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(state.liveAnchors().get(0).userId, ((ZhuboInfo.AnchorInfo) room.getSerializableExtra("roominfo")).id);
    }

    /** P12: a watchword naming a live anchor offers the room; one naming an anchor not live says so. */
    @Test
    public void watchwordOffersLiveRoomOrSaysNone() throws Exception {
        StubState state = HostRunner.server().state();
        state.setLive(WATCHWORD_ANCHOR, true);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setPrimaryClip(ClipData.newPlainText("w", WATCHWORD_ANCHOR + "||abcdefghij0123456789"));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Host.await(() -> ShadowDialog.getLatestDialog() instanceof WatchwordPassedDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        usable(offer.getWindow().getDecorView());
        assertEquals("口令主播", ((TextView) offer.findViewById(R.id.tv_watchword_anchor)).getText().toString());
        offer.findViewById(R.id.btn_watchword_sure).performClick();
        Intent room = shadowOf(app).getNextStartedActivity();
        assertEquals(LookRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(WATCHWORD_ANCHOR, ((ZhuboInfo.AnchorInfo) room.getSerializableExtra("roominfo")).id);

        state.setLive(WATCHWORD_ANCHOR, false);
        clip.setPrimaryClip(ClipData.newPlainText("w", WATCHWORD_ANCHOR + "||abcdefghij0123456789"));
        c.pause().resume();
        Host.await(() -> ShadowDialog.getLatestDialog() instanceof JiGuangNoMsgDialog);
        assertEquals("口令主播", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_jiguang_msg)).getText().toString());
        usable(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** A user can use the screen a job opened: apptest.ScreenCheck finds nothing on it (a 1080x1920 phone). */
    static void usable(View screen) {
        assertEquals("[]", ScreenCheck.problems(screen, 1080, 1920).toString());
    }

    static View findFirst(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findFirst(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<String> texts(View v) {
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
}
