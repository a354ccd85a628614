/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) http.ResponseInfo, which no package registry serves.
 * Written from the callers in this tree; only what they use.
 */
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.util.List;
import java.util.Map;

/**
 * A successful response: the result (the body text, or the downloaded File), its status code and
 * its headers.
 */
public final class ResponseInfo<T> {
    public final T result;
    public final int statusCode;
    public final boolean resultFormCache;
    private final Map<String, List<String>> headers;

    ResponseInfo(T result, int statusCode, boolean resultFormCache, Map<String, List<String>> headers) {
        this.result = result;
        this.statusCode = statusCode;
        this.resultFormCache = resultFormCache;
        this.headers = headers;
    }

    /** The first response header of that name (any case), or null; null too for a cached result. */
    public Header getFirstHeader(String name) {
        if (headers == null || name == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)
                    && entry.getValue() != null && !entry.getValue().isEmpty()) {
                return new BasicHeader(entry.getKey(), entry.getValue().get(0));
            }
        }
        return null;
    }
}
