package com.nordetia.jubaosdk.shell;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.nordetia.jubaosdk.common.core.OnPayResultListener;
import com.nordetia.jubaosdk.common.entity.OrderEntity;

/**
 * The cashier's entry: turns the app's order into the cashier's and opens CashierActivity, which
 * asks the gateway for the channels and pays; the outcome reaches the listener through
 * ResultNotifier once PayQueryClient has seen the order paid (or not).
 */
public class FWPay {
    public static final String SDK_VERSION = "1.0";
    /** Manifest meta-data holding the app's id at the gateway; the package name when absent. */
    static final String APP_ID_META = "JUBAO_APPID";

    /**
     * @param orientation Configuration.ORIENTATION_PORTRAIT (1: list of channels) or
     *                    ORIENTATION_LANDSCAPE (2: grid of channels)
     */
    public static void pay(Activity activity, PayOrder order, int orientation, OnPayResultListener listener) {
        OrderEntity entity = new OrderEntity();
        entity.setAppId(appId(activity));
        entity.setAmount(order.getAmount());
        entity.setGoodsName(order.getGoodsName());
        entity.setPayId(order.getPayId());
        entity.setPlayerId(order.getPlayerId());
        entity.setRemark(order.getRemark());
        ResultNotifier.getInstance().setListener(order.getPayId(), listener);

        Intent intent = new Intent(activity, CashierActivity.class);
        intent.putExtra("orderEntity", entity);
        intent.putExtra("useHttps", true);
        intent.putExtra("sdkVersion", SDK_VERSION);
        intent.putExtra("useApi", false);
        intent.putExtra("orientation", orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT);
        activity.startActivity(intent);
    }

    static String appId(Activity activity) {
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(APP_ID_META) != null) {
                return String.valueOf(info.metaData.get(APP_ID_META));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activity.getPackageName();
    }
}
