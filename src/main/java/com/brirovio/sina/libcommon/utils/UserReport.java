/*
 * Sends usage statistics in a form field "log" that holds a tag and a JSON object. "devbas:"
 * carries state reports, sent once or every minute from a shared Timer, and "devshr:" carries
 * share reports with a numeric share type. Requests go through ZhiboContext.request; failures are
 * ignored and successes are only logged.
 */
package com.brirovio.sina.libcommon.utils;

import android.content.Context;

import com.lidroid.xutils.http.RequestParams;
import com.brirovio.sina.libcommon.info.Constant;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.util.Timer;
import java.util.TimerTask;

public class UserReport {
    /**
     * One shared Timer. cancelTimer cancels and drops it; the next startPeriodicReport creates a
     * new one.
     */
    private static Timer timer = new Timer();
    /**
     * Timestamps are Unix seconds and room is always 0; uid comes from the local user and pid from
     * Constant.PID.
     */
    private static String buildStateJson(int stat) {
        return String
                .format("{\"uid\":%d, \"state\":%d, \"ts\":%d,  \"room\":%d, \"pid\":%d}",
                        AppKernelManager.localUser.getAiUserId(), stat,
                        System.currentTimeMillis() / 1000, 0, Constant.PID);
    }

    /**
     * Uses the same seconds timestamp; luidFrom becomes uid and ai64To becomes anchorid.
     */
    private static String buildShareJson(long luidFrom,long ai64To, int sharetype){
        return String.format("{\"ts\":%d, \"uid\":%d, \"anchorid\":%d," +
                "\"sharetype\":%d}",
                System.currentTimeMillis() / 1000, luidFrom, ai64To, sharetype
        );
    }

    /**
     * A cancelled Timer cannot schedule again, so it is dropped here and startPeriodicReport
     * creates a new one.
     */
    public static void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Reports state 1 at once and then every 60 seconds until cancelTimer. Each call adds another
     * task to the same Timer, so calling twice without cancelling sends two reports per minute.
     */
    public static void startPeriodicReport(final Context context) {
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                UserReport.reportState(context, 1);
            }
        }, 0, 60 * 1000);
    }

    /**
     * type becomes the state field. The JSON is built separately for the body and for the log, so
     * their timestamps can differ if a second passes in between. Any exception is swallowed, so a
     * report can be lost without notice.
     */
    public static void reportState(final Context context, final int type) {
        try {
            RequestParams params = new RequestParams();
            params.addBodyParameter("log",
                    String.format("devbas:%s", buildStateJson(type)));
            UtilLog.info("UserReport",
                    String.format("devbas:%s", buildStateJson(type)));
            ZhiboContext.request(context, "http://external.example/statistics/statistics",
                    params, true, new ZhiboContext.IUrlLisnter() {


                        @Override
                        public void onFailed(String result) {
                        }

                        @Override
                        public void onSuc(boolean isSuc, String errnoStr,
                                          String msg) {
                            UtilLog.info("UserReport", "report success type: "
                                    + type);
                        }
                    }, false);
        } catch (Exception e) {
        }
    }

    /**
     * Sends sharetype 0. reportWeiboShare, reportMomentsShare and reportQQShare send 1, 2 and 3.
     */
    public static void reportWeixinShare(final Context context, long luidFrom, long anchorId) {
        sendShareReport(context, luidFrom, anchorId, 0);
    }

    /**
     * This method has no try/catch, unlike reportState, so an exception from building or sending
     * reaches the caller. The success log prints errnoStr, not the share type.
     */
    private static void sendShareReport( final Context context, long luidFrom, long anchorId, int type){
        RequestParams params = new RequestParams();
        params.addBodyParameter("log", String.format("devshr:%s", buildShareJson(luidFrom, anchorId, type)));
        UtilLog.info("UserReport",
                String.format("devshr:%s", buildShareJson(luidFrom, anchorId, type)));
        ZhiboContext.request(context, "http://external.example/statistics/statistics",
                params, true, new ZhiboContext.IUrlLisnter() {


                    @Override
                    public void onFailed(String result) {
                    }

                    @Override
                    public void onSuc(boolean isSuc, String errnoStr,
                                      String msg) {
                        UtilLog.info("UserReport", "report success type: "
                                + errnoStr);
                    }
                }, false);
    }

    public static void reportWeiboShare(final Context context, long luidFrom, long anchorId) {
        sendShareReport(context, luidFrom, anchorId, 1);
    }

    public static void reportQQShare(final Context context, long luidFrom, long anchorId){
        sendShareReport(context, luidFrom, anchorId, 3);
    }

    public static void reportMomentsShare(final Context context, long luidFrom, long anchorId) {
        sendShareReport(context, luidFrom, anchorId, 2);
    }
}
