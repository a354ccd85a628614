package com.nordetia.jubaosdk.common.entity;

import java.io.Serializable;

/**
 * One order as the cashier submits it (the request body of submitOrder.htm). amount is in yuan as text;
 * payMethodChannel is the chosen channel's payChannel.
 */
public class OrderEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String appId;
    private String amount;
    private String playerId;
    private String goodsName;
    private String payId;
    private String channelId;
    private String remark;
    private String payMethodChannel;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPayMethodChannel() {
        return payMethodChannel;
    }

    public void setPayMethodChannel(String payMethodChannel) {
        this.payMethodChannel = payMethodChannel;
    }
}
