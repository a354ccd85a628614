package apptest.pink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import cn.valratia.activity.NotifiService;
import cn.valratia.activity.PhoneListenerService;
import cn.valratia.activity.custom.MyApplication;
import cn.valratia.aqsystem.services.PlayingMusicServices;
import cn.valratia.controller.ControllerService;
import cn.valratia.controller.TaskManager;
import cn.valratia.main.homepage.tabcontent.data.DataService;
import cn.valratia.main.homepage.tabcontent.data.DataWrap;
import cn.valratia.service.LoadLevelIconService;
import cn.valratia.service.ServiceMusicGameMiner;
import cn.valratia.zhiboactivity.CrashLogActivity;
import cn.valratia.zhibofragment.ZhiboShenheFragment;
import cn.valratia.main.MainActivity;
import cn.valratia.zhiboservice.ADManagerService;
import cn.valratia.zhiboui.ADManagerDialog;
import cn.valratia.zhiboservice.ZhiboGetCodeService;

import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.ACache;
import com.brirovio.sina.libcommon.utils.Settings;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;
import com.brirovio.sina.libcommon.zhiboentity.PageTabEntityConfig;
import com.google.gson.Gson;
import com.pink.live.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import norvitec.javsmedia.JAvsMedia;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import apphost.HostRunner;
import apptest.Host;

