package com.brirovio.sina.game.liveassistant.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity创建、销毁的统一管理类，在每个Activity的onCreate中调用addActivity把Activity添加到List中。
 */
public class ActivityManagerEx {

    /**
     * Weak references let finished activities be collected. Entries whose activity has been
     * collected are dropped when a new one is added; the list is otherwise cleared in bulk.
     */
    private static List<WeakReference<Activity>> activities = new ArrayList<>(20);

    public static void clearActivities() {
        activities.clear();
    }

    public static void addActivity(Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).get() == null) {
                activities.remove(i);
            }
        }
        WeakReference<Activity> activityWeakReference = new WeakReference<Activity>(activity);
        activities.add(activityWeakReference);
    }

    public static void finishAll() {
        for (WeakReference<Activity> item : activities) {
            // Entries whose activity has already been collected are skipped.
            if (item.get() != null) {
                item.get().finish();
            }
        }

        activities.clear();
    }
}
