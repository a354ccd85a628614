package cn.valratia.zhiboyuyin;

import android.content.Context;

/**
 * The app's wrapper around the speech-recognition SDK used for voice input in the room chat.
 * The SDK itself is outside code and not part of this build: here the wrapper keeps only its own
 * state, the outside part is a plain stand-in that recognises nothing (AudioRecorderButton reports
 * an empty result, which the chat panel shows as "no content").
 */
public class XunfeiUtil {

    private static Context appContext;
    private static String trackedPage;

    private XunfeiUtil() {
    }

    /** Called once by the room with the application context. */
    public static void init(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * Whether voice input can be offered. With no recognition engine in this build it is
     * available only after init, and it never produces text.
     */
    public static boolean isSupported() {
        return appContext != null;
    }

    /** Page statistics of the SDK: remembers the page that is showing. */
    public static void startPageTracking(Context context, String page) {
        trackedPage = page;
    }

    public static void stopPageTracking(Context context, String page) {
        if (page != null && page.equals(trackedPage)) {
            trackedPage = null;
        }
    }
}
