package apptest.pink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valratia.main.MainActivity;
import cn.valratia.zhiboactivity.LookRoomActivity;
import cn.valratia.zhiboactivity.ZhiboFansActivity;
import cn.valratia.zhiboactivity.ZhiboGongxianbangActivity;
import cn.valratia.zhiboactivity.ZhiboGuanzhuActivity;
import cn.valratia.zhiboactivity.ZhiboMyGradeActivity;
import cn.valratia.zhiboui.MyPullListView;
import cn.valratia.zhiboui.SystemUBB_Dialog;

import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.widget.LiveProgressDialog;
import com.brirovio.sina.libcommon.widget.PhotoDialog;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;
import com.lidroid.xutils.http.RequestParams;
import com.pink.live.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import apphost.HostRunner;
import apptest.Host;
import stubserver.StubState;

/** P14-P17: My page, the followed users and collected rooms, the fans list, the contribution and gift record pages. */
@RunWith(HostRunner.class)
public class MeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Home with the me tab open. */
    private MainActivity myPage() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.iv_zhibo_me).performClick();
        Host.await(() -> home.findViewById(R.id.tv_zhibo_me_guanzhu) != null);
        return home;
    }

    /** P14: My page shows the follow and fans counts; a new avatar picked from the album is uploaded. */
    @Test
    public void myPageCountsAndAvatarUpload() throws Exception {
        StubState state = HostRunner.server().state();
        StubState.Account me = HomeTest.newAccount("me");
        StubState.Account fan = HomeTest.newAccount("fan");
        me.avatarState = 0; // the last avatar was refused, with the reviewer's remark
        me.avatarRemark = "看不清";
        state.setFollow(me.userId, 10001, true);
        state.setFollow(me.userId, 10002, true);
        state.setFollow(fan.userId, me.userId, true);
        HomeTest.login(me);
        MainActivity home = myPage();
        TextView follows = home.findViewById(R.id.tv_zhibo_me_guanzhu);
        TextView fans = home.findViewById(R.id.tv_zhibo_me_fance);
        Host.await(() -> "2".equals(follows.getText().toString()) && "1".equals(fans.getText().toString()));
        HomeTest.usable(home.getWindow().getDecorView());
        Host.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SystemUBB_Dialog && d.isShowing()));
        Dialog refused = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SystemUBB_Dialog).findFirst().get();
        assertTrue(HomeTest.texts(refused.getWindow().getDecorView()).contains(
                app.getString(R.string.shenhe5) + "看不清" + app.getString(R.string.shenhe6)));
        refused.dismiss();

        // avatar: album → crop → upload
        int photoBefore = me.photoNum;
        Host.await(() -> {
            home.findViewById(R.id.iv_zhibo_me_tou).performClick();
            return ShadowDialog.getLatestDialog() instanceof PhotoDialog;
        });
        Dialog photo = ShadowDialog.getLatestDialog();
        HomeTest.usable(photo.getWindow().getDecorView());
        photo.findViewById(R.id.ll_dia_album).performClick();
        Intent album = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        File picked = new File(app.getCacheDir(), "picked.jpg");
        writeJpeg(picked);
        shadowOf(home).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        writeJpeg(new File(PhotoDialog.cropOutputUri.getPath()));
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Host.await(() -> me.photoNum != photoBefore);
        assertEquals(Math.max(photoBefore, 1) + 1, me.photoNum);
    }

    /** P14: the answers that come after my page was closed change nothing there and do not stop the app. */
    @Test
    public void answersAfterMyPageWasClosed() throws Exception {
        StubState state = HostRunner.server().state();
        StubState.Account me = HomeTest.newAccount("leaver");
        me.avatarState = 0; // the answer then asks for the refused-avatar tip
        HomeTest.login(me);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        synchronized (state) { // the server answers only once the page is gone
            home.get().findViewById(R.id.iv_zhibo_me).performClick();
            Host.await(() -> home.get().findViewById(R.id.tv_zhibo_me_guanzhu) != null);
            home.pause().stop().destroy();
        }
        Host.await(() -> ShadowLog.getLogsForTag("getUserInfo suc").size() >= ShadowLog.getLogsForTag("rainbowshow").size());
    }

    /** P15: when the followed users' details are refused, the page stops loading. */
    @Test
    public void followedUsersPageStopsLoadingWhenDetailsAreRefused() throws Exception {
        StubState state = HostRunner.server().state();
        StubState.Account me = HomeTest.newAccount("stale");
        state.setFollow(me.userId, HomeTest.newAccount("followed").userId, true);
        HomeTest.login(me);
        state.revokeTokens(me); // signed in elsewhere; the follow list itself needs no token
        Robolectric.buildActivity(ZhiboGuanzhuActivity.class).setup();
        Host.await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LiveProgressDialog && d.isShowing()));
    }

    /** P15: the followed users page lists whom the user follows; its second page lists the collected rooms. */
    @Test
    public void followedUsersAndCollectedRooms() throws Exception {
        StubState state = HostRunner.server().state();
        StubState.Account me = HomeTest.newAccount("follower");
        StubState.Account followed = HomeTest.newAccount("followed");
        state.setFollow(me.userId, followed.userId, true);
        state.toggleCollect(me.userId, 20001);
        HomeTest.login(me);
        MainActivity home = myPage();
        home.findViewById(R.id.ll_zhibo_me_guanzhu).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ZhiboGuanzhuActivity.class.getName(), next.getComponent().getClassName());
        ZhiboGuanzhuActivity page = Robolectric.buildActivity(ZhiboGuanzhuActivity.class, next).setup().get();
        ViewPager pager = page.findViewById(R.id.viewpager_guanzhu);
        Host.await(() -> HomeTest.texts(pager).contains(followed.nick));
        HomeTest.usable(page.getWindow().getDecorView());

        page.findViewById(R.id.tv_tab_shoucang).performClick();
        Host.await(() -> HomeTest.texts(pager).contains("唱歌聊天"));
        HomeTest.usable(page.getWindow().getDecorView());
        ListView rooms = (ListView) pager.getChildAt(1).findViewById(R.id.list_sp);
        if (!HomeTest.texts(rooms).contains("唱歌聊天")) {
            rooms = (ListView) pager.getChildAt(0).findViewById(R.id.list_sp);
        }
        rooms.performItemClick(rooms.getChildAt(1), 1, 0);
        Intent room = shadowOf(app).getNextStartedActivity();
        assertEquals(LookRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(10001L, ((ZhuboInfo.AnchorInfo) room.getSerializableExtra("roominfo")).id);
    }

    /** P15: a user who follows no one sees the empty page; after a follow, pulling the list down shows the user. */
    @Test
    public void followedUsersRefreshAfterAnEmptyList() throws Exception {
        StubState.Account me = HomeTest.newAccount("loner");
        StubState.Account followed = HomeTest.newAccount("later");
        HomeTest.login(me);
        ZhiboGuanzhuActivity page = Robolectric.buildActivity(ZhiboGuanzhuActivity.class).setup().get();
        MyPullListView list = page.findViewById(R.id.viewpager_guanzhu).findViewById(R.id.list_sp);
        Host.await(list::isEmptyShown);
        HostRunner.server().state().setFollow(me.userId, followed.userId, true);
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
        Host.await(() -> HomeTest.texts(list).contains(followed.nick));
    }

    /** P16: the followed user's fans list shows the follower. */
    @Test
    public void fansListShowsFollower() throws Exception {
        StubState state = HostRunner.server().state();
        StubState.Account star = HomeTest.newAccount("star");
        StubState.Account fan = HomeTest.newAccount("fan");
        state.setFollow(fan.userId, star.userId, true);
        HomeTest.login(star);
        MainActivity home = myPage();
        home.findViewById(R.id.ll_fans).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ZhiboFansActivity.class.getName(), next.getComponent().getClassName());
        ZhiboFansActivity page = Robolectric.buildActivity(ZhiboFansActivity.class, next).setup().get();
        ListView list = page.findViewById(R.id.lv_guanzhu);
        Host.await(() -> HomeTest.texts(list).contains(fan.nick));
        HomeTest.usable(page.getWindow().getDecorView());
        // the list's address carries the session token, which its log lines leave out
        String token = AppKernelManager.localUser.getToken();
        List<ShadowLog.LogItem> logged = new ArrayList<>(ShadowLog.getLogsForTag("URL_FANS_LIST"));
        logged.addAll(ShadowLog.getLogsForTag("follow"));
        assertFalse(logged.isEmpty());
        assertTrue(logged.stream().noneMatch(item -> item.msg.contains(token)));
    }

    /** P17: the contribution list and the gift record pages load their pages for the user. */
    @Test
    public void contributionAndGiftRecordPages() throws Exception {
        StubState.Account me = HomeTest.newAccount("pages");
        StubState.Account star = HomeTest.newAccount("star");
        HostRunner.server().state().roomOf(star, "");
        HostRunner.server().state().credit(star, me.userId, 30); // three roses the user gave
        HomeTest.login(me);
        MainActivity home = myPage();
        home.findViewById(R.id.zhibo_rl_gongxianbang).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ZhiboGongxianbangActivity.class.getName(), next.getComponent().getClassName());
        Activity ranking = Robolectric.buildActivity(ZhiboGongxianbangActivity.class, next).setup().get();
        String url = shadowOf((WebView) HomeTest.findFirst(ranking.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.contains("r=rankinglist/contribution&user_id=" + me.userId + "&uid=" + me.userId));
        HomeTest.usable(ranking.getWindow().getDecorView());

        home.findViewById(R.id.zhibo_rl_grade).performClick();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(ZhiboMyGradeActivity.class.getName(), next.getComponent().getClassName());
        Activity grade = Robolectric.buildActivity(ZhiboMyGradeActivity.class, next).setup().get();
        url = shadowOf((WebView) HomeTest.findFirst(grade.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.contains("r=giftrec/index&user_id=" + me.userId));
        HomeTest.usable(grade.getWindow().getDecorView());
        Host.RawAnswer record = new Host.RawAnswer(); // the page as the web view gets it
        ZhiboContext.request(app, url, new RequestParams(), false, record);
        assertTrue(record.await().body, record.body.contains("<li>" + star.nick + " 30</li>"));
    }

    private static void writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
