/*
 * Converts a payment result between JSON text and a Result object, using the keys code, message,
 * payurl, prepay_id and prepay_url in both directions. The Object-typed serialize and deserialize
 * methods cast or forward to the typed pair, so a round trip keeps each field.
 */
package com.nordetia.jubaosdk.shell.cashier.entity.serializer;

import com.nordetia.jubaosdk.shell.cashier.entity.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultSerializer {
    
    /**
     * Malformed JSON is printed and swallowed, and a fresh Result is still returned rather than
     * null. A missing code becomes -1 and any missing text field becomes an empty string.
     */
    public Result parseResult(String json) {
        
        Result res = new Result();
        try {
            JSONObject jsonObject = new JSONObject(json);
            res.setCode(jsonObject.optInt("code", -1));
            res.setMessage(jsonObject.optString("message", ""));
            res.setPayUrl(jsonObject.optString("payurl", ""));
            res.setPrepayId(jsonObject.optString("prepay_id", ""));
            res.setPrepayUrl(jsonObject.optString("prepay_url", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return res;
    }
    
    public String serializeResult(Result res) {
        
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", res.getCode());
            jsonObject.put("message", res.getMessage());
            jsonObject.put("payurl", res.getPayUrl());
            jsonObject.put("prepay_id", res.getPrepayId());
            jsonObject.put("prepay_url", res.getPrepayUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return jsonObject.toString();
    }
    
    public String serialize(Object obj) {
        return serializeResult((Result) obj);
    }
    
    public Object deserialize(String json) {
        return parseResult(json);
    }
}
