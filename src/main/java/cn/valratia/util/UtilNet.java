package cn.valratia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks. Each answers false for a null context or when the connectivity service
 * cannot be read.
 */
public class UtilNet {

    /** True when the active network is connected (or connecting). */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }

    /** Same as {@link #isNetworkAvailable(Context)}. */
    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** Same as {@link #isNetworkAvailable(Context)}. */
    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }
}
