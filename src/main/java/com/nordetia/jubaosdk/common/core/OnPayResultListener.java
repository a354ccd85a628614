package com.nordetia.jubaosdk.common.core;

/**
 * The app's view of a payment's outcome. payType: 0 paid, 1 failed, 2 cancelled; orderNo is the
 * order's payId.
 */
public interface OnPayResultListener {
    void onSuccess(Integer payType, String msg, String orderNo);

    void onFailed(Integer payType, String msg, String orderNo);
}
