package com.nordetia.jubaosdk.shell.cashier.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/** The permissions paying needs: phone state (IMSI/IMEI for the gateway) and storage (pay codes). */
public class PermissionUtil {
    static final String[] NEEDED = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * True when all are granted. Otherwise, with request set, asks for the missing ones under
     * requestCode (the answer comes to the activity's onRequestPermissionsResult) and returns false.
     */
    public static boolean checkAndRequestPermissions(Activity activity, boolean request, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : NEEDED) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        if (request && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
        return false;
    }

    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
