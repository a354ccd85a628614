/*
 * Stand-in for the SwiftPass payment SDK's entry point (com.switfpass.pay.activity.PayPlugin).
 * Billing is a third-party service that is not rebuilt here: no payment is ever made. In this
 * app a WeChat in-app payment comes back to the paying activity as an intent whose "pay_result"
 * extra is "success", "cancel" or "fail" (delivered to onNewIntent). This stand-in answers every
 * unifiedAppPay with "cancel" that way, on the main thread: the calling activity's own class is
 * started again with FLAG_ACTIVITY_SINGLE_TOP, so the running instance (on top, as the payer)
 * receives it.
 */
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.switfpass.pay.bean.RequestMsg;

public final class PayPlugin {

    private static final String TAG = "PayPlugin";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PayPlugin() {
    }

    public static void unifiedAppPay(final Activity activity, RequestMsg msg) {
        Log.i(TAG, "unifiedAppPay: payment not available, answering cancel");
        if (activity == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                Intent result = new Intent(activity, activity.getClass());
                result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                result.putExtra("pay_result", "cancel");
                activity.startActivity(result);
            }
        });
    }
}
