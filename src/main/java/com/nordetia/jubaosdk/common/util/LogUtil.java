package com.nordetia.jubaosdk.common.util;

import android.util.Log;

public class LogUtil {
    static final String TAG = "JubaoPay";

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
