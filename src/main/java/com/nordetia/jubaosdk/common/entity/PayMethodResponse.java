package com.nordetia.jubaosdk.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of getAvailableChannels.do: code 0 on success and the channels the order may be paid with.
 */
public class PayMethodResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer code;
    private String message;
    private List<SDKChannel> channels;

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

    public List<SDKChannel> getChannels() {
        return channels;
    }

    public void setChannels(List<SDKChannel> channels) {
        this.channels = channels;
    }
}
