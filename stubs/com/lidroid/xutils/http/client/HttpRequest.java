/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) http.client.HttpRequest, which no package registry serves.
 * Written from the callers in this tree; only what they use (the HttpMethod constants).
 */
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    private HttpRequest() {
    }

    /** The HTTP methods the callers send. */
    public enum HttpMethod {
        GET("GET"), POST("POST");

        private final String value;

        HttpMethod(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
