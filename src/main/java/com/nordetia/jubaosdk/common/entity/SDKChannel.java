package com.nordetia.jubaosdk.common.entity;

import java.io.Serializable;

/**
 * One way to pay offered by the gateway. payType: UrlConfig.PayType; channelType: UrlConfig.ChannelType;
 * sdkUpstream: UrlConfig.SdkUpstream; count and time: how often and how many seconds apart the order
 * is queried after leaving the pay page; hideWebView 1: pay inside the cashier's own WebView.
 */
public class SDKChannel implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer payType;
    private String payChannel;
    private Integer channelType;
    private String successUrl;
    private Integer sdkUpstream;
    private String time;
    private String count;
    private Integer useHistory;
    private String srcSchemes;
    private String dstSchemes;
    private Integer hideWebView;

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public Integer getChannelType() {
        return channelType;
    }

    public void setChannelType(Integer channelType) {
        this.channelType = channelType;
    }

    public String getSuccessUrl() {
        return successUrl;
    }

    public void setSuccessUrl(String successUrl) {
        this.successUrl = successUrl;
    }

    public Integer getSdkUpstream() {
        return sdkUpstream;
    }

    public void setSdkUpstream(Integer sdkUpstream) {
        this.sdkUpstream = sdkUpstream;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public Integer getUseHistory() {
        return useHistory;
    }

    public void setUseHistory(Integer useHistory) {
        this.useHistory = useHistory;
    }

    public String getSrcSchemes() {
        return srcSchemes;
    }

    public void setSrcSchemes(String srcSchemes) {
        this.srcSchemes = srcSchemes;
    }

    public String getDstSchemes() {
        return dstSchemes;
    }

    public void setDstSchemes(String dstSchemes) {
        this.dstSchemes = dstSchemes;
    }

    public Integer getHideWebView() {
        return hideWebView;
    }

    public void setHideWebView(Integer hideWebView) {
        this.hideWebView = hideWebView;
    }
}
