package apptest.pink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valratia.activity.SplashScreenActivity;
import cn.valratia.activity.custom.MyApplication;
import cn.valratia.cusactlayout.CusActLayout;
import cn.valratia.main.MainActivity;
import cn.valratia.zhiboactivity.LookRoomActivity;
import cn.valratia.zhiboactivity.ZhiboMoneyActivity;
import cn.valratia.zhiboactivity.ZhiboQianActivity;
import cn.valratia.zhiboactivity.ZhiboSetActivity;
import cn.valratia.zhiboactivity.ZhiboWebActivity;
import cn.valratia.zhiboactivity.ZhiboWebLandActivity;
import cn.valratia.zhibofragment.ZhiboNiNameFragment;
import cn.valratia.zhiboshimingrz.RZActivity;
import cn.valratia.zhiboshimingrz.RZContentFragment;

import com.brirovio.sina.game.liveassistant.AssistantJobsTest;
import com.brirovio.sina.game.liveassistant.live.services.FloatingService;
import com.brirovio.sina.game.liveassistant.localpush.LocalActivity;
import com.brirovio.sina.game.liveassistant.rqcode.RQCodeActivity;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.ActivityManagerEx;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;
import com.dravonia.livebase.rtmp.GamePublisher;
import com.lidroid.xutils.http.RequestParams;
import com.nordetia.jubaosdk.common.core.OnPayResultListener;
import com.nordetia.jubaosdk.common.entity.OrderEntity;
import com.nordetia.jubaosdk.shell.CashierActivity;
import com.nordetia.jubaosdk.shell.FWPay;
import com.nordetia.jubaosdk.shell.PayOrder;
import com.nordetia.jubaosdk.shell.WapPayActivity;
import com.pink.live.R;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import java.io.File;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import apphost.HostRunner;
import apptest.Host;
import stubserver.StubState;

