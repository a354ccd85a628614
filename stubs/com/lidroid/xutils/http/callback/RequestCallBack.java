/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) http.callback.RequestCallBack, which no package registry serves.
 * Written from the callers in this tree; only what they use.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Result of an asynchronous request. Every method runs on the Android main thread: onStart when the
 * request begins, then exactly one of onSuccess, onFailure or (after HttpHandler.cancel) onCancelled.
 */
public abstract class RequestCallBack<T> {
    private String requestUrl;

    public RequestCallBack() {
    }

    /** The URL requested (query string included); set before onStart. */
    public final String getRequestUrl() {
        return requestUrl;
    }

    /** Set by HttpHandler when the request is created. */
    public final void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void onStart() {
    }

    public void onCancelled() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** msg is the error's message (the HTTP reason phrase or the I/O error text). */
    public abstract void onFailure(HttpException error, String msg);
}
