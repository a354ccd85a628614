/*
 * OkHttp-backed implementation of IHttpClient. execute builds either a POST with a form body or a
 * GET with the parameters appended as a query string, and enqueues it on one OkHttpClient shared
 * by all instances. SelfCallBack runs on OkHttp's callback thread, turns a non-2xx status into a
 * failure, and reads the body there. It then posts the listener call to the client's handler, or
 * to the main looper when none is set.
 */
package cn.valratia.main.homepage.tabcontent.data;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkClient extends IHttpClient {

    /**
     * Static and created on first use, so every request shares one connection pool and dispatcher.
     */
    private static OkHttpClient client;
    /**
     * Holds only the most recently enqueued call.
     */
    private Call call;

    private OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public RequestBody buildFormBody(Params params) {
        FormBody.Builder builder = new FormBody.Builder();

        if (params != null) {
            for (Param param : params.items
                    ) {
                builder.add(param.getName(), param.getValue());
            }
        }
        return builder.build();
    }


    @Override
    public void execute(String url, Params params, boolean post, URLListner listener) {
        Request request;

        if (post) {
            request = new Request.Builder().url(url).post(buildFormBody(params)).build();
        } else {
            if (params != null) {
                // The resulting URL ends with the trailing '&' produced by toQueryString.
                url = url + "?" + params.toQueryString();
            }
            request = new Request.Builder().url(url).build();
        }

        SelfCallBack selfCallback = new SelfCallBack(this, listener);
        call = getClient().newCall(request);
        call.enqueue(selfCallback);
    }

    private static class SelfCallBack implements Callback {

        Handler handler;
        URLListner listener;

        public SelfCallBack(IHttpClient client,  URLListner listener) {
            this.listener = listener;

            this.handler = client.getHandler();
            if (handler == null) {
                this.handler = new Handler(Looper.getMainLooper());
            }

        }

        @Override
        public void onFailure(final Call call, final IOException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onFailure(new OkRequest(call), e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onResponse(final Call call, Response response) throws IOException {
            // A non-2xx response is closed and routed to onFailure with its status code, so the
            // listener sees it as a failure.
            if (!response.isSuccessful()) {
                response.close();
                onFailure(call, new IOException("Unexpected code " + response.code()));
                return;
            }
            // The body is read here, off the main thread, because string() performs I/O; it also
            // closes the response.
            final String body = response.body().string();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Listener exceptions are caught and printed, so a failing callback does
                        // not propagate into the handler's thread.
                        listener.onSuccess(new OkRequest(call), body);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static class OkRequest extends IHttpRequest {
        private Call call;
        public OkRequest(Call call) {
            this.call = call;
        }
    };

}
