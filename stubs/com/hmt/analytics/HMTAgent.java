/*
 * Stand-in for the HMT analytics SDK (com.hmt.analytics.HMTAgent).
 * Analytics is a service no registry serves; this plain stand-in records and sends nothing.
 * The app called some members by ProGuard short names; the callers now use these names:
 * a(ctx, channel) -> initialize, a(ctx, int) -> setReportPolicy, c(ctx) -> onResume.
 */
package com.hmt.analytics;

import android.content.Context;

public final class HMTAgent {

    private HMTAgent() {
    }

    /** Start-up of the analytics with the app's distribution channel. Records nothing. */
    public static void initialize(Context context, String channel) {
    }

    /** Chooses how collected data would be uploaded. Records nothing. */
    public static void setReportPolicy(Context context, int policy) {
    }

    /** Page-resume event. Records nothing. */
    public static void onResume(Context context) {
    }
}
