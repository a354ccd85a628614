package com.brirovio.sina.game.liveassistant;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brirovio.sina.game.liveassistant.crash.CrashHandler;
import com.brirovio.sina.game.liveassistant.manager.ActivityManagerEx;
import com.brirovio.sina.game.liveassistant.splash.SplashScreenActivity;
import com.brirovio.sina.libcommon.dao.DaoManager;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilManager;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

/**
 * The Live Assistant's Application. {@link #application} is the app-wide Context; it is set
 * before the crash handler is installed, because CrashHandler reads {@link #getmAppName()} when
 * its class loads. The splash calls {@link #init()} once the permissions are granted.
 */
public class GameApplication extends Application {
    private static final String TAG = "GameApplication";

    public static GameApplication application;

    private String mAppName;
    private boolean inited = false;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        mAppName = AppUtils.getAppName(this);
        CrashHandler.getInstance().init(this);
    }

    public String getmAppName() {
        if (mAppName == null) {
            mAppName = AppUtils.getAppName(this);
        }
        return mAppName;
    }

    /**
     * One-time set-up after the permissions: device info, database, storage dirs and the image
     * loader. Later calls do nothing.
     */
    public void init() {
        if (inited) {
            return;
        }
        inited = true;
        UtilManager.getInstance().init(this);
        DaoManager.getInstance().init(this);
        ZhiboUIUtils.initStorageDirs(this);
        ZhiboUIUtils.initStorageEngine(this);
    }

    /**
     * The token was refused (-100): stops pending requests, clears the session (stored user row
     * and in-memory credentials) and starts again at the splash.
     */
    public static void tokenErrorRestart() {
        ZhiboContext.cancelAllRequest();
        if (AppKernelManager.localUser != null) {
            try {
                LogicCenter.getInstance().logout(application);
            } catch (Exception e) {
                UtilLog.error(TAG, "logout on token error failed: " + e);
                AppKernelManager.localUser.setToken("");
            }
        }
        restartApplication(application);
    }

    /** Closes the registered screens and starts the app again at its splash, in a fresh task. */
    public static void restartApplication(Context context) {
        ActivityManagerEx.finishAll();
        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