/** P18-P22 and L1: recharge and the cashier, web pages, settings and profile edits, real-name check, sign-in, aristocrat notice. */
@RunWith(HostRunner.class)
public class WalletProfileTest {
    private Application app;
    private final StubState state = HostRunner.server().state();
    private StubState.Account me;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyApplication.application.init();
        String phone = "136" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
        me = state.register(phone, "wallet123", "");
        me.nick = "w" + me.userId;
        me.intro = "hello";
        me.sex = "0";
        me.balance = 1234;
        Host.loginPhone(app, phone, "wallet123");
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        // the user leaves: the activities these tests opened (the home among them) are gone
        ActivityManagerEx.finishAll();
    }

    /**
     * P18: the recharge page shows the server's balance and the packages; a package opens the cashier for its price;
     * the H5 pay page hears the WeChat pay callback's result.
     */
    @Test
    public void p18RechargeOpensTheCashierForThePackageAndEndsUnpaid() throws Exception {
        FragmentActivity money = Robolectric.buildActivity(ZhiboMoneyActivity.class,
                new Intent(app, ZhiboMoneyActivity.class).putExtra("door", 1)).setup().get();
        TextView balance = money.findViewById(R.id.tv_user_acount);
        Host.await(() -> "1234".equals(balance.getText().toString()));
        HomeTest.usable(money.getWindow().getDecorView());

        money.findViewById(R.id.ll_pay_main).performClick();
        Host.await(() -> money.getSupportFragmentManager().findFragmentByTag("U") != null
                && money.getSupportFragmentManager().findFragmentByTag("U").isResumed());
        View page = money.getSupportFragmentManager().findFragmentByTag("U").getView();
        Host.await(() -> "1234".equals(((TextView) page.findViewById(R.id.tv_zhibo_monnum)).getText().toString()));
        ListView packages = page.findViewById(R.id.lv_zhibo_chong);
        assertEquals(5, packages.getAdapter().getCount());
        HomeTest.usable(money.getWindow().getDecorView());
        assertNotNull(page.getBackground()); // the package page hides the recharge page it is added over
        View row = packages.getAdapter().getView(1, null, packages);
        assertEquals("￥100", ((TextView) row.findViewById(R.id.tv_zhibo_zhi2)).getText().toString());
        packages.performItemClick(row, 1, 1);

        Intent cashier = nextStarted();
        assertEquals(CashierActivity.class.getName(), cashier.getComponent().getClassName());
        OrderEntity order = (OrderEntity) cashier.getSerializableExtra("orderEntity");
        assertEquals("100", order.getAmount());
        assertEquals(String.valueOf(me.userId), order.getPlayerId());
        Activity desk = Robolectric.buildActivity(CashierActivity.class, cashier).setup().get();
        ListView channels = desk.findViewById(R.id.pay_method_list);
        Host.await(() -> channels.getAdapter().getCount() > 0);
        HomeTest.usable(desk.getWindow().getDecorView());
        desk.onBackPressed();
        assertTrue(desk.isFinishing());
        assertEquals(1234, me.balance);
        assertEquals("1234", ((TextView) page.findViewById(R.id.tv_zhibo_monnum)).getText().toString());

        state.setPayType(1); // the server names another pay type: the package opens the H5 pay page
        CusActLayout.duobaoStage = 1;
        try {
            FragmentActivity again = Robolectric.buildActivity(ZhiboMoneyActivity.class,
                    new Intent(app, ZhiboMoneyActivity.class).putExtra("door", 1)).setup().get();
            again.findViewById(R.id.ll_pay_main).performClick();
            Host.await(() -> again.getSupportFragmentManager().findFragmentByTag("U") != null
                    && again.getSupportFragmentManager().findFragmentByTag("U").isResumed());
            ListView list = again.getSupportFragmentManager().findFragmentByTag("U").getView().findViewById(R.id.lv_zhibo_chong);
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            Intent h5 = nextStarted();
            assertEquals(ZhiboWebActivity.class.getName(), h5.getComponent().getClassName());
            String href = h5.getStringExtra("href");
            assertTrue(href, href.startsWith("http://pay.streamsite.example/userinfo/site/payh5.html?user_id=" + me.userId + "&u=20&point=100&"));
            ActivityController<ZhiboWebActivity> payPage = Robolectric.buildActivity(ZhiboWebActivity.class, h5).setup();
            WebView payWeb = payPage.get().findViewById(R.id.banner_web);
            assertEquals(href, shadowOf(payWeb).getLastLoadedUrl());
            Host.RawAnswer shown = new Host.RawAnswer();
            ZhiboContext.request(app, href, new RequestParams(), false, shown);
            assertTrue(shown.await().body, shown.body.contains("200000 U点 ¥100 — 等待支付"));
            // the WeChat pay callback at stage 1 hands each result to that open page
            int[] codes = {PayResp.ErrCode.ERR_OK, PayResp.ErrCode.ERR_USER_CANCEL, PayResp.ErrCode.ERR_COMM};
            for (int i = 0; i < codes.length; i++) {
                PayResp resp = new PayResp();
                resp.errCode = codes[i];
                shadowOf(app).clearNextStartedActivities();
                if (i == 0) {
                    Robolectric.buildActivity(com.talnevia.live.wxapi.WXPayEntryActivity.class).setup().get().onResp(resp);
                } else {
                    Robolectric.buildActivity(com.dravonia.live.wxapi.WXPayEntryActivity.class).setup().get().onResp(resp);
                }
                Intent back = nextStarted();
                assertEquals(ZhiboWebActivity.class.getName(), back.getComponent().getClassName());
                // the system, by the page's manifest launch mode: the open page gets the intent, or a second page opens
                if (app.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                    payPage.newIntent(back);
                } else {
                    Robolectric.buildActivity(ZhiboWebActivity.class, back).setup();
                }
                assertEquals("javascript:payResult(" + (i + 1) + ")", shadowOf(payWeb).getLastLoadedUrl());
            }
        } finally {
            CusActLayout.duobaoStage = 0;
            state.setPayType(3);
        }
    }

    /** L1: the cashier lists the channels the gateway offers for the order; the WAP page left unpaid reports the order unpaid. */
    @Test
    public void l1CashierListsOfferedChannelsAndReportsUnpaid() throws Exception {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(app.getPackageManager()).installPackage(alipay);
        Activity host = Robolectric.buildActivity(ZhiboMoneyActivity.class,
                new Intent(app, ZhiboMoneyActivity.class).putExtra("door", 1)).setup().get();
        PayOrder order = new PayOrder();
        order.setAmount("5");
        order.setGoodsName("50000U点");
        order.setPayId("L1_" + me.userId);
        order.setPlayerId(String.valueOf(me.userId));
        order.setRemark("备注：购买U点");
        final String[] result = new String[1];
        FWPay.pay(host, order, 1, new OnPayResultListener() {
            @Override
            public void onSuccess(Integer payType, String msg, String orderNo) {
                result[0] = "paid";
            }

            @Override
            public void onFailed(Integer payType, String msg, String orderNo) {
                result[0] = payType + " " + msg;
            }
        });

        Activity desk = Robolectric.buildActivity(CashierActivity.class, nextStarted()).setup().get();
        ListView channels = desk.findViewById(R.id.pay_method_list);
        Host.await(() -> channels.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < channels.getAdapter().getCount(); i++) {
            names.add(((TextView) channels.getAdapter().getView(i, null, channels)).getText().toString());
        }
        // under 10 yuan: no bank card; outside API mode the two app channels too
        assertEquals("[微信支付, 支付宝, 微信支付（客户端）, 通联支付（客户端）]", names.toString());

        channels.performItemClick(channels.getAdapter().getView(1, null, channels), 1, 1);
        Intent wap = nextStarted();
        assertEquals(WapPayActivity.class.getName(), wap.getComponent().getClassName());
        ActivityController<WapPayActivity> page = Robolectric.buildActivity(WapPayActivity.class, wap).setup();
        WebView web = page.get().findViewById(com.nordetia.jubaosdk.shell.R.id.yeewap_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://sdk.paygate.example/pay/wap.htm?orderNo="));
        HomeTest.usable(page.get().getWindow().getDecorView());
        page.get().onBackPressed();
        page.pause().stop();
        Host.await(() -> result[0] != null);
        assertEquals("2 unpaid", result[0]);
        assertEquals(1234, me.balance);
    }

    /** L1: a WAP pay page that hands a WeChat link to a phone without WeChat stays open instead of crashing. */
    @Test
    public void l1WapPageSurvivesAWeChatLinkWithoutWeChat() throws Exception {
        OrderEntity order = new OrderEntity();
        order.setAppId("1");
        order.setPayId("L1W_" + me.userId);
        Intent wap = new Intent(app, WapPayActivity.class).putExtra("payurl", "https://sdk.paygate.example/pay/wap.htm?orderNo=1")
                .putExtra("successurl", "https://sdk.paygate.example/pay/ok.htm").putExtra("payparam", order);
        WapPayActivity page = Robolectric.buildActivity(WapPayActivity.class, wap).setup().get();
        WebView web = page.findViewById(com.nordetia.jubaosdk.shell.R.id.yeewap_webview);
        shadowOf(app).checkActivities(true); // WeChat is not installed: nothing takes weixin:// links
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        assertFalse(page.isFinishing());
    }

    /** P19: a web page loads its URL; a liveroom:// link opens that anchor's room. */
    @Test
    public void p19WebPageLoadsAndLiveroomLinkOpensTheRoom() throws Exception {
        String href = "http://app.streaming.example/frontend/web/index.php?r=giftrec/index&user_id=" + me.userId;
        Activity page = Robolectric.buildActivity(ZhiboWebActivity.class,
                new Intent(app, ZhiboWebActivity.class).putExtra("href", href)).setup().get();
        WebView web = page.findViewById(R.id.banner_web);
        assertEquals(href, shadowOf(web).getLastLoadedUrl());
        HomeTest.usable(page.getWindow().getDecorView());
        assertTrue(web.getMeasuredHeight() > 1920 * 3 / 4); // the page fills the screen under its bar
        assertNull(page.findViewById(R.id.fly_back)); // and has none of the Live Assistant's controls

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "liveroom://id=10003"));
        Intent room = nextStarted();
        assertEquals(LookRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(10003L, ((ZhuboInfo.AnchorInfo) room.getSerializableExtra("roominfo")).id);
        assertEquals(3, room.getIntExtra("src", -1));

        String landHref = href + "&island=1"; // a landscape page
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, landHref));
        Intent land = nextStarted();
        assertEquals(ZhiboWebLandActivity.class.getName(), land.getComponent().getClassName());
        Activity landPage = Robolectric.buildActivity(ZhiboWebLandActivity.class, land).setup().get();
        assertEquals(landHref, shadowOf((WebView) landPage.findViewById(R.id.banner_web)).getLastLoadedUrl());
        // the orientation the system opens the started page in (its manifest entry)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
                app.getPackageManager().getActivityInfo(land.getComponent(), 0).screenOrientation);
        // an Alipay intent: link opens what its action and data name, never the selector's component
        shadowOf(app).clearNextStartedActivities();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://platformapi/startapp?appId=1"
                + "#Intent;scheme=alipays;SEL;component=com.pink.live/cn.valratia.main.MainActivity;end"));
        assertNull(shadowOf(app).getNextStartedActivity().getSelector());
        // without WeChat a WeChat pay link leaves both pages up
        shadowOf(app).checkActivities(true);
        WebView landWeb = landPage.findViewById(R.id.banner_web);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        assertTrue(shadowOf(landWeb).getWebViewClient().shouldOverrideUrlLoading(landWeb, "weixin://wap/pay?prepayid=1"));
        assertFalse(page.isFinishing() || landPage.isFinishing());
        shadowOf(app).checkActivities(false);
        // the page's close call comes on the bridge's thread; the page closes on the main thread
        Thread bridge = new Thread(((ZhiboWebActivity.JavaScriptInterface)
                shadowOf(web).getJavascriptInterface("local_kingkr_obj"))::closeWeb);
        bridge.start();
        bridge.join();
        assertFalse(page.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        // the week list the home's banner and charts open: gifts this week put the anchor on it
        StubState.Account star = state.register("133" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L), "x", "");
        star.nick = "周榜" + star.userId;
        state.roomOf(star, "");
        state.credit(star, me.userId, 700);
        Host.RawAnswer week = new Host.RawAnswer();
        ZhiboContext.request(app, "http://live.streamsite.example/weeklist/index.html", new RequestParams(), false, week);
        assertTrue(week.await().body, week.body.contains("<li>" + star.nick + " 700</li>"));
    }

    /** P20: nickname (empty and too long refused), sex and signature change on the server and on My page. */
    @Test
    public void p20ProfileEditsReachServerAndMyPage() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment mePage = myPage(home.get());
        mePage.getView().findViewById(R.id.iv_change_info).performClick();
        Intent profileIntent = nextStarted();
        assertEquals(0, profileIntent.getIntExtra("setTpye", -1));
        ZhiboSetActivity profile = Robolectric.buildActivity(ZhiboSetActivity.class, profileIntent).setup().get();
        HomeTest.usable(profile.getWindow().getDecorView());

        profile.findViewById(R.id.ll_setmain_nick).performClick();
        Host.await(() -> current(profile) instanceof ZhiboNiNameFragment);
        TextView name = profile.findViewById(R.id.et_name);
        HomeTest.usable(profile.getWindow().getDecorView());
        name.setText("  ");
        profile.findViewById(R.id.tv_baocun).performClick();
        assertEquals(app.getString(R.string.niname1), ShadowToast.getTextOfLatestToast());
        name.setText("12345678901");
        profile.findViewById(R.id.tv_baocun).performClick();
        assertEquals(app.getString(R.string.niname_long), ShadowToast.getTextOfLatestToast());
        name.setText("新昵称" + (me.userId % 1000));
        String nick = name.getText().toString();
        profile.findViewById(R.id.tv_baocun).performClick();
        Host.await(() -> !(current(profile) instanceof ZhiboNiNameFragment));
        assertEquals(nick, me.nick);
        Host.await(() -> nick.equals(((TextView) profile.findViewById(R.id.tv_setmain_nick)).getText().toString()));

        profile.findViewById(R.id.ll_setmain_sex).performClick();
        HomeTest.usable(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_sex_nv).performClick();
        Host.await(() -> "1".equals(me.sex));
        assertEquals(app.getString(R.string.moresettingmydataupdate_txt_sex_female),
                ((TextView) profile.findViewById(R.id.tv_setmain_sex)).getText().toString());
        assertEquals(nick, me.nick);

        profile.findViewById(R.id.ll_setmain_age).performClick();
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birth.updateDate(2000, 0, 1);
        birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.await(() -> "2000-01-01".equals(me.birth));
        String age = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 2000);
        Host.await(() -> age.equals(((TextView) profile.findViewById(R.id.tv_setmain_age)).getText().toString()));

        profile.findViewById(R.id.ll_setmain_qian).performClick();
        Intent qianIntent = nextStarted();
        assertEquals(ZhiboQianActivity.class.getName(), qianIntent.getComponent().getClassName());
        Activity qian = Robolectric.buildActivity(ZhiboQianActivity.class, qianIntent).setup().get();
        HomeTest.usable(qian.getWindow().getDecorView());
        ((TextView) qian.findViewById(R.id.et_qian)).setText("天天开心");
        qian.findViewById(R.id.tv_qian_commit).performClick();
        Host.await(qian::isFinishing);
        assertEquals("天天开心", me.intro);
        assertEquals("1", me.sex);

        home.pause().resume();
        assertEquals(nick, ((TextView) mePage.getView().findViewById(R.id.tv_zhibo_me_name)).getText().toString());
        assertEquals("天天开心", ((TextView) mePage.getView().findViewById(R.id.tv_qianming)).getText().toString());
    }

    /** P20: clear cache empties the cache dir; logout returns to the start, which brings the guest home with the register tip. */
    @Test
    public void p20ClearCacheAndLogout() throws Exception {
        File junk = new File(app.getCacheDir(), "junk/old.bin");
        junk.getParentFile().mkdirs();
        assertTrue(junk.createNewFile() || junk.exists());
        FragmentActivity settings = Robolectric.buildActivity(ZhiboSetActivity.class,
                new Intent(app, ZhiboSetActivity.class).putExtra("setTpye", 1)).setup().get();
        settings.findViewById(R.id.zhibo_set_huan).performClick();
        Host.await(() -> "0.0MB".equals(((TextView) settings.findViewById(R.id.tv_zhibo_set_m)).getText().toString()));
        HomeTest.usable(settings.getWindow().getDecorView());
        assertEquals("[清除缓存, 0.0MB]", HomeTest.texts(settings.findViewById(R.id.zhibo_set_huan)).toString());
        String[] left = app.getCacheDir().list();
        assertTrue(left == null || left.length == 0);

        // QR scan → local push: the stream reaches the receiver the code names
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        try (ServerSocket receiver = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            receiver.setSoTimeout(10000);
            settings.findViewById(R.id.rl_scan).performClick();
            Intent open = shadowOf(settings).getNextStartedActivityForResult().intent;
            RQCodeActivity scanner = Robolectric.buildActivity(RQCodeActivity.class, open).setup().get();
            ((CaptureFragment) scanner.getSupportFragmentManager().findFragmentById(com.brirovio.sina.game.liveassistant.R.id.fl_my_container))
                    .analyzeBitmap(AssistantJobsTest.qr("{\"HTTP_IP\":\"127.0.0.1\",\"HTTP_HOST\":\"" + receiver.getLocalPort() + "\",\"DIRECTION\":1}"));
            shadowOf(settings).receiveResult(open, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
            Intent toLocal;
            do { // a start left over from an earlier answer may come first
                toLocal = nextStarted();
            } while (!LocalActivity.class.getName().equals(toLocal.getComponent().getClassName()));
            ActivityController<LocalActivity> local = Robolectric.buildActivity(LocalActivity.class, toLocal).setup();
            HomeTest.usable(local.get().getWindow().getDecorView());
            local.get().findViewById(com.brirovio.sina.game.liveassistant.R.id.btn_start_local).performClick();
            Intent capture = shadowOf(local.get()).getNextStartedActivityForResult().intent;
            shadowOf(local.get()).receiveResult(capture, Activity.RESULT_OK, AssistantJobsTest.captureGrant());
            try (Socket pushed = receiver.accept()) {
                pushed.setSoTimeout(10000);
                DataInputStream in = new DataInputStream(pushed.getInputStream());
                byte[] frame;
                do { // frames: length, then kind and payload; the video size and the FLV stream
                    frame = new byte[in.readInt()];
                    in.readFully(frame);
                } while (frame[0] != GamePublisher.KIND_FLV);
                assertEquals("FLV", new String(frame, 1, 3, "US-ASCII"));
            }
            ReflectionHelpers.setStaticField(FloatingService.class, "shown", false);
            local.get().findViewById(com.brirovio.sina.game.liveassistant.R.id.rl_back).performClick();
            local.pause().stop().destroy();
            assertFalse(ReflectionHelpers.<Boolean>getStaticField(FloatingService.class, "shown")); // no overlay once the session ended
        }

        // back home, then to the settings again to log out
        Robolectric.buildActivity(MainActivity.class).setup();
        FragmentActivity again = Robolectric.buildActivity(ZhiboSetActivity.class,
                new Intent(app, ZhiboSetActivity.class).putExtra("setTpye", 1)).setup().get();
        again.findViewById(R.id.zhibo_set_tui).performClick();
        Intent start = nextStarted();
        assertEquals(SplashScreenActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                start.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(again.isFinishing());
        assertEquals(0L, AppKernelManager.localUser.getAiUserId());
        assertEquals("", AppKernelManager.localUser.getToken());

        Robolectric.buildActivity(SplashScreenActivity.class, start).setup();
        Intent home;
        do {
            Host.await(() -> { // the start ad, when it shows, counts down first
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return shadowOf(app).peekNextStartedActivity() != null;
            });
            home = nextStarted();
        } while (!MainActivity.class.getName().equals(home.getComponent().getClassName()));
        Robolectric.buildActivity(MainActivity.class, home).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the guest's register tip comes a second later
        PopupWindow tip = shadowOf(app).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        String said = ((TextView) tip.getContentView().findViewById(R.id.tv_register_tip)).getText().toString();
        assertTrue(said, said.endsWith("注册")); // its last two characters, marked in orange, say what it asks for
    }

    /** P21: the real-name form, reached from the profile page, sends name and card and shows the server's verdict. */
    @Test
    public void p21RealNameFormSendsNameAndCard() throws Exception {
        ZhiboSetActivity profile = Robolectric.buildActivity(ZhiboSetActivity.class,
                new Intent(app, ZhiboSetActivity.class).putExtra("setTpye", 0)).setup().get();
        profile.findViewById(R.id.ll_setmain_rz).performClick();
        Intent rzIntent = nextStarted();
        assertEquals(RZActivity.class.getName(), rzIntent.getComponent().getClassName());
        FragmentActivity rz = Robolectric.buildActivity(RZActivity.class, rzIntent).setup().get();
        HomeTest.usable(rz.getWindow().getDecorView());
        rz.findViewById(R.id.btn_ok).performClick();
        Host.await(() -> rz.getSupportFragmentManager().findFragmentById(R.id.fl_zhibo_set) instanceof RZContentFragment);
        HomeTest.usable(rz.getWindow().getDecorView());

        ((TextView) rz.findViewById(R.id.et_rz_name)).setText("张三");
        ((TextView) rz.findViewById(R.id.et_rz_card)).setText("110101199003071234");
        rz.findViewById(R.id.btn_tijiao).performClick();
        Host.await(() -> "身份证号码不合法".equals(dialogText(R.id.tv_toast_text)));
        assertEquals(0, me.realState);

        ((TextView) rz.findViewById(R.id.et_rz_card)).setText("110101199003071233");
        rz.findViewById(R.id.btn_tijiao).performClick();
        Host.await(() -> me.realState == 1);
        assertEquals("张三", me.realName);
        assertEquals("110101199003071233", me.realCard);
        // the Zhima stand-in never passes anyone: the form stays open
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rz.isFinishing());
    }

    /** P22: the daily sign-in marks today on the server and pays the prize; the same day it cannot be signed again. */
    @Test
    public void p22DailySignInOncePerDay() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment mePage = myPage(home.get());
        mePage.getView().findViewById(R.id.ll_sign).performClick();
        Host.await(() -> signDialog() != null);
        Dialog sign = signDialog();
        HomeTest.usable(sign.getWindow().getDecorView());
        TextView button = sign.findViewById(R.id.tv_sign_button);
        assertEquals(app.getString(R.string.sign_button), button.getText().toString());
        sign.findViewById(R.id.fl_button).performClick();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        Host.await(() -> me.signDates.contains(today));
        assertEquals(1, me.signDates.size());
        assertTrue(me.balance > 1234);
        long balance = me.balance;

        mePage.getView().findViewById(R.id.ll_sign).performClick();
        Host.await(() -> signDialog() != null
                && app.getString(R.string.sign_button2).equals(
                ((TextView) signDialog().findViewById(R.id.tv_sign_button)).getText().toString()));
        assertFalse(signDialog().findViewById(R.id.fl_button).isClickable());
        assertEquals(1, me.signDates.size());
        assertEquals(balance, me.balance);
    }

    /** P22: an aristocrat ending in 3 days is told so at home; once it has ended, that it expired. */
    @Test
    public void p22AristocratExpiryNotice() throws Exception {
        me.guizuLevel = 30;
        me.guizuEnd = System.currentTimeMillis() / 1000 + 3 * 86400 + 3600;
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Host.await(() -> (app.getString(R.string.guizu) + "3" + app.getString(R.string.day1) + app.getString(R.string.daoqi)
                + "\n" + app.getString(R.string.guizuzhu)).equals(dialogText(R.id.xitong)));
        Dialog notice = dialogWith(R.id.xitong);
        HomeTest.usable(notice.getWindow().getDecorView());
        assertFalse(((TextView) notice.findViewById(R.id.btn_ubb)).getText().toString().isEmpty());

        me.guizuEnd = System.currentTimeMillis() / 1000 - 60;
        // back at home: the home fetches the user again (the notice reads the user as last fetched)
        home.pause().resume();
        Host.await(() -> AppKernelManager.localUser.getIdentity().isEmpty());
        home.pause().resume();
        Host.await(() -> app.getString(R.string.guizuguoqi).equals(dialogText(R.id.xitong)));
        assertFalse(AppKernelManager.localUser.isGuizu());
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the me tab of the home and returns My page. */
    private static Fragment myPage(MainActivity home) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        home.findViewById(R.id.iv_zhibo_me).performClick();
        Host.await(() -> home.getSupportFragmentManager().findFragmentByTag("TAG2") != null
                && home.getSupportFragmentManager().findFragmentByTag("TAG2").isResumed());
        return home.getSupportFragmentManager().findFragmentByTag("TAG2");
    }

    private static Fragment current(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_zhibo_set);
    }

    /** The text of the view in the latest showing dialog that has it, or null. */
    private static String dialogText(int id) {
        Dialog d = dialogWith(id);
        return d == null ? null : ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The latest showing dialog with a text view of the id, or null. */
    private static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
            if (v instanceof TextView) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The sign-in dialog on screen, or null. */
    private static Dialog signDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof cn.valratia.zhiboui.SignDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    /** The next activity the app starts. */
    private Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        Host.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        return next[0];
    }
}
