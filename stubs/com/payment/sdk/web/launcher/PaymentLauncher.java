/*
 * Stand-in for the own-SDK web payment launcher (com.payment.sdk.web.launcher.PaymentLauncher).
 * Billing is a third-party service that is not rebuilt here: launch() opens no cashier and takes
 * no payment, so the order stays unpaid (the caller finds that out when it queries the order).
 */
package com.payment.sdk.web.launcher;

import android.app.Activity;
import android.util.Log;

public class PaymentLauncher {

    private static final String TAG = "PaymentLauncher";

    public PaymentLauncher(Activity activity) {
    }

    public void launch(String payUrl) {
        Log.i(TAG, "launch: payment not available, order left unpaid");
    }
}
