package com.nordetia.jubaosdk.shell.cashier.entity;

/**
 * Request body of the order query.
 */
public class QueryOrderParam {
    private String payId;
    private String appId;

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
