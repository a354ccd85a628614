/*
 * Catches exceptions that no thread handled, writes a crash report to a per-day log file, and
 * restarts the app at its splash screen before killing the process. init must run first: it stores
 * the Context, keeps the previous default handler and installs this singleton as the process-wide
 * handler. On a crash, uncaughtException passes the throwable to handleException, which starts a
 * background thread that fills deviceInfo through collectDeviceInfo and then appends the report
 * through saveCrashLog. Meanwhile the crashing thread waits, schedules a restart unless one was
 * scheduled in the last ten seconds, calls ActivityManagerEx.finishAll and kills the process.
 */
package com.brirovio.sina.game.liveassistant.crash;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.brirovio.sina.game.liveassistant.GameApplication;
import com.brirovio.sina.game.liveassistant.manager.ActivityManagerEx;
import com.brirovio.sina.game.liveassistant.splash.SplashScreenActivity;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.Settings;
import com.brirovio.sina.libcommon.utils.UtilSharedP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 异常捕获类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String tag = CrashHandler.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so the field initializers below, including the read of
     * GameApplication.application, run at that moment.
     */
    private static CrashHandler instance = new CrashHandler();

    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    // 程序的Context对象
    private Context context;
    // 存储设备信息
    private Map<String, String> deviceInfo = new HashMap<String, String>();

    /**
     * dateTimeFormat stamps the start and end markers of each report, while dateFormat names the
     * file, so all crashes of one day share one file.
     */
    private DateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Read from GameApplication when the class loads, so the application object must already be
     * set; init overwrites it with AppUtils.getAppName for its Context. The value prefixes the
     * version keys in deviceInfo.
     */
    private String appName = GameApplication.application.getmAppName();
    String lastLogContent;

    public static CrashHandler getInstance() {
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The crash goes to the previous handler only when handleException returns false (a null
        // throwable) and init found a previous handler. Every other case takes the
        // restart-and-kill path, including a null throwable with no previous handler.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // Gives the background thread from handleException time to write the log before
                // the process dies, since nothing else waits for that thread.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            final UtilSharedP restartPrefs = new UtilSharedP(GameApplication.application,
                    "USER_APP_RESTART");
            final long last = restartPrefs.getLong("last");
            final long cur = System.currentTimeMillis();
            // Throttles restarts, so an alarm is set only when more than 10 000 ms have passed
            // since the last recorded restart. For example, last = 50 000 and cur = 58 000 gives 8
            // 000, so no alarm is set and the process just dies; this keeps a crash at startup
            // from relaunching the app again and again.
            if (cur - last > 10000L) {
                restartPrefs.setLong("last", cur);
                final Intent splashIntent = new Intent(context, SplashScreenActivity.class);
                // NEW_TASK is needed because the activity is started from outside an activity, and
                // CLEAR_TASK makes the splash the only activity in that task.
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // With FLAG_CANCEL_CURRENT, an earlier pending intent with request code 1 is
                // cancelled and replaced by this one.
                final PendingIntent restart = PendingIntent.getActivity(context,
                        1, splashIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The splash comes back one second after the process is killed below.
                if (alarm != null) {
                    alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restart);
                }
            }
            ActivityManagerEx.finishAll();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        }
        // The report is built on a new thread. Looper.prepare gives that thread a message queue,
        // and Looper.loop then keeps it running until killProcess ends it.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                collectDeviceInfo(context);
                saveCrashLog(ex);
                Looper.loop();
            }
        }.start();

        // Returns true as soon as the thread starts, not after the log has been written.
        return true;
    }

    private String saveCrashLog(Throwable ex) {
        final String time = dateTimeFormat.format(new Date());
        final String date = dateFormat.format(new Date());
        final StringBuffer sb = new StringBuffer();
        sb.append("【crash start】      " + time + "\n");
        // Device info comes first, one key=value line each, in HashMap iteration order.
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        final StringWriter writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Walks the cause chain and appends each cause's trace after the top-level trace.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();

        sb.append(writer.toString());
        sb.append("【crash end】      " + time + "\n\n");

        String fileName = null;
        try {
            //日志文件名
            fileName = "crash-" + date + ".log";
            // The file is written only while external storage is mounted. mkdir creates only the
            // last segment of Settings.rootDir.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                //日志文件地址
                File file = new File(Settings.rootDir);
                if (!file.exists()) {
                    file.mkdir();
                }
                //日志文件
                final File logFile = new File(file, fileName);
                // Opened in append mode, so several crashes on the same day build up in one
                // crash-<date>.log, each framed by its start and end markers.
                final FileOutputStream stream = new FileOutputStream(logFile, true);
                try {
                    lastLogContent = sb.toString();
                    // getBytes encodes with the platform default charset.
                    stream.write(sb.toString().getBytes());
                } finally {
                    stream.close();
                }
            }
        } catch (Exception e) {
            Log.e(tag, "an error occured while writing file...", e);
            // On any write error the method returns null instead of the file name.
            fileName = null;
        }

        return fileName;
    }

    //设置context
    public void init(Context context) {
        // Must run before any crash, because the restart path and collectDeviceInfo both use this
        // context. The handler found here is kept so uncaughtException can delegate to it.
        this.context = context;
        this.appName = AppUtils.getAppName(this.context);
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    //收集设备参数信息
    public void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            final PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as the text "null", and versionCode is turned
                // into text by string concatenation.
                final String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                final String versionCode = pi.versionCode + "";
                // Keys carry appName as a prefix; for example, appName "App" gives the key
                // "AppversionName".
                deviceInfo.put(this.appName + "versionName", versionName);
                deviceInfo.put(this.appName + "versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(tag, "an error occured when collect package info", e);
        }

        // Reads every declared field of Build by reflection with a null receiver, which works for
        // static fields. Each field has its own try, so a null value (its toString throws) or an
        // instance field only logs an error and the loop goes on.
        final Field[] mainFields = Build.class.getDeclaredFields();
        for (Field field : mainFields) {
            try {
                field.setAccessible(true);
                final String name = field.getName();
                final String value = field.get(null).toString();
                deviceInfo.put(name, value);
                Log.d(tag, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e(tag, "an error occured when collect crash info", e);
            }
        }

        // Build.VERSION fields go into the same map, so a name that also appears in Build
        // overwrites the earlier value.
        final Field[] systemFields = Build.VERSION.class.getDeclaredFields();
        for (Field field : systemFields) {
            try {
                field.setAccessible(true);
                final String name = field.getName();
                final String value = field.get(null).toString();
                deviceInfo.put(name, value);
                Log.d(tag, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e(tag, "an error occured when collect crash info", e);
            }
        }
    }
}
