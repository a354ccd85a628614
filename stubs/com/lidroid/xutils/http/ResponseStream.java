/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) http.ResponseStream, which no package registry serves.
 * Written from the callers in this tree; only what they use.
 */
package com.lidroid.xutils.http;

import java.io.IOException;

/**
 * The response of HttpUtils.sendSync. The body has been read completely when sendSync returns.
 */
public final class ResponseStream {
    private final String text;
    private final int statusCode;

    ResponseStream(String text, int statusCode) {
        this.text = text;
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** The body decoded with the response's charset (UTF-8 when it names none). */
    public String readString() throws IOException {
        return text;
    }
}
