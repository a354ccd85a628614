package com.brirovio.sina.libcommon.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A small OkHttp wrapper: one GET (parameters in the query) or form POST per {@link #execute}, with
 * the result handed to the listener on the main thread. A status outside 2xx counts as a failure.
 */
public class WebClient {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface URLListner {
        void onRequestFailed(Call call, IOException e);

        void onRequestSucceeded(Call call, String body);
    }

    /** Request parameters, sent in the order added. */
    public static class Params {
        private final List<String[]> pairs = new ArrayList<String[]>();

        public void add(String name, String value) {
            pairs.add(new String[]{name, value == null ? "" : value});
        }
    }

    public void execute(String url, Params params, boolean isPost, final URLListner listener) {
        Request request;
        try {
            request = buildRequest(url, params, isPost);
        } catch (IllegalArgumentException e) {
            final IOException error = new IOException("bad url: " + url, e);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRequestFailed(null, error);
                    }
                }
            });
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRequestFailed(call, e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                final String body;
                final IOException error;
                ResponseBody responseBody = response.body();
                try {
                    if (!response.isSuccessful()) {
                        body = null;
                        error = new IOException("HTTP " + response.code());
                    } else {
                        body = responseBody == null ? "" : responseBody.string();
                        error = null;
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (error != null) {
                            listener.onRequestFailed(call, error);
                        } else {
                            listener.onRequestSucceeded(call, body);
                        }
                    }
                });
            }
        });
    }

    private static Request buildRequest(String url, Params params, boolean isPost) {
        Request.Builder builder = new Request.Builder();
        boolean hasParams = params != null && !params.pairs.isEmpty();
        if (isPost) {
            FormBody.Builder form = new FormBody.Builder();
            if (hasParams) {
                for (String[] pair : params.pairs) {
                    form.add(pair[0], pair[1]);
                }
            }
            return builder.url(url).post(form.build()).build();
        }
        if (!hasParams) {
            return builder.url(url).build();
        }
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("unexpected url: " + url);
        }
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        for (String[] pair : params.pairs) {
            urlBuilder.addQueryParameter(pair[0], pair[1]);
        }
        return builder.url(urlBuilder.build()).build();
    }
}
