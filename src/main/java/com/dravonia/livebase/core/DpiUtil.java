package com.dravonia.livebase.core;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen metrics of the capturing device. {@link #init(Activity)} reads them from the activity's
 * display (LiveActivity and LocalActivity call it in onCreate); the capture takes the density
 * from here.
 */
public class DpiUtil {
    private static int densityDpi = DisplayMetrics.DENSITY_DEFAULT;
    private static float density = 1f;
    private static int screenWidth;
    private static int screenHeight;

    public static void init(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (metrics.densityDpi > 0) {
            densityDpi = metrics.densityDpi;
            density = metrics.density;
        }
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int getDensityDpi() {
        return densityDpi;
    }

    public static float getDensity() {
        return density;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }
}
