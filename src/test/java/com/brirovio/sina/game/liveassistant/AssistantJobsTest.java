package com.brirovio.sina.game.liveassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.app.ActivityOptions;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirovio.sina.game.liveassistant.crash.CrashHandler;
import com.brirovio.sina.game.liveassistant.live.LiveActivity;
import com.brirovio.sina.game.liveassistant.live.QuitActivity;
import com.brirovio.sina.game.liveassistant.live.services.FloatingChatService;
import com.brirovio.sina.game.liveassistant.live.services.FloatingService;
import com.brirovio.sina.game.liveassistant.localpush.LocalActivity;
import com.brirovio.sina.game.liveassistant.main.MainActivity;
import com.brirovio.sina.game.liveassistant.main.bean.GameBean;
import com.brirovio.sina.game.liveassistant.rqcode.RQCodeActivity;
import com.brirovio.sina.game.liveassistant.setting.SettingActivity;
import com.brirovio.sina.game.liveassistant.sign.SignInActivity;
import com.brirovio.sina.game.liveassistant.splash.SplashScreenActivity;
import com.brirovio.sina.game.liveassistant.web.WebActivity;
import com.brirovio.sina.game.liveassistant.weibo.WeiboShareResponseActivity;
import com.brirovio.sina.libcommon.dao.DaoManager;
import com.brirovio.sina.libcommon.info.InfoBaseResp;
import com.brirovio.sina.libcommon.info.InfoMsg;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.ACache;
import com.brirovio.sina.libcommon.utils.CustomDialogUtil;
import com.brirovio.sina.libcommon.utils.GifUtil;
import com.brirovio.sina.libcommon.widget.LiveProgressDialog;
import com.brirovio.sina.libcommon.utils.Settings;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.widget.ShareDialog;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.dravonia.game.liveassistant.wxapi.WXEntryActivity;
import com.dravonia.livebase.rtmp.GamePublisher;
import com.google.gson.JsonObject;
import com.lidroid.xutils.http.RequestParams;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import apphost.HostRunner;
import apptest.Host;
import apptest.ScreenCheck;
import cn.valratia.activity.LoginAuthorizationActivity;
import cn.valratia.zhiboactivity.RoomPair;
import stubserver.StubState;
import stubserver.StubState.Account;

