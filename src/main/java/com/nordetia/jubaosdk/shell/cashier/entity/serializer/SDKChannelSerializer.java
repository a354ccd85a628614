/*
 * Maps a payment channel description between JSON text and an SDKChannel, using the same eleven
 * keys in both directions so that serializeChannel output parses back into the same values.
 * Parsing fills every field from its key or a fallback, and writing copies every getter into a new
 * JSONObject. The Object-typed serialize and deserialize pair forwards to these methods, casting
 * on the way out.
 */
package com.nordetia.jubaosdk.shell.cashier.entity.serializer;

import com.nordetia.jubaosdk.common.entity.SDKChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKChannelSerializer {
    
    /**
     * Fallbacks depend on the field: numeric fields take -1, text fields take an empty string, and
     * time and count, though text, take "0". For example {"payType":2} yields payType 2,
     * channelType -1, time "0" and srcSchemes "". If the input is not valid JSON, the exception is
     * printed and the bean comes back with its constructor values.
     */
    public SDKChannel parseChannel(String json) {
        
        SDKChannel bean = new SDKChannel();
        
        try {
            JSONObject jsonObject = new JSONObject(json);
            bean.setPayType(jsonObject.optInt("payType", -1));
            bean.setPayChannel(jsonObject.optString("payChannel", ""));
            bean.setChannelType(jsonObject.optInt("channelType", -1));
            bean.setSuccessUrl(jsonObject.optString("successUrl", ""));
            bean.setSdkUpstream(jsonObject.optInt("sdkUpstream", -1));
            bean.setTime(jsonObject.optString("time", "0"));
            bean.setCount(jsonObject.optString("count", "0"));
            bean.setUseHistory(jsonObject.optInt("useHistory", -1));
            bean.setSrcSchemes(jsonObject.optString("srcSchemes", ""));
            bean.setDstSchemes(jsonObject.optString("dstSchemes", ""));
            bean.setHideWebView(jsonObject.optInt("hideWebView", -1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return bean;
    }
    
    public String serializeChannel(SDKChannel bean) {
        
        JSONObject jsonObject = new JSONObject();
        
        try {
            jsonObject.put("payType", bean.getPayType());
            jsonObject.put("channelType", bean.getChannelType());
            jsonObject.put("payChannel", bean.getPayChannel());
            jsonObject.put("time", bean.getTime());
            jsonObject.put("count", bean.getCount());
            jsonObject.put("successUrl", bean.getSuccessUrl());
            jsonObject.put("useHistory", bean.getUseHistory());
            jsonObject.put("sdkUpstream", bean.getSdkUpstream());
            jsonObject.put("srcSchemes", bean.getSrcSchemes());
            jsonObject.put("dstSchemes", bean.getDstSchemes());
            jsonObject.put("hideWebView", bean.getHideWebView());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return jsonObject.toString();
    }
    
    public String serialize(Object obj) {
        return serializeChannel((SDKChannel) obj);
    }
    
    public Object deserialize(String json) {
        return parseChannel(json);
    }
}
