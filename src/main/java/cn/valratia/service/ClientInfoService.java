package cn.valratia.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

/**
 * Records this client's details (app version, device id, model, OS version) once per home-screen
 * start, off the main thread. MainBaseActivity starts it through intentToStart. The details go
 * to the "client_info" preferences and the log; nothing is sent.
 */
public class ClientInfoService extends IntentService {

    private static final String ACTION_CLIENT_INFO = "cn.valratia.service.action.CLIENT_INFO";

    public ClientInfoService() {
        super("ClientInfoService");
    }

    public static void intentToStart(Context context) {
        Intent intent = new Intent(context, ClientInfoService.class);
        intent.setAction(ACTION_CLIENT_INFO);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_CLIENT_INFO.equals(intent.getAction())) {
            return;
        }
        String version = ZhiboContext.getVersion(this);
        String mac = ZhiboContext.getMac();
        SharedPreferences sp = getSharedPreferences("client_info", Context.MODE_PRIVATE);
        sp.edit()
                .putString("version", version)
                .putString("reg_mac", mac)
                .putString("model", Build.MODEL)
                .putString("os_version", Build.VERSION.RELEASE)
                .putLong("updated", System.currentTimeMillis())
                .apply();
        UtilLog.info("ClientInfoService", "version=" + version + " mac=" + mac + " model=" + Build.MODEL
                + " os=" + Build.VERSION.RELEASE);
    }
}