/** The Live Assistant's jobs A1–A9, from its own screens, against the stand-in server. */
@RunWith(HostRunner.class)
@Config(application = GameApplication.class)
public class AssistantJobsTest {
    private final StubState state = HostRunner.server().state();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void started() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        GameApplication.application.init();
        LogicCenter.createInstance();
        CustomDialogUtil.setShowing(false); // a fresh process has no dialog up
    }

    private Account account(String nick) {
        String phone = String.format("135%08d", System.nanoTime() % 100000000L);
        Account a = state.register(phone, "pw" + phone, "");
        a.nick = nick + a.userId;
        return a;
    }

    /** A fresh account logged in and stored as the local user, as a finished sign-in leaves it. */
    private Account loggedIn() throws Exception {
        Account a = account("T11助手");
        Host.loginPhone(app, a.phone, a.password);
        AppKernelManager.localUser.setMacCity("火星");
        return a;
    }

    private static void noLocalUser() {
        DaoManager.getInstance().localUserDao.deleteAllUsers();
        AppKernelManager.localUser = null;
    }

    /** Runs the main looper (advancing its clock) until the app starts an activity; returns its intent. */
    private Intent nextStarted() throws Exception {
        Host.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        return shadowOf(app).getNextStartedActivity();
    }

    /** The texts of the rows in the live room's message list. */
    private static List<String> roomRows(LiveActivity live) {
        RecyclerView list = live.findViewById(R.id.rcyv_main);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(row, i);
            rows.addAll(texts(row.itemView));
        }
        return rows;
    }

    private static String name(Intent intent) {
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void startShowsSignInWithoutAStoredUserAndSkipsItWithAStoredToken() throws Exception {
        noLocalUser();
        ACache.get(app).put("GIFTCACHE", "[]"); // an earlier list, whose pictures are still on disk
        for (StubState.Gift g : state.gifts()) {
            for (String path : new String[]{GifUtil.getPngPath(g.giftId), GifUtil.getGifPath(g.giftId)}) {
                new File(path).getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(path)) {
                    out.write(1);
                }
            }
        }
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(SignInActivity.class.getName(), name(nextStarted()));
        Host.await(() -> String.valueOf(ACache.get(app).getAsString("GIFTCACHE")).contains(state.gifts().get(0).name));
        for (StubState.Gift g : state.gifts()) { // each gift's pictures are preloaded into the gift cache
            Host.await(() -> new File(GifUtil.getPngPath(g.giftId)).length() > 0 && new File(GifUtil.getGifPath(g.giftId)).length() > 0);
        }

        Account a = loggedIn();
        AppKernelManager.localUser = null; // a new process: only the stored row is left
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(MainActivity.class.getName(), name(nextStarted()));
        assertEquals(a.userId, AppKernelManager.localUser.getAiUserId());
    }

    @Test
    public void signInThroughPinkLiveLogsThatUserIn() throws Exception {
        Account pinkUser = account("T11粉丝");
        noLocalUser();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.btn_sign).performClick();
        Intent ask = shadowOf(signIn).getNextStartedActivityForResult().intent;
        assertEquals("dravonia.intent.action.authorization.login", ask.getAction());
        shadowOf(app).clearNextStartedActivities();

        Host.loginPhone(app, pinkUser.phone, pinkUser.password); // Pink Live's side has its user logged in
        cn.valratia.activity.custom.MyApplication pink = new cn.valratia.activity.custom.MyApplication(); // and its own Application
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Application.class, pink, "attach",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.Context.class, app.getBaseContext()));
        pink.onCreate();
        org.robolectric.android.controller.ActivityController<LoginAuthorizationActivity> asked =
                Robolectric.buildActivity(LoginAuthorizationActivity.class, new Intent(ask));
        shadowOf(asked.get()).setCallingPackage(signIn.getPackageName()); // started for a result by the assistant
        LoginAuthorizationActivity auth = asked.setup().get();
        auth.findViewById(com.pink.live.R.id.btn_sure_author).performClick();
        assertEquals(501, shadowOf(auth).getResultCode());
        Intent answer = shadowOf(auth).getResultIntent();

        noLocalUser(); // back in the assistant, which has none
        // an answer whose token the server no longer takes: the spinner goes and sign-in stays
        shadowOf(signIn).receiveResult(ask, shadowOf(auth).getResultCode(), new Intent(answer).putExtra("user_token", "stale"));
        Host.await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LiveProgressDialog && d.isShowing()));
        assertFalse(signIn.isFinishing());
        shadowOf(signIn).receiveResult(ask, shadowOf(auth).getResultCode(), answer);
        assertEquals(MainActivity.class.getName(), name(nextStarted()));
        assertEquals(pinkUser.userId, AppKernelManager.localUser.getAiUserId());
        assertTrue(state.tokenMatches(pinkUser.userId, AppKernelManager.localUser.getToken()));
    }

    @Test
    public void homeOffersTheGamesTheServerLists() throws Exception {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await(() -> {
            main.findViewById(R.id.tv_video_select).performClick();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            boolean listed = popup != null && texts(popup.getContentView()).contains("和平精英");
            if (popup != null) {
                popup.dismiss();
            }
            return listed;
        });
        List<String> shown = texts(shadowOf(app).getLatestPopupWindow().getContentView());
        for (StubState.Game g : state.games()) {
            assertTrue(shown.contains(g.gameName));
        }
        assertEquals("[]", ScreenCheck.problems(main.getWindow().getDecorView(), 1080, 1920).toString());
        main.findViewById(R.id.tv_video_select).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView().getRootView();
        assertEquals("[]", ScreenCheck.problems(popup, 1080, 1920).toString());
    }

    @Test
    public void theHelpPageLoadsItsAddress() throws Exception {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.ll_tip).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), name(open));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        WebView view = (WebView) page.findViewById(R.id.download_webview);
        assertEquals(ZhiboContext.URL_LIVE_STUDY, shadowOf(view).getLastLoadedUrl());
        assertEquals("[]", apptest.ScreenCheck.problems(page.getWindow().getDecorView(), 1080, 1920).toString());
        Host.RawAnswer help = new Host.RawAnswer(); // the page as the web view gets it
        ZhiboContext.request(app, ZhiboContext.URL_LIVE_STUDY, new RequestParams(), false, help);
        assertTrue(help.await().body, help.body.contains("<title>直播帮助</title>"));
    }

    @Test
    public void shareResultsFromWeiboAndWeChatAreShownOrRelayed() throws Exception {
        Intent weibo = new Intent(app, WeiboShareResponseActivity.class).putExtra(WeiboShareSDK.RESP_ERRCODE, 1);
        WeiboShareResponseActivity shown = Robolectric.buildActivity(WeiboShareResponseActivity.class, weibo).setup().get();
        assertEquals(app.getString(R.string.share_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(shown.isFinishing());

        AtomicReference<InfoBaseResp> relayed = new AtomicReference<>();
        ShareDialog.listenWxResponse(app, relayed::set);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=" + ZhiboContext.LOGINFO.WEIXIN_APPID; // as the WeChat client answers
        Intent wx = new Intent(app, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", com.tencent.mm.opensdk.constants.Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, com.tencent.mm.opensdk.constants.Build.SDK_INT, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", resp.getType());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, relayed.get().getErrCode());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void qrCodeConnectsTheGamePublisherAndABadCodeIsRefused() throws Exception {
        noLocalUser();
        try (ServerSocket receiver = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            receiver.setSoTimeout(10000);
            SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();

            scan(signIn, "hello");
            assertFalse("解析成功".equals(ShadowToast.getTextOfLatestToast()));

            scan(signIn, "{\"HTTP_IP\":\"127.0.0.1\",\"HTTP_HOST\":\"" + receiver.getLocalPort() + "\",\"DIRECTION\":1}");
            assertTrue(ShadowToast.showedToast("解析成功"));
            Socket game = receiver.accept();
            Intent local = nextStarted();
            assertEquals(LocalActivity.class.getName(), name(local));
            assertEquals("127.0.0.1:" + receiver.getLocalPort(), local.getBundleExtra("data").getString("url"));
            assertEquals("连接成功！", ShadowToast.getTextOfLatestToast());
            InputStream in = game.getInputStream();
            int n = (in.read() << 24) | (in.read() << 16) | (in.read() << 8) | in.read();
            assertEquals(GamePublisher.KIND_VIDEO_PARAMS, in.read());
            byte[] body = new byte[n - 1];
            for (int off = 0; off < body.length; ) {
                off += in.read(body, off, body.length - off);
            }
            assertTrue(new String(body, StandardCharsets.UTF_8).contains("width"));
            LocalActivity projection = Robolectric.buildActivity(LocalActivity.class, local).setup().get();
            assertEquals("[]", ScreenCheck.problems(projection.getWindow().getDecorView(), 1080, 1920).toString());
            assertFalse(((TextView) projection.findViewById(R.id.btn_start_local)).getText().toString().isEmpty()); // a word before the first tap
            game.close();

            // leaving the projection screen brings up the overlay and its chat window; the system runs one instance of each
            org.robolectric.util.ReflectionHelpers.setStaticField(FloatingService.class, "shown", false); // as a new process has them
            org.robolectric.util.ReflectionHelpers.setStaticField(FloatingService.class, "chatEnabled", true);
            org.robolectric.util.ReflectionHelpers.setStaticField(FloatingChatService.class, "shown", false);
            shadowOf(app).clearStartedServices();
            Robolectric.buildActivity(LocalActivity.class, local).setup().pause();
            org.robolectric.android.controller.ServiceController<FloatingService> overlay = null;
            org.robolectric.android.controller.ServiceController<FloatingChatService> chat = null;
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
                if (FloatingService.class.getName().equals(name(s))) {
                    overlay = (overlay == null ? Robolectric.buildService(FloatingService.class, s).create() : overlay.withIntent(s)).startCommand(0, 1);
                } else if (FloatingChatService.class.getName().equals(name(s))) {
                    chat = (chat == null ? Robolectric.buildService(FloatingChatService.class, s).create() : chat.withIntent(s)).startCommand(0, 1);
                }
            }
            ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(android.content.Context.WINDOW_SERVICE));
            assertTrue(wm.getViews().stream().anyMatch(v -> v.findViewById(R.id.tv_last_msg) != null && v.getVisibility() == View.VISIBLE));
            overlay.destroy();
            chat.destroy();

            loggedIn(); // the home's 扫一扫 takes the same code to the same receiver
            scan(Robolectric.buildActivity(MainActivity.class).setup().get(), "{\"HTTP_IP\":\"127.0.0.1\",\"HTTP_HOST\":\"" + receiver.getLocalPort() + "\",\"DIRECTION\":1}");
            receiver.accept().close();
            assertEquals("127.0.0.1:" + receiver.getLocalPort(), nextStarted().getBundleExtra("data").getString("url"));
        }
    }

    /** btn_scan → RQCodeActivity; the camera sees a QR code holding the text; its result goes back to the screen (sign-in or home). */
    private void scan(Activity signIn, String text) throws Exception {
        signIn.findViewById(R.id.btn_scan).performClick();
        Intent open = shadowOf(signIn).getNextStartedActivityForResult().intent;
        assertEquals(RQCodeActivity.class.getName(), name(open));
        shadowOf(app).clearNextStartedActivities();
        RQCodeActivity scanner = Robolectric.buildActivity(RQCodeActivity.class, open).setup().get();
        CaptureFragment camera = (CaptureFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.fl_my_container);
        camera.analyzeBitmap(qr(text));
        assertTrue(scanner.isFinishing());
        shadowOf(signIn).receiveResult(open, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Bitmap qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return b;
    }

    @Test
    public void goingLivePushesToTheIngestAndLeavingShowsTheSummary() throws Exception {
        Account a = loggedIn();
        LogicCenter.initServices(app);
        LogicCenter.getInstance().getJniCallBackManager().release(); // as in a fresh process: no room, nothing enabled
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) main.findViewById(R.id.tv_room_name)).setText("t11 王者上分");
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_protecal).getVisibility()); // a first go live asks for the agreement
        main.findViewById(R.id.rl_protecal).performClick(); // the user ticks it
        Host.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            main.findViewById(R.id.btn_start).performClick();
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), name(start));
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, start).setup().get();
        Intent capture = shadowOf(live).getNextStartedActivityForResult().intent;
        shadowOf(app).clearNextStartedActivities();
        shadowOf(live).receiveResult(capture, Activity.RESULT_OK, captureGrant());
        Host.await(() -> a.room != null && a.room.live
                && HostRunner.server().ingest().activePushes(a.room.roomId) > 0);
        assertEquals("t11 王者上分", a.room.title);

        Account fan = account("T11观众");
        fan.balance = 100;
        RoomPair.Line viewer = new RoomPair.Line(fan);
        try {
            viewer.send(RoomPair.op("login", "room", a.room.roomId, "anchor", a.userId, "token", HostRunner.server().state().issueToken(fan)));
            viewer.await("onLoginSucc");
            JsonObject chat = new JsonObject();
            chat.addProperty("chatmsg", "主播好");
            chat.addProperty("type", 0);
            chat.addProperty("destUid", 0);
            chat.addProperty("control", "");
            viewer.request(5555, chat);
            JsonObject gift = new JsonObject();
            gift.addProperty("propid", 2);
            gift.addProperty("useCount", 1);
            gift.addProperty("destUid", 0);
            viewer.request(5690, gift);
            Host.await(() -> roomRows(live).stream().anyMatch(r -> r.endsWith(fan.nick + ":主播好"))
                    && roomRows(live).stream().anyMatch(r -> r.contains(fan.nick + "对" + a.nick + "送出1个棒棒糖，收到1个")));
            assertEquals("[]", ScreenCheck.problems(live.getWindow().getDecorView(), 1080, 1920).toString());
        } finally {
            viewer.close();
        }

        live.findViewById(R.id.btn_stop_live).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.brirovio.sina.libcommon.R.id.confirm_btn).performClick();
        Host.await(() -> shadowOf(app).peekNextStartedActivity() != null); // no clock: the 2 s fallback would close without the summary
        Intent quit = shadowOf(app).getNextStartedActivity();
        assertEquals(QuitActivity.class.getName(), name(quit));
        assertFalse(a.room.live);
        assertEquals(a.nick, quit.getStringExtra("s"));
        QuitActivity summary = Robolectric.buildActivity(QuitActivity.class, quit).setup().get();
        assertEquals("[]", ScreenCheck.problems(summary.getWindow().getDecorView(), 1080, 1920).toString());
    }

    /** What the system's capture dialog hands back when the user allows it: a projection token. */
    public static Intent captureGrant() {
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new IMediaProjection.Stub() {
            @Override public void start(IMediaProjectionCallback callback) { }
            @Override public void stop() { }
            @Override public boolean canProjectAudio() { return false; }
            @Override public boolean canProjectVideo() { return true; }
            @Override public boolean canProjectSecureVideo() { return false; }
            @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
            @Override public void registerCallback(IMediaProjectionCallback callback) { }
            @Override public void unregisterCallback(IMediaProjectionCallback callback) { }
            @Override public ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
            @Override public int getTaskId() { return -1; }
            @Override public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) { }
            @Override public void setTaskId(int taskId) { }
            @Override public boolean isValid() { return true; }
            @Override public void notifyVirtualDisplayCreated(int displayId) { }
        });
        return new Intent().putExtras(extras);
    }

    @Test
    public void settingsClearTheCacheAndLogOutBackToSignIn() throws Exception {
        Account me = loggedIn();
        realNameSwitch("1"); // the platform asks anchors for the real-name check: the row shows the user's state
        try {
            SettingActivity withCheck = Robolectric.buildActivity(SettingActivity.class).setup().get();
            TextView check = withCheck.findViewById(R.id.tv_auth_status);
            Host.await(() -> app.getString(R.string.moresetting_txt_auth_un).equals(check.getText().toString()));
            withCheck.findViewById(R.id.set_auth).performClick();
            Host.await(() -> withCheck.getSupportFragmentManager().findFragmentByTag("AUTHENTICATE.DIALOG") != null
                    && withCheck.getSupportFragmentManager().findFragmentByTag("AUTHENTICATE.DIALOG").getView() != null);
            WebView form = (WebView) withCheck.getSupportFragmentManager().findFragmentByTag("AUTHENTICATE.DIALOG").getView()
                    .findViewById(com.brirovio.sina.libcommon.R.id.webview_auth);
            String url = shadowOf(form).getLastLoadedUrl();
            assertTrue(url, url.startsWith("http://app.live.example/frontend/web/index.php?r=examine/index&user_id=" + me.userId + "&"));
            Host.RawAnswer page = new Host.RawAnswer(); // the form as the web view gets it, sent as the user fills it in
            ZhiboContext.request(app, url, new RequestParams(), false, page);
            String action = page.await().body.replaceAll("(?s).*<form method=\"post\" action=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
            RequestParams filled = new RequestParams();
            filled.addBodyParameter("name", "李四");
            filled.addBodyParameter("cardid", "110101199003071233");
            ZhiboContext.request(app, "http://app.live.example" + action, filled, true, new Host.RawAnswer()); // answered onauthsuc://
            Host.await(() -> me.realState == 1);
            shadowOf(form).getWebViewClient().shouldOverrideUrlLoading(form, "onauthsuc://");
            Host.await(() -> app.getString(R.string.moresetting_txt_auth_ing).equals(check.getText().toString()));
        } finally {
            realNameSwitch("0");
        }

        File junk = new File(app.getCacheDir(), "t11-cache.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[4096]);
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.set_clean_cache).performClick();
        Host.await(() -> !junk.exists() && "0.0MB".equals(((TextView) settings.findViewById(R.id.tv_cache_size)).getText().toString()));

        settings.findViewById(R.id.set_exit).performClick();
        assertEquals(SplashScreenActivity.class.getName(), name(nextStarted()));
        assertEquals("", AppKernelManager.localUser.getToken());
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(SignInActivity.class.getName(), name(nextStarted()));
    }

    /** A7: the real-name form closed with Back: the settings row shows the state the server now holds. */
    @Test
    public void closingTheRealNameFormWithBackShowsTheNewState() throws Exception {
        Account me = loggedIn();
        realNameSwitch("1");
        try {
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            TextView check = settings.findViewById(R.id.tv_auth_status);
            Host.await(() -> app.getString(R.string.moresetting_txt_auth_un).equals(check.getText().toString()));
            settings.findViewById(R.id.set_auth).performClick();
            Host.await(() -> settings.getSupportFragmentManager().findFragmentByTag("AUTHENTICATE.DIALOG") != null);
            me.realState = 1; // the form was sent
            ((android.support.v4.app.DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("AUTHENTICATE.DIALOG"))
                    .getDialog().onBackPressed();
            Host.await(() -> app.getString(R.string.moresetting_txt_auth_ing).equals(check.getText().toString()));
        } finally {
            realNameSwitch("0");
        }
    }

    /** Sets the server's real-name switch; the app reads the switches again (it asks at most every 5 s). */
    private void realNameSwitch(String on) throws Exception {
        state.setSwitch("SETTING_AUTH_STATUS", on);
        AtomicReference<Boolean> fetched = new AtomicReference<>(false);
        UtilSwitch.OnDataGetedListener listener = () -> fetched.set(true);
        UtilSwitch.getInstance().addListener(listener);
        long[] askAt = {0};
        Host.await(() -> {
            if (System.currentTimeMillis() >= askAt[0]) { // a refresh within 5 s of the last answer asks nothing
                UtilSwitch.getInstance().refresh(app);
                askAt[0] = System.currentTimeMillis() + 2000;
            }
            return fetched.get();
        });
        UtilSwitch.getInstance().removeListener(listener);
    }

    @Test
    public void overlayButtonsDoWhatTheirBroadcastsSay() throws Exception {
        loggedIn();
        Robolectric.buildService(FloatingService.class).create().startCommand(0, 1);
        View root = overlayRoot(R.id.float_ll_exit);
        long now = SystemClock.uptimeMillis(); // the user taps the overlay's icon: its tools open
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, root.findViewById(R.id.float_main_content).getVisibility());
        assertEquals("[]", ScreenCheck.problems(root, 1080, 1920).toString());
        now = SystemClock.uptimeMillis(); // the user drags the icon 40 px; the window follows the finger
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now + 50, action, 50, 50, 0);
            e.offsetLocation(-40, -40); // in the moved window the finger is still on the icon's (10, 10)
            root.dispatchTouchEvent(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, root.findViewById(R.id.float_main_content).getVisibility()); // a drag is no tap
        shadowOf(app).clearNextStartedActivities();

        root.findViewById(R.id.float_ll_room).performClick();
        Intent front = nextStarted();
        assertEquals(LiveActivity.class.getName(), name(front));
        assertFalse(front.getBooleanExtra("exit", true));

        root.findViewById(R.id.float_ll_exit).performClick();
        Intent exit = nextStarted();
        assertEquals(LiveActivity.class.getName(), name(exit));
        assertTrue(exit.getBooleanExtra("exit", false));
        Intent session = new Intent(app, LiveActivity.class).putExtra("name", "t11").putExtra("game", new GameBean.Game(1002, "王者荣耀", 1));
        Robolectric.buildActivity(LiveActivity.class, session).setup().newIntent(exit);
        assertEquals(app.getString(R.string.quit_room),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(com.brirovio.sina.libcommon.R.id.message)).getText().toString());

        shadowOf(app).clearStartedServices();
        root.findViewById(R.id.float_ll_chat).performClick();
        Intent chat = shadowOf(app).getNextStartedService();
        assertNotNull(chat);
        assertEquals(FloatingChatService.class.getName(), chat.getComponent().getClassName());

        // The chat overlay as the live room starts it, with a line of the room's chat; the user opens its full window.
        FloatingChatService chatOverlay = Robolectric.buildService(FloatingChatService.class).create().startCommand(0, 1).get();
        chatOverlay.onStartCommand(new Intent(app, FloatingChatService.class).putExtra(FloatingChatService.ACTION, FloatingChatService.ACTION_SHOW), 0, 2);
        InfoMsg line = new InfoMsg((byte) 0, 20190001L, 0L, "", "", "主播好");
        line.setStrNickName("T11观众");
        EventBus.getDefault().post(line);
        View expanded = overlayRoot(R.id.et_main_content);
        View collapsed = overlayRoot(R.id.tv_last_msg);
        assertEquals("[]", ScreenCheck.problems(collapsed, 1080, 1920).toString());
        collapsed.findViewById(R.id.btn_show_more).performClick();
        assertEquals(View.VISIBLE, expanded.getVisibility());
        assertEquals("[]", ScreenCheck.problems(expanded, 1080, 1920).toString());
    }

    /** The overlay window that holds the view. */
    private View overlayRoot(int id) {
        AtomicReference<View> found = new AtomicReference<>();
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(android.content.Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v.findViewById(id) != null) {
                found.set(v);
            }
        }
        return found.get();
    }

    @Test
    public void aCrashWritesTheCrashLog() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
        new File(Settings.rootDir).getParentFile().mkdirs();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("t11 crash " + System.nanoTime()));
        File dir = new File(Settings.rootDir);
        Host.await(() -> {
            File[] logs = dir.listFiles((d, n) -> n.startsWith("crash-") && n.endsWith(".log"));
            if (logs == null) {
                return false;
            }
            for (File f : logs) {
                if (new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("t11 crash")) {
                    return true;
                }
            }
            return false;
        });
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
