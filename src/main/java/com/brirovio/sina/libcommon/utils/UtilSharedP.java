/*
 * Wraps one private SharedPreferences file with typed getters and setters; the one-argument
 * constructor always uses the file "USERAUDO". Every setter writes with commit, which blocks until
 * the file is written, and ignores its result.
 */
package com.brirovio.sina.libcommon.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UtilSharedP {
    private Context context;
    private SharedPreferences preferences;
    private static final String tag = UtilSharedP.class.getSimpleName();
    private static final Object lock = new Object();


    public UtilSharedP(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("USERAUDO", Context.MODE_PRIVATE);
    }

    public UtilSharedP(Context context, String spName){
        this.context = context;
        preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * Returns the empty string when no watchword was stored.
     */
    public String getWatchword() {
        return preferences.getString("TALNEVIA_WATCHWORD", "");
    }

    public void setAuthSwitchState(int state) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("AUTH_SWITCH_STATE", state);
        editor.commit();
    }

    /**
     * A null value throws NullPointerException when it is unboxed for putBoolean; setLong behaves
     * the same way.
     */
    public void setBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setLong(String key, Long value){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, value);
            editor.commit();
    }
    public void setFirstRequestPermission(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FIRST_REQUEST_PERMISSION_RECORD", value);
        editor.commit();
    }


    /**
     * A missing key reads as true, while getLong and getAuthSwitchState default to 0.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, true);
    }
    public int getAuthSwitchState() {
        return preferences.getInt("AUTH_SWITCH_STATE", 0);
    }

    public long getLong(String key){
        return preferences.getLong(key, 0);
    }

    public void setWatchword(String _talnevia_watchword) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("TALNEVIA_WATCHWORD", _talnevia_watchword);
        editor.commit();
    }
}
