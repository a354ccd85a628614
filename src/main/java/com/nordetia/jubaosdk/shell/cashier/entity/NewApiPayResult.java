package com.nordetia.jubaosdk.shell.cashier.entity;

import com.nordetia.jubaosdk.common.entity.SDKChannel;

/**
 * Answer of startPayByApi.do: the result and the channel the gateway picked.
 */
public class NewApiPayResult {
    private Result result;
    private SDKChannel channel;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public SDKChannel getChannel() {
        return channel;
    }

    public void setChannel(SDKChannel channel) {
        this.channel = channel;
    }
}
