package com.nordetia.jubaosdk.shell.cashier.entity;

/**
 * Answer of submitOrder.htm for the own-SDK WeChat channel: prepayId (the SDK's base host) and the prepay URL.
 */
public class ZwxWxPaySubmitResult {
    private Integer code;
    private String message;
    private String prepayId;
    private String prepayUrl;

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

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getPrepayUrl() {
        return prepayUrl;
    }

    public void setPrepayUrl(String prepayUrl) {
        this.prepayUrl = prepayUrl;
    }
}
