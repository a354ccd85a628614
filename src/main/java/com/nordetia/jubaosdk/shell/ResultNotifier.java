package com.nordetia.jubaosdk.shell;

import com.nordetia.jubaosdk.common.core.OnPayResultListener;
import com.nordetia.jubaosdk.common.util.LogUtil;

/**
 * Holds the app's listener for the order being paid and tells it the outcome once; also notes
 * where the pay page saved a pay code image.
 */
public class ResultNotifier {
    public static final int PAID = 0;
    public static final int FAILED = 1;
    public static final int CANCELLED = 2;

    private static final ResultNotifier INSTANCE = new ResultNotifier();
    private OnPayResultListener listener;
    private String payId;
    private String lastImagePath;

    public static ResultNotifier getInstance() {
        return INSTANCE;
    }

    synchronized void setListener(String payId, OnPayResultListener listener) {
        this.payId = payId;
        this.listener = listener;
    }

    /** payType PAID goes to onSuccess, FAILED or CANCELLED to onFailed; later calls for the order are dropped. */
    public void notifyResult(String orderNo, int payType, String msg) {
        OnPayResultListener target;
        synchronized (this) {
            if (listener == null || (payId != null && !payId.equals(orderNo))) {
                return;
            }
            target = listener;
            listener = null;
        }
        if (payType == PAID) {
            target.onSuccess(payType, msg, orderNo);
        } else {
            target.onFailed(payType, msg, orderNo);
        }
    }

    public void onImageSaved(String path) {
        lastImagePath = path;
        LogUtil.i("pay code saved: " + path);
    }

    public String getLastImagePath() {
        return lastImagePath;
    }
}
