package com.nordetia.jubaosdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonUtils {

    public static boolean checkAppInstalled(Context context, String packageName) {
        if (isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Whether the page being loaded is the channel's success page: the URL starts with the success
     * URL, ignoring its query string and a trailing slash.
     */
    public static boolean isSuccessUrl(String successUrl, String url) {
        if (isEmpty(successUrl) || isEmpty(url)) {
            return false;
        }
        String base = successUrl;
        int q = base.indexOf('?');
        if (q >= 0) {
            base = base.substring(0, q);
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return url.startsWith(base);
    }
}
