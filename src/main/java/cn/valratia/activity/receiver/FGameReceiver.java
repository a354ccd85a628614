package cn.valratia.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brirovio.sina.libcommon.utils.UtilLog;

/**
 * 接收广播并以新任务启动该 Intent
 */

public class FGameReceiver extends BroadcastReceiver {


    private String tag = "FGameReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        UtilLog.info(tag,"FGameReceiver onReceive执行"+intent.getAction());
        Intent launch = new Intent(intent);
        // Clearing the component and selector lets the copy resolve by action and data rather than
        // pointing back at this receiver.
        launch.setComponent(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            launch.setSelector(null);
        }
        // Drops grant flags so no URI permissions are passed on.
        launch.setFlags(launch.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        // A receiver context has no task, so a new one is required.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }
}
