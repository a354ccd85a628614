package com.nordetia.jubaosdk.shell.cashier.entity;

/**
 * Answer of submitOrder.htm for a WAP channel: the page to pay on.
 */
public class WapPayBean {
    private Integer code;
    private String message;
    private String payUrl;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }
}
