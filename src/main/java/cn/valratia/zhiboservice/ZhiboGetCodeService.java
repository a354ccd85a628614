/*
 * Runs a 30-second countdown in a started service and reports it to a registered Handler.
 * setHandler stores the handler weakly, along with an int that is returned when the countdown
 * ends. The TimerTask built in onCreate sends IN_RUNNING with the remaining milliseconds every 100
 * ms and subtracts 100. Once the count drops below zero it sends END_RUNNING and calls stopTimer,
 * which cancels the timer and stops the service. The static isTiming and remainingTime carry state
 * that callers can read.
 */
package cn.valratia.zhiboservice;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时Service
 */
public class ZhiboGetCodeService extends Service {

    /**
     * True from the first onStart until stopTimer or onDestroy. It keeps the same TimerTask from
     * being scheduled twice, which Timer rejects.
     */
    public static boolean isTiming = false;

    /**
     * Milliseconds left; reset to DEFAULT in onCreate and again after a finished count.
     */
    private static int remainingTime = 30000;

    public static final int DEFAULT = 30000;

    public static final int IN_RUNNING = 1001;

    public static final int END_RUNNING = 1002;

    /**
     * Held weakly so the service does not keep the caller's handler alive. A missing or collected
     * handler is skipped, and the countdown still runs to its end.
     */
    private static WeakReference<Handler> handlerRef;

    /**
     * Copied into arg1 of the END_RUNNING message so the receiver can tell which countdown ended.
     */
    private static int messageArg;

    private Timer timer;

    private TimerTask timerTask;

    public static Handler getHandler() {
        return handlerRef == null ? null : handlerRef.get();
    }

    public static void setHandler(Handler handler, int msgArg) {
        handlerRef = new WeakReference<Handler>(handler);
        messageArg =msgArg;
    }

    /**
     * 用于判断服务是否运行
     *
     * @param context
     * @param className
     * @return
     */
    public static boolean isServiceRunning(Context context, String className) {
        // Compares the full class name against each running service; returns false when none
        // matches.
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
            if (className.equals(serviceInfo.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Service被创建
    @Override
    public void onCreate() {
        super.onCreate();
        remainingTime = DEFAULT;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    Handler handler = getHandler();
                    if (handler != null) {
                        // The remaining time is sent as the message's obj, boxed as an Integer.
                        handler.obtainMessage(IN_RUNNING, // what
                                remainingTime).sendToTarget();
                    }
                    // Starting at 30000, ticks report 30000, 29900, … 0, which is 301 IN_RUNNING
                    // messages. After 0 is reported the value becomes -100, so END_RUNNING follows
                    // in that same tick.
                    if (remainingTime <= DEFAULT && remainingTime >= 0) {
                        remainingTime = remainingTime - 100;
                    }
                    if (remainingTime < 0) {
                        if (handler != null) {
                            Message message = handler.obtainMessage(END_RUNNING);
                            message.arg1 = messageArg;
                            message.sendToTarget();
                        }
                        stopTimer();
                    }
                } catch (Exception e) {
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        isTiming = false;
        Log.d("MainAc", "onDestroy");
    }

    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
        //如果没启动
        if (!isTiming) {
            // The first run is immediate and then every 100 ms on the Timer's own thread; the
            // messages reach the handler's thread.
            timer.schedule(timerTask, 0, 100);//启动时间，间隔时间
            isTiming = true;
        }
    }

    /**
     * remainingTime is reset only if the count had run out. stopSelf ends the service, and
     * onDestroy then cancels the timer again and clears isTiming.
     */
    public void stopTimer() {
        if (remainingTime < 0) {
            remainingTime = DEFAULT;
        }
        if (timer != null) {
            timer.cancel();
        }
        isTiming = false;
        if (!isTiming)
        {
            stopSelf();
        }
    }

}
