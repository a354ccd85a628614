package cn.valratia.zhiboutil;

import android.content.Context;

import cn.valratia.util.UtilNet;

/**
 * Helpers around the push (JiGuang) service.
 */
public class JiGuangUtil {

    /** True when a network is connected, so the push registration can proceed. */
    public static boolean isNetworkConnected(Context context) {
        return UtilNet.isNetworkAvailable(context);
    }
}
