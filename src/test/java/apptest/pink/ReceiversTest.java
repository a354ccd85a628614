package apptest.pink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.valratia.activity.custom.MyApplication;
import cn.valratia.activity.receiver.FGameReceiver;
import cn.valratia.cusactlayout.CusActLayout;
import cn.valratia.main.MainActivity;
import cn.valratia.zhiboactivity.LookRoomActivity;
import cn.valratia.zhiboactivity.ZhiboMoneyActivity;
import cn.valratia.zhiboservice.BootService;
import cn.valratia.zhiboui.JiGuangNoMsgDialog;

import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.ActivityManagerEx;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;
import com.pink.live.R;
import com.player.AudioControl;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import apphost.HostRunner;
import apptest.Host;
import stubserver.StubState;

/** P30: the receivers, each given its broadcast, and the WeChat pay callbacks. */
@RunWith(HostRunner.class)
public class ReceiversTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MyApplication.application.init();
        String phone = "137" + (System.nanoTime() % 100000000L);
        StubState.Account me = HostRunner.server().state().register(phone, "recv1234", "");
        me.nick = "recv" + me.userId;
        Host.loginPhone(app, phone, "recv1234");
    }

    /** The home screen is in front, as the device reports it to the app. */
    private MainActivity homeInFront() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf(am).setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        return home;
    }

    private Intent pushOpened(long anchorId) {
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"anchor_id\":\"" + anchorId + "\"}");
        return push;
    }

    private Intent nextStarted(final Class<?> activity) throws Exception {
        final Intent[] found = new Intent[1];
        Host.await(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && activity.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void jiGuangPushOpensLiveAnchorsRoomOrNoShowDialog() throws Exception {
        homeInFront();
        app.sendBroadcast(pushOpened(10001));
        Intent room = nextStarted(LookRoomActivity.class);
        assertEquals(3, room.getIntExtra("src", 0));
        assertEquals(10001, ((ZhuboInfo.AnchorInfo) room.getSerializableExtra("roominfo")).id);

        app.sendBroadcast(pushOpened(10004));
        Host.await(() -> ShadowDialog.getLatestDialog() instanceof JiGuangNoMsgDialog);
        Dialog noShow = ShadowDialog.getLatestDialog();
        assertTrue(noShow.isShowing());
        assertEquals("老王", ((TextView) noShow.findViewById(R.id.tv_jiguang_msg)).getText().toString());
        HomeTest.usable(noShow.getWindow().getDecorView());
    }

    /** A push that arrives while no screen is open is kept; opened later, it takes the user into the room. */
    @Test
    public void jiGuangPushArrivingWithNoScreenOpen() throws Exception {
        ActivityManagerEx.clearActivities();
        app.sendBroadcast(pushOpened(10001).setAction(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
        shadowOf(Looper.getMainLooper()).idle();
        homeInFront();
        app.sendBroadcast(pushOpened(10001));
        assertEquals(10001, ((ZhuboInfo.AnchorInfo) nextStarted(LookRoomActivity.class).getSerializableExtra("roominfo")).id);
    }

    @Test
    public void bootCompletedStartsBootService() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.await(() -> true);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BootService.class.getName(), service.getComponent().getClassName());
        BootService boot = Robolectric.buildService(BootService.class, service).create().startCommand(0, 1).get();
        assertTrue(shadowOf(boot).isStoppedBySelf());
    }

    @Test
    public void gameCenterJumpSwitchesHomeTab() throws Exception {
        MainActivity home = homeInFront();
        final ViewPager pager = home.findViewById(R.id.vp);
        Host.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 2);
        home.findViewById(R.id.iv_zhibo_me).performClick();
        Intent jump = new Intent("game.center.jump");
        jump.putExtra("jump", "jumpto=C");
        app.sendBroadcast(jump);
        Host.await(() -> pager.getCurrentItem() == 2);
    }

    /** A call rings while a room (opened from a push) plays: the room's phone-state receiver silences the audio until hang-up. */
    @Test
    public void phoneRingingSilencesAudioUntilHangUp() throws Exception {
        ReflectionHelpers.setStaticField(AudioControl.class, "instance", null); // a fresh process
        homeInFront();
        app.sendBroadcast(pushOpened(10001));
        ActivityController<LookRoomActivity> room =
                Robolectric.buildActivity(LookRoomActivity.class, nextStarted(LookRoomActivity.class)).setup();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        try {
            shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
            app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
            Host.await(() -> true);
            assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
            shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "10086");
            app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
            Host.await(() -> true);
            assertTrue(!audio.isStreamMute(AudioManager.STREAM_MUSIC));
        } finally {
            room.get().finish();
            room.pause().stop().destroy();
        }
    }

    @Test
    public void fGameReceiverRelaunchesTheIntent() throws Exception {
        Intent game = new Intent(Intent.ACTION_VIEW, Uri.parse("fgame://start?room=20001"));
        game.setComponent(new ComponentName(app, FGameReceiver.class));
        game.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        app.sendBroadcast(game);
        Host.await(() -> true);
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertNotNull(launched);
        assertNull(launched.getComponent());
        assertEquals(Intent.ACTION_VIEW, launched.getAction());
        assertEquals("fgame://start?room=20001", launched.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, launched.getFlags());
    }

    @Test
    public void weChatPayResultIsBroadcast() throws Exception {
        CusActLayout.duobaoStage = 0;
        PayResp cancel = new PayResp();
        cancel.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(com.dravonia.live.wxapi.WXPayEntryActivity.class).setup().get().onResp(cancel);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertPayBroadcast("cancel");

        PayResp ok = new PayResp();
        ok.errCode = PayResp.ErrCode.ERR_OK;
        com.talnevia.live.wxapi.WXPayEntryActivity talnevia =
                Robolectric.buildActivity(com.talnevia.live.wxapi.WXPayEntryActivity.class).setup().get();
        talnevia.onResp(ok);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertPayBroadcast("success");
        assertTrue(talnevia.isFinishing());
    }

    @Test
    public void paidBroadcastRefreshesTheMoneyPage() throws Exception {
        StubState.Account me = HostRunner.server().state().account(AppKernelManager.localUser.getAiUserId());
        ZhiboMoneyActivity money = Robolectric.buildActivity(ZhiboMoneyActivity.class,
                new Intent(app, ZhiboMoneyActivity.class).putExtra("door", 1)).setup().get();
        money.findViewById(R.id.ll_pay_main).performClick();
        Host.await(() -> money.findViewById(R.id.tv_zhibo_monnum) != null);
        final TextView coins = money.findViewById(R.id.tv_zhibo_monnum);
        Host.await(() -> coins.getText().toString().equals(String.valueOf(me.balance)));
        me.balance = 500;
        CusActLayout.duobaoStage = 2;
        try {
            PayResp ok = new PayResp();
            ok.errCode = PayResp.ErrCode.ERR_OK;
            Robolectric.buildActivity(com.talnevia.live.wxapi.WXPayEntryActivity.class).setup().get().onResp(ok);
            Host.await(() -> coins.getText().toString().equals("500"));
        } finally {
            CusActLayout.duobaoStage = 0;
        }
    }

    private void assertPayBroadcast(String result) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.duobao.action", last.getAction());
        assertEquals(0, last.getIntExtra("payType", -1));
        assertEquals(result, last.getStringExtra("pay_result"));
    }
}
