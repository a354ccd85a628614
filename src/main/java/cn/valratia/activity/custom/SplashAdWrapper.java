package cn.valratia.activity.custom;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.google.gson.Gson;
import com.brirovio.sina.libcommon.utils.UtilSharedP;

/**
 * Counts started activities to tell when the app has left the foreground.
 */
public class SplashAdWrapper implements Application.ActivityLifecycleCallbacks{
    private static final String TAG = SplashAdWrapper.class.getSimpleName();
    private static SplashAdWrapper instance;
    private Application application;

    private boolean inBackground;
    private String adIdPattern = "\\d{8,9}[|][|][0-9,a-z,A-Z]{19,20}";
    private int startedActivityCount = 0;

    private UtilSharedP sharedPrefs;
    private Gson gson;

    private SplashAdWrapper(Application application) {
        this.application = application;
    }

    public static SplashAdWrapper getInstance(Application application) {
        if (instance == null) {
            synchronized (SplashAdWrapper.class) {
                instance = new SplashAdWrapper(application);
            }
        }

        return instance;
    }

    public void init() {
        // Lifecycle callbacks exist only from API 14, so on older versions the count stays zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            application.registerActivityLifecycleCallbacks(this);
        }
        sharedPrefs = new UtilSharedP(application);
        gson = new Gson();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Each start is paired with one stop, so the count is the number of visible activities.
        // For example, starting A and B and then stopping A leaves 1.
        startedActivityCount++;
    }

    /**
     * 检测所有Activity是否全部停止了
     */
    public boolean isAllActivitiesStopped() {
        return startedActivityCount == 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivityCount--;
        // Only a drop to zero marks the app as in background.
        if (isAllActivitiesStopped()) {
            inBackground = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

}
