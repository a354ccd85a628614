/*
 * Shows an advertisement dialog from a service. Callers use showAD to start the service with a
 * fixed action. onHandleIntent checks that action on its worker thread and posts to the main
 * thread, where showAdDialog builds the dialog and shows it as a system-alert window, so it can
 * appear without an activity window.
 */
package cn.valratia.zhiboservice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import cn.valratia.zhiboui.ADManagerDialog;

import com.pink.live.R;

/**
 * 广告管理Service
 */
public class ADManagerService extends IntentService {
    private ADManagerDialog dialog;

    public ADManagerService() {
        super("ADManagerService");
    }

    /**
     * 显示广告对话框
     */
    private void showAdDialog() {
        dialog = new ADManagerDialog(this, R.style.MyphotoDialog);
        // The system-alert window type lets a dialog built on a service context be shown, since a
        // service has no activity window to attach to.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show2();
    }

    /**
     * 显示广告
     */
    public static void showAD(Context context) {
        Intent intent = new Intent(context, ADManagerService.class);
        intent.setAction("SPLASH_AD_ACTION");
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The action must match the string set in showAD; intents with any other action are
        // ignored.
        if (intent != null && intent.getAction().equals("SPLASH_AD_ACTION")) {
            // onHandleIntent runs on the worker thread; a dialog needs the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showAdDialog();
                }
            });
        }
    }
}
