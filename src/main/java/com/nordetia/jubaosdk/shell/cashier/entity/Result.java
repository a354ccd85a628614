package com.nordetia.jubaosdk.shell.cashier.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Gateway result of an API-mode payment (see ResultSerializer for the wire names).
 */
public class Result {
    private int code;
    private String message;
    @SerializedName("payurl")
    private String payUrl;
    @SerializedName("prepay_id")
    private String prepayId;
    @SerializedName("prepay_url")
    private String prepayUrl;
    private String baseHost;
    private String swiftNumber;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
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

    public String getBaseHost() {
        return baseHost;
    }

    public void setBaseHost(String baseHost) {
        this.baseHost = baseHost;
    }

    public String getSwiftNumber() {
        return swiftNumber;
    }

    public void setSwiftNumber(String swiftNumber) {
        this.swiftNumber = swiftNumber;
    }
}
