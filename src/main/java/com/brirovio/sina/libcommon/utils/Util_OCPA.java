package com.brirovio.sina.libcommon.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.brirovio.sina.libcommon.utils.channel.ChannelUtil;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

/**
 * The first-install conversion report for ad campaigns (OCPA). No ad network is part of this
 * setup: the report (device id, channel code, version, time) is recorded once in the preferences
 * file "ocpa_report" and handed to the listener on the main thread as
 * {@code onSuc(true, report, "")}; a second report of the same install gets
 * {@code onFailed("already reported")}.
 */
public class Util_OCPA {

    private static final String PREFS = "ocpa_report";

    private static Util_OCPA instance;

    private final Context context;

    private Util_OCPA(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Util_OCPA getInstance(Context context) {
        if (instance == null) {
            instance = new Util_OCPA(context);
        }
        return instance;
    }

    public void report(Context context, final ZhiboContext.ISUrlLisnter listener) {
        SharedPreferences p = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final boolean first = !p.contains("report");
        final String report = first ? "device=" + AppUtils.getDeviceId(context)
                + "&channel=" + TalneViaTrackUtils.extractCode(ChannelUtil.getChannel(context))
                + "&version=" + AppUtils.getVersionName(context)
                + "&time=" + System.currentTimeMillis() / 1000 : null;
        if (first) {
            p.edit().putString("report", report).apply();
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (first) {
                    listener.onSuc(true, report, "");
                } else {
                    listener.onFailed("already reported");
                }
            }
        });
    }
}
