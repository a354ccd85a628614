package com.nordetia.jubaosdk.shell.cashier.entity;

/**
 * Answer of the order query: state "paid", "unpaid" or "failed".
 */
public class QueryOrderResult {
    private Integer code;
    private String message;
    private String payId;
    private String state;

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

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
