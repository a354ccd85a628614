/*
 * Reads the subscriber and device identifiers from the platform telephony service, returning null
 * when that service is not available on the device.
 */
package com.nordetia.jubaosdk.shell.internal;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceIdentifiers {
    /**
     * The platform guards this call with the phone-state permission.
     */
    public static String getSubscriberId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getSubscriberId();
        }
        return null;
    }

    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getDeviceId();
        }
        return null;
    }
}
