package cn.valratia.zhiboservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brirovio.sina.libcommon.utils.UtilLog;

/**
 * Started by BootBroadcastReceiver for every broadcast it gets (boot, package and screen changes).
 * It has no work of its own to keep running: it logs the start and stops itself.
 */
public class BootService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UtilLog.info("BootService", "started" + (intent != null && intent.getAction() != null ? " " + intent.getAction() : ""));
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
