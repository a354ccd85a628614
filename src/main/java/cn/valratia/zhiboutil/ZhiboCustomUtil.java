package cn.valratia.zhiboutil;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Number formatting for the room and pay pages, and checks on the app's foreground state.
 */
public class ZhiboCustomUtil {

    /** 万 (ten thousand), appended to shortened numbers. */
    private static final String WAN = "\u4e07";

    /**
     * Whole numbers of 5 digits or more become ten-thousands with one decimal, cut rather than rounded,
     * followed by 万: "123456" gives "12.3万". Shorter numbers, and text that is not plain digits, come
     * back unchanged; null gives "0".
     */
    public static String formatNumber(String number) {
        if (number == null) {
            return "0";
        }
        String s = number.trim();
        if (s.length() <= 4 || !isDigits(s)) {
            return s;
        }
        return s.substring(0, s.length() - 4) + "." + s.charAt(s.length() - 4) + WAN;
    }

    /** A balance or price in the same short form as {@link #formatNumber(String)}. */
    public static String formatMoney(String money) {
        return formatNumber(money);
    }

    /** The anchor's income total in the same short form as {@link #formatNumber(String)}. */
    public static String formatNum(String num) {
        return formatNumber(num);
    }

    /** Class name of the activity on top of this app's task, or "" when it cannot be read. */
    public static String getTopActivityName(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                ComponentName top = tasks.get(0).topActivity;
                if (top != null) {
                    return top.getClassName();
                }
            }
        } catch (Exception e) {
            // no task information available
        }
        return "";
    }

    /** True when this app's process is not in the foreground. */
    public static boolean isAppInBackground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes == null) {
                return true;
            }
            String pkg = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.processName != null && info.processName.equals(pkg)) {
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        } catch (Exception e) {
            // fall through
        }
        return true;
    }

    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
