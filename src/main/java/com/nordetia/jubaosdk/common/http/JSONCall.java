package com.nordetia.jubaosdk.common.http;

import com.google.gson.Gson;
import com.nordetia.jubaosdk.common.core.AbstractCall;
import com.nordetia.jubaosdk.common.core.Dispatcher;
import com.nordetia.jubaosdk.shell.internal.UrlConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs the body as JSON (Gson field names) and reads the answer with Gson into the callback's
 * {@link JSONCallback#responseClassType()}. A status other than 200 is a failure.
 */
public class JSONCall extends AbstractCall {

    static final Gson GSON = new Gson();

    /** Callback of a JSON call: names the class the answer is read into. */
    public abstract static class JSONCallback implements AbstractCall.Callback {
        public abstract Class<?> responseClassType();
    }

    protected final String url;
    protected final Object body;
    private Class<?> responseType;

    JSONCall(Dispatcher dispatcher, String url, Object body) {
        super(dispatcher);
        this.url = url;
        this.body = body;
    }

    public void enqueue(JSONCallback callback) {
        responseType = callback.responseClassType();
        super.enqueue(callback);
    }

    @Override
    protected Object execute() throws Exception {
        return post(url, body, responseType);
    }

    static Object post(String url, Object body, Class<?> type) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(UrlConfig.connectTimeoutMs);
            conn.setReadTimeout(UrlConfig.readTimeoutMs);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] out = GSON.toJson(body).getBytes("UTF-8");
            conn.setFixedLengthStreamingMode(out.length);
            OutputStream os = conn.getOutputStream();
            os.write(out);
            os.close();
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            String text = readAll(conn.getInputStream());
            return type == null ? text : GSON.fromJson(text, type);
        } finally {
            conn.disconnect();
        }
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}
