/*
 * Keeps one process-wide recorder reference and a sticky started service alive while streaming,
 * and applies pause/resume commands arriving over EventBus. The static fields are shared by every
 * caller. intentToStart starts the service only when serviceRunning is false. intentToStop stops
 * the service and the current recorder. onStartCommand subscribes the instance to EventBus, and
 * onDestroy unsubscribes it and clears the flag.
 */
package com.brirovio.sina.game.liveassistant.live;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.brirovio.sina.game.liveassistant.live.bean.EventMsgTools;
import com.dravonia.livebase.StreamReocordWrap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveService extends Service {
    /**
     * Set by intentToStart and cleared only in onDestroy; intentToStop leaves it set until the
     * service is destroyed.
     */
    private static boolean serviceRunning = false;
    private static StreamReocordWrap activeRecord;

    public static StreamReocordWrap getRecord() {
        return activeRecord;
    }

    public static void intentToStart(Context context) {
        if (!serviceRunning) {
            context.startService(LiveService.newIntent(context));
        }
        serviceRunning = true;
    }

    public static void intentToStop(Context context) {
        if (serviceRunning) {
            context.stopService(LiveService.newIntent(context));
            if (activeRecord != null) {
                activeRecord.stop(false);
            }
            activeRecord = null;
        }
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, LiveService.class);
    }

    public static void setRecord(StreamReocordWrap record) {
        // Replacing a different recorder stops the old one; passing the same instance again leaves
        // it running.
        if (activeRecord != null && activeRecord != record) {
            activeRecord.stop(false);
        }
        activeRecord = record;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceRunning = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // EventBus rejects registering the same subscriber twice, so this registers only once per
        // instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // START_STICKY lets the system recreate the service after it is killed; the intent is not
        // read here.
        return START_STICKY;
    }

    /**
     * 采用事件驱动消息来控制直播
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventRecordDeal(EventMsgTools tools) {
        // Runs on the main thread and does nothing while no recorder is set. For type 1, isEnabled
        // chooses resume over pause; unmatched types are ignored.
        if (LiveService.activeRecord != null) {
            switch (tools.getType()) {
                case 1:
                    if (tools.isEnabled()) {
                        LiveService.activeRecord.resume();
                    } else {
                        LiveService.activeRecord.pause();
                    }
                    break;
                case 2:
                    LiveService.activeRecord.isStopped();
                    break;
            }
        }
    }
}
