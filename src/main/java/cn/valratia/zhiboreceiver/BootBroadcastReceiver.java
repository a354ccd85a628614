/*
 * Starts BootService on every broadcast it receives, then logs which of several system actions
 * arrived. Which broadcasts reach it is set by its registration, not by this code; an action
 * outside the list starts the service and logs nothing.
 */
package cn.valratia.zhiboreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.valratia.zhiboservice.BootService;

import com.brirovio.sina.libcommon.utils.UtilLog;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //启动服务
        Intent service = new Intent(context,BootService.class);
        service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(service);

        // The service has already been started at this point, so it runs whichever action came in;
        // the chain below only picks a log message.
        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
        {
            UtilLog.info("BootReceiver","开机程序自动启动.....");
        }else if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
            UtilLog.info("BootReceiver","安装新包.....");
        }else if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
            UtilLog.info("BootReceiver","删除包.....");
        }else if(intent.getAction().equals(Intent.ACTION_DATE_CHANGED)){
            UtilLog.info("BootReceiver","日期改变.....");
        }else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
            UtilLog.info("BootReceiver","屏幕关闭.....");
        }else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
            UtilLog.info("BootReceiver","屏幕打开.....");
        }else if(intent.getAction().equals(Intent.ACTION_TIME_TICK)){
            UtilLog.info("BootReceiver","时间改变.....");
        }
    }

}
