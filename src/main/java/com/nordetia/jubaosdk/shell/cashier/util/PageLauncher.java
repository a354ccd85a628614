package com.nordetia.jubaosdk.shell.cashier.util;

import android.app.Activity;
import android.content.Intent;

import com.nordetia.jubaosdk.common.entity.OrderEntity;
import com.nordetia.jubaosdk.common.entity.SDKChannel;

/** Opens the WAP pay page (WapPayActivity) with the extras it reads. */
public class PageLauncher {

    public static void launch(Activity activity, Class<?> pageClass, String payUrl, String successUrl,
                              OrderEntity orderEntity, SDKChannel channel) {
        Intent intent = new Intent(activity, pageClass);
        intent.putExtra("payurl", payUrl);
        intent.putExtra("successurl", successUrl);
        intent.putExtra("payparam", orderEntity);
        intent.putExtra("countparam", channel.getCount());
        intent.putExtra("timeparam", channel.getTime());
        Integer useHistory = channel.getUseHistory();
        intent.putExtra("usehistoryparam", useHistory == null ? 0 : useHistory.intValue());
        activity.startActivity(intent);
    }
}
