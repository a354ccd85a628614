/*
 * Stand-in for the SwiftPass payment SDK's constants holder (com.switfpass.pay.MainApplication).
 * Only the trade type the callers pass is kept.
 */
package com.switfpass.pay;

public final class MainApplication {

    /** Trade type of a WeChat in-app payment (the gateway's service name). */
    public static final String WX_APP_TYPE = "pay.weixin.raw.app";

    private MainApplication() {
    }
}
