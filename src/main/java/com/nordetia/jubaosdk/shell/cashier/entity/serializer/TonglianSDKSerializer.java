/*
 * Converts the pay-data part of a Tonglian SDK payment result between JSON text and a PayDataBean,
 * covering fourteen string keys such as the order number, amount, merchant id and signature. Every
 * key is read and written as a string, so numeric-looking values like the amount keep their text
 * form. Unlike the other serializers here, parsing yields null on bad input, so callers of
 * parseBean or deserialize have to check for it.
 */
package com.nordetia.jubaosdk.shell.cashier.entity.serializer;

import com.nordetia.jubaosdk.shell.cashier.entity.TonglianSDKPayResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TonglianSDKSerializer {

    public TonglianSDKPayResult.PayDataBean parseBean(String json) {

        // The bean stays null until the JSON parses, so a JSONException leaves null as the result
        // instead of a half-filled bean. Once parsing succeeds, any key missing from the input
        // becomes an empty string.
        TonglianSDKPayResult.PayDataBean bean = null;

        try {
            JSONObject jsonObject = new JSONObject(json);
            bean = new TonglianSDKPayResult.PayDataBean();
            bean.setCardNo(jsonObject.optString("cardNo", ""));
            bean.setExt1(jsonObject.optString("ext1", ""));
            bean.setInputCharset(jsonObject.optString("inputCharset", ""));
            bean.setMerchantId(jsonObject.optString("merchantId", ""));
            bean.setOrderAmount(jsonObject.optString("orderAmount", ""));
            bean.setOrderCurrency(jsonObject.optString("orderCurrency", ""));
            bean.setOrderDatetime(jsonObject.optString("orderDatetime", ""));
            bean.setOrderNo(jsonObject.optString("orderNo", ""));
            bean.setPayType(jsonObject.optString("payType", ""));
            bean.setProductName(jsonObject.optString("productName", ""));
            bean.setReceiveUrl(jsonObject.optString("receiveUrl", ""));
            bean.setSignMsg(jsonObject.optString("signMsg", ""));
            bean.setSignType(jsonObject.optString("signType", ""));
            bean.setVersion(jsonObject.optString("version", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bean;
    }

    public String serializeBean(TonglianSDKPayResult.PayDataBean bean) {

        // Building the JSONObject from a map needs no JSONException handling here. The bean must
        // be non-null because its getters are called directly.
        Map<String, String> mapping = new HashMap<>();
        mapping.put("cardNo", bean.getCardNo());
        mapping.put("ext1", bean.getExt1());
        mapping.put("inputCharset", bean.getInputCharset());
        mapping.put("merchantId", bean.getMerchantId());
        mapping.put("orderAmount", bean.getOrderAmount());
        mapping.put("orderCurrency", bean.getOrderCurrency());
        mapping.put("orderDatetime", bean.getOrderDatetime());
        mapping.put("orderNo", bean.getOrderNo());
        mapping.put("payType", bean.getPayType());
        mapping.put("productName", bean.getProductName());
        mapping.put("receiveUrl", bean.getReceiveUrl());
        mapping.put("signMsg", bean.getSignMsg());
        mapping.put("signType", bean.getSignType());
        mapping.put("version", bean.getVersion());

        return new JSONObject(mapping).toString();
    }

    public String serialize(Object obj) {
        return serializeBean((TonglianSDKPayResult.PayDataBean) obj);
    }

    public Object deserialize(String json) {
        return parseBean(json);
    }
}
