package com.nordetia.jubaosdk.shell.cashier.payment;

import com.nordetia.jubaosdk.common.entity.OrderEntity;
import com.nordetia.jubaosdk.common.entity.SDKChannel;

/** A screen that can show a WAP pay page itself (the cashier's hidden WebView, hideWebView == 1). */
public interface PayPageView {
    void showPayPage(String payUrl, String successUrl, OrderEntity order, SDKChannel channel);
}
