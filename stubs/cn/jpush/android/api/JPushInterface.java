/*
 * Stand-in for the JPush SDK entry point (cn.jpush.android.api.JPushInterface).
 * Push delivery is a service no registry serves, so this is a plain stand-in: it reports the
 * result of setAlias through the callback on the main thread, and carries the intent
 * action/extra names that the app's push receiver compares against.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.Set;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    /** Result code reported when the alias was stored. */
    private static final int RESULT_OK = 0;
    /** Result code reported when no context was given (the SDK cannot work without one). */
    private static final int RESULT_NO_CONTEXT = 6001;

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private JPushInterface() {
    }

    /**
     * Accepts the alias ("" clears it) and reports the result to the callback, posted on the main
     * thread as the real SDK does from its service connection.
     */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        final int code;
        if (context == null) {
            code = RESULT_NO_CONTEXT;
        } else {
            code = RESULT_OK;
        }
        Log.d(TAG, "setAlias(" + alias + ") -> " + code);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(code, alias, Collections.<String>emptySet());
                }
            });
        }
    }
}