/** P30: each service started the way its starter (or, with none, its manifest entry) starts it. */
@RunWith(HostRunner.class)
public class ServicesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MyApplication.application.init();
    }

    @Test
    public void levelIconsAreRenderedIntoTheLevelIconDir() {
        File icon = new File(Settings.levelIconDir, "2_61_99" + Settings.iconSuffix);
        icon.delete();
        LoadLevelIconService.startActionLoadLevelIcon(app);
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(LoadLevelIconService.class, start).create().handleIntent();
        assertTrue(icon.length() > 0);
        assertEquals(2100, new File(Settings.levelIconDir).list().length);
    }

    @Test
    public void codeCountdownTicksToZero() throws Exception {
        final List<Integer> ticks = Collections.synchronizedList(new ArrayList<Integer>());
        final int[] ended = {-1};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == ZhiboGetCodeService.IN_RUNNING) ticks.add((Integer) msg.obj);
                if (msg.what == ZhiboGetCodeService.END_RUNNING) ended[0] = msg.arg1;
            }
        };
        ZhiboGetCodeService.setHandler(handler, 7);
        Robolectric.buildService(ZhiboGetCodeService.class).create().startCommand(0, 1);
        while (ended[0] != 7) { // each wait needs only the next tick: the timer runs in real time
            final int seen = ticks.size();
            Host.await(() -> ticks.size() > seen || ended[0] == 7);
        }
        assertEquals(30000, (int) ticks.get(0));
        assertEquals(0, (int) ticks.get(ticks.size() - 1));
        assertEquals(301, ticks.size());
        assertFalse(ZhiboGetCodeService.isTiming);
    }

    @Test
    public void controllerServiceRunsQueuedTasksInOrder() throws Exception {
        final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
        JAvsMedia kernel = AppKernelManager.avsMedia;
        AppKernelManager.avsMedia = new JAvsMedia() {
            @Override
            public void SendAvsAudioFrameSL(long appId, byte[] data, long length) {
                sent.add("audio" + data[0]);
            }

            @Override
            public void SendAvsVideoFrameSL(long appId, byte[] data, long length, boolean keyFrame) {
                sent.add("video" + data[0] + keyFrame);
            }
        };
        try {
            Robolectric.buildService(ControllerService.class).create();
            TaskManager.SendAudeoByte(null, new byte[]{1});
            TaskManager.SendVideoByte(null, new byte[]{2}, true);
            TaskManager.SendAudeoByte(null, new byte[]{3});
            Host.await(() -> sent.size() == 3);
            assertEquals("[audio1, video2true, audio3]", sent.toString());
        } finally {
            AppKernelManager.avsMedia = kernel;
        }
    }

    @Test
    public void adManagerServiceShowsTheCachedStartAd() throws Exception {
        Host.loginPhone(app, "13800000005", "pass5678");
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.await(() -> ACache.get(app).getAsString("AD_INFO_CACHE") != null);
        ADManagerService.showAD(app);
        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!ADManagerService.class.getName().equals(start.getComponent().getClassName()));
        Robolectric.buildIntentService(ADManagerService.class, start).create().handleIntent();
        Host.await(() -> ShadowDialog.getLatestDialog() instanceof ADManagerDialog);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.iv_ad).getVisibility());
        HomeTest.usable(ad.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(ad.isShowing());
        ((ADManagerDialog) ad).show2(); // a tap on the ad closes it at once
        assertTrue(ad.isShowing());
        ad.findViewById(R.id.iv_ad).performClick();
        assertFalse(ad.isShowing());
    }

    public static class Returns {
        final List<DataWrap.DataReturn> got = Collections.synchronizedList(new ArrayList<DataWrap.DataReturn>());

        @Subscribe
        public void onReturn(DataWrap.DataReturn dr) {
            got.add(dr);
        }
    }

    @Test
    public void dataServiceAnswersATabsLoadWithItsAnchors() throws Exception {
        Host.loginPhone(app, "13800000005", "pass5678");
        org.robolectric.android.controller.ServiceController<DataService> service =
                Robolectric.buildService(DataService.class).create().startCommand(0, 1);
        Returns returns = new Returns();
        EventBus.getDefault().register(returns);
        try {
            Gson gson = new Gson();
            PageTabEntityConfig hot = gson.fromJson(gson.toJson(HostRunner.server().state().tabs().get(0)), PageTabEntityConfig.class);
            EventBus.getDefault().post(new DataWrap.DataLoad(hot, 0));
            Host.await(() -> !returns.got.isEmpty());
            assertEquals(0, returns.got.get(0).opType);
            boolean live = false;
            for (Object row : returns.got.get(0).data) {
                live |= row instanceof ZhuboInfo.AnchorInfo && ((ZhuboInfo.AnchorInfo) row).id == 10001;
            }
            assertTrue(live);
        } finally {
            EventBus.getDefault().unregister(returns);
            service.destroy();
        }
    }

    @Test
    public void notifiServicePostsItsOngoingNotification() {
        Robolectric.buildService(NotifiService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification ongoing = shadowOf(nm).getNotification(110);
        assertNotNull(ongoing.getSmallIcon()); // without these the system refuses or drops it
        assertNotNull(nm.getNotificationChannel(ongoing.getChannelId()));
    }

    @Test
    public void notifiServiceRemovesItsNotificationWhenDestroyed() {
        Robolectric.buildService(NotifiService.class).create().startCommand(0, 1).destroy();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(110));
    }

    @Test
    public void phoneListenerServiceListensToCallsWhileRunning() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        org.robolectric.android.controller.ServiceController<PhoneListenerService> c =
                Robolectric.buildService(PhoneListenerService.class).create().startCommand(0, 1);
        assertNotNull(shadowOf(tm).getListener());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        assertTrue((Boolean) ReflectionHelpers.getField(c.get(), "isCalling"));
        c.destroy();
    }

    @Test
    public void musicServicesPlayTheirSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        Robolectric.buildService(ServiceMusicGameMiner.class).create().bind();
        PlayingMusicServices.playMusic(app, R.raw.aq_timeout);
        Intent start = shadowOf(app).getNextStartedService();
        PlayingMusicServices music = Robolectric.buildService(PlayingMusicServices.class, start).create().startCommand(0, 1).get();
        MediaPlayer player = ReflectionHelpers.getField(music, "player");
        assertTrue(player.isPlaying());
    }

    @Test
    public void minerServicePlaysItsMusic() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        ServiceMusicGameMiner miner = Robolectric.buildService(ServiceMusicGameMiner.class).create().get();
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(miner, "mediaPlayer")).isPlaying());
    }

    @Test
    public void crashLogActivityShowsTheCrashFile() throws Exception {
        File crash = new File(app.getCacheDir(), "crash-t14.log");
        try (FileOutputStream out = new FileOutputStream(crash)) {
            out.write("java.lang.IllegalStateException: boom".getBytes("utf-8"));
        }
        Intent show = new Intent(app, CrashLogActivity.class).putExtra("currentCrashFile", crash.getPath());
        CrashLogActivity page = Robolectric.buildActivity(CrashLogActivity.class, show).setup().get();
        assertEquals("java.lang.IllegalStateException: boom", ((TextView) page.findViewById(R.id.crashlog)).getText().toString());
        HomeTest.usable(page.getWindow().getDecorView());
    }

    @Test
    public void shenheFragmentShowsTheOrder() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ZhiboShenheFragment fragment = new ZhiboShenheFragment();
        Bundle args = new Bundle();
        args.putString("order_id", "A1001");
        args.putString("insert_time", "2019-01-02 10:00:00");
        args.putString("status", "1");
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals("A1001", ((TextView) fragment.getView().findViewById(R.id.tv_shen_dan)).getText().toString());
        assertEquals("2019-01-02 10:00:00", ((TextView) fragment.getView().findViewById(R.id.tv_shen_time)).getText().toString());
        assertEquals(app.getString(R.string.shenhe_chenggong), ((TextView) fragment.getView().findViewById(R.id.tv_shen_content)).getText().toString());
        HomeTest.usable(host.getWindow().getDecorView());
    }
}
