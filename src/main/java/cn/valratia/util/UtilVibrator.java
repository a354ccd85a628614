/*
 * Vibrates the device once for the given number of milliseconds, using the activity's system
 * vibrator service.
 */
package cn.valratia.util;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

public class UtilVibrator {
    public static void vibrate2(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

}
