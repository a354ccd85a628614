/*
 * Stand-in for the upstream API-mode payment launcher (com.upstream.pay.sdk.core.PaymentLauncher).
 * Billing is a third-party service that is not rebuilt here: startPay() opens no cashier and takes
 * no payment, so the order stays unpaid (the caller finds that out when it queries the order).
 */
package com.upstream.pay.sdk.core;

import android.app.Activity;
import android.util.Log;

public class PaymentLauncher {

    private static final String TAG = "PaymentLauncher";

    public PaymentLauncher(Activity activity) {
    }

    public void startPay(String orderInfo) {
        Log.i(TAG, "startPay: payment not available, order left unpaid");
    }
}
