package com.brirovio.sina.libcommon.utils.channel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's plain settings file ("app_settings").
 */
public class SharedPreferencedUtils {

    private static final String FILE_NAME = "app_settings";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
