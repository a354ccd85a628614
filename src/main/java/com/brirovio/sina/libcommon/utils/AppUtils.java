package com.brirovio.sina.libcommon.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings.Secure;
import android.text.TextUtils;

import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

/**
 * Facts about the running app (name, package, version, icon, device id) and opening links outside
 * it.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    /** Used when the package declares no versionName. */
    private static final String DEFAULT_VERSION_NAME = "1.0";

    /** The app's label, e.g. for share texts and as the default room title. */
    public static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = info.loadLabel(context.getPackageManager());
            if (!TextUtils.isEmpty(label)) {
                return label.toString();
            }
        } catch (Exception e) {
            UtilLog.info(TAG, "no app label: " + e);
        }
        return context.getPackageName();
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null || TextUtils.isEmpty(info.versionName)) {
            return DEFAULT_VERSION_NAME;
        }
        return info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static Drawable getAppIcon(Context context) {
        PackageManager pm = context.getPackageManager();
        return context.getApplicationInfo().loadIcon(pm);
    }

    /**
     * The device's id used in list signatures and sent as unique_id: the Android id, or the
     * reg_mac value when the device has none.
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            id = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        } catch (Exception e) {
            UtilLog.info(TAG, "no android id: " + e);
        }
        return TextUtils.isEmpty(id) ? ZhiboContext.getMac() : id;
    }

    /** True when a package of that name is installed. */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Hands the link to whatever app views it (the browser for http links). */
    public static void openInBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            UtilLog.error(TAG, "nothing opens " + url);
        }
    }

    /** Gift grids use 8 columns instead of 6 on a screen at least 600 dp wide. */
    public static boolean isWideLayout(Context context) {
        return context.getResources().getConfiguration().screenWidthDp >= 600;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
