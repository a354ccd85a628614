/*
 * Keeps a static list of weak references to activities, so they can be looked up by class name or
 * all finished at once without the list itself keeping them alive.
 */
package com.brirovio.sina.libcommon.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityManagerEx {

    /**
     * 按类名查找已登记的Activity，有多个时返回最后登记的
     */
    public static Activity findActivity(String clazz)
    {
        Activity instance = null;
        for (WeakReference<Activity> ref:activityRefs) {
            // Matches the exact fully qualified class name and skips cleared references; the loop
            // keeps overwriting, so the last registered match wins.
            instance = ref.get()!= null?ref.get().getClass().getName().compareTo(clazz) == 0?ref.get():instance:instance;
        }
        return instance;
    }

    private static List<WeakReference<Activity>>activityRefs = new ArrayList<>(20);

    /**
     * 清空所有的Activity引用
     */
    public static void clearActivities()
    {
        activityRefs.clear();
    }

    public static void addActivity(Activity activity)
    {
        // Walking backwards lets cleared references be removed without shifting indices still to
        // be visited.
        for (int i = activityRefs.size() - 1; i >= 0; i--)
        {
            if (activityRefs.get(i).get() == null)
            {
                activityRefs.remove(i);
            }
        }
        WeakReference<Activity> acRef = new WeakReference<>(activity);
        activityRefs.add(acRef);
    }

    public static void finishAll()
    {
        for (WeakReference<Activity> ref:activityRefs) {
            if(ref.get() != null)
            {
                ref.get().finish();
            }
        }
        activityRefs.clear();
    }
}
