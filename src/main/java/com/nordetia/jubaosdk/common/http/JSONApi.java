package com.nordetia.jubaosdk.common.http;

import com.nordetia.jubaosdk.common.core.Dispatcher;

/** Factory of the JSON POST calls to the payment gateway. */
public class JSONApi {

    public static JSONCall newPostHttpCall(Dispatcher dispatcher, String url, Object body) {
        return new JSONCall(dispatcher, url, body);
    }

    public static JSONRetryCall retryPostHttpCall(Dispatcher dispatcher, String url, Object body) {
        return new JSONRetryCall(dispatcher, url, body);
    }
}
