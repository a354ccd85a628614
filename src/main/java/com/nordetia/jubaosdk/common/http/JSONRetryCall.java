package com.nordetia.jubaosdk.common.http;

import com.nordetia.jubaosdk.common.core.Dispatcher;

import java.io.IOException;

/**
 * A JSON call that is repeated while it fails or while {@link JSONRetryCallback#retryCallWhen}
 * holds for the answer, at most {@link JSONRetryCallback#retryCount()} extra times with
 * {@link JSONRetryCallback#retryWaitMS()} between tries. An answer that still asks for a retry at
 * the end is reported as a failure.
 */
public class JSONRetryCall extends JSONCall {

    public abstract static class JSONRetryCallback extends JSONCall.JSONCallback {
        protected abstract boolean retryCallWhen(Object response);

        protected abstract int retryCount();

        protected abstract int retryWaitMS();
    }

    JSONRetryCall(Dispatcher dispatcher, String url, Object body) {
        super(dispatcher, url, body);
    }

    public void enqueue(final JSONRetryCallback callback) {
        final Class<?> type = callback.responseClassType();
        dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                Throwable error = null;
                for (int attempt = 0; attempt <= callback.retryCount(); attempt++) {
                    if (attempt > 0) {
                        try {
                            Thread.sleep(callback.retryWaitMS());
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    Object answer;
                    try {
                        answer = post(url, body, type);
                        if (callback.retryCallWhen(answer)) {
                            error = new IOException("empty answer from " + url);
                            continue;
                        }
                    } catch (Throwable e) {
                        error = e;
                        continue;
                    }
                    deliver(callback, answer, null);
                    return;
                }
                deliver(callback, null, error);
            }
        });
    }
}
