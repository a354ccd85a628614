package com.brirovio.sina.libcommon.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brirovio.sina.libcommon.utils.channel.ChannelUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Install, session, first-login and logout tracking for the channel statistics. There is no
 * tracking service in this setup: events are recorded in the preferences file "talnevia_track"
 * (install time, session count, the users already tracked) and written to the log.
 */
public class TalneViaTrackUtils {

    private static final String TAG = "TalneViaTrack";
    private static final String PREFS = "talnevia_track";
    private static final Pattern CODE = Pattern.compile("\\d{5}");

    private static TalneViaTrackUtils instance;

    private final Context context;

    private TalneViaTrackUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized TalneViaTrackUtils getInstance(Context context) {
        if (instance == null) {
            instance = new TalneViaTrackUtils(context);
        }
        return instance;
    }

    /** The five-digit channel code inside a channel id (its first five-digit run), or "". */
    public static String extractCode(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return "";
        }
        Matcher m = CODE.matcher(channelId);
        return m.find() ? m.group() : "";
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** First install: records the install time and channel code once. */
    public void init() {
        SharedPreferences p = prefs();
        if (!p.contains("install_time")) {
            String code = extractCode(ChannelUtil.getChannel(context));
            p.edit().putLong("install_time", System.currentTimeMillis()).putString("channel_code", code).apply();
            UtilLog.info(TAG, "install channel=" + code);
        }
    }

    /** A new app session. */
    public void start(Application application) {
        SharedPreferences p = prefs();
        int sessions = p.getInt("sessions", 0) + 1;
        p.edit().putInt("sessions", sessions).putLong("last_start", System.currentTimeMillis()).apply();
        UtilLog.info(TAG, "session " + sessions);
    }

    /** A login; tracked only the first time for each user id. */
    public void sendFirstLoginTrack(Application application, String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        SharedPreferences p = prefs();
        String key = "first_login_" + userId;
        if (!p.contains(key)) {
            p.edit().putLong(key, System.currentTimeMillis()).apply();
            UtilLog.info(TAG, "first login of " + userId);
        }
    }

    public void sendLogoutTrack() {
        prefs().edit().putLong("last_logout", System.currentTimeMillis()).apply();
        UtilLog.info(TAG, "logout");
    }
}
