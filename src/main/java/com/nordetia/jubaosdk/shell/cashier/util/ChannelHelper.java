package com.nordetia.jubaosdk.shell.cashier.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.nordetia.jubaosdk.shell.internal.DeviceIdentifiers;

/** What the gateway is told about the app and the device. */
public class ChannelHelper {
    /** Manifest meta-data naming the distribution channel. */
    static final String CHANNEL_META = "UMENG_CHANNEL";

    /** The app's distribution channel from its manifest meta-data; "" when none. */
    public static String getChannelName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get(CHANNEL_META) != null) {
                return String.valueOf(meta.get(CHANNEL_META));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** The subscriber id, "" when unknown or not permitted. */
    public static String getImsi(Context context) {
        try {
            String imsi = DeviceIdentifiers.getSubscriberId(context);
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The device id, "" when unknown or not permitted. */
    public static String getImei(Context context) {
        try {
            String imei = DeviceIdentifiers.getDeviceId(context);
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
