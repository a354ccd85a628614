package com.nordetia.jubaosdk.shell;

import com.nordetia.jubaosdk.common.core.Dispatcher;
import com.nordetia.jubaosdk.common.http.JSONApi;
import com.nordetia.jubaosdk.common.http.JSONRetryCall;
import com.nordetia.jubaosdk.shell.cashier.config.UrlConfig;
import com.nordetia.jubaosdk.shell.cashier.entity.QueryOrderParam;
import com.nordetia.jubaosdk.shell.cashier.entity.QueryOrderResult;

/**
 * Asks the gateway whether an order was paid after the user left the pay page: up to count more
 * times, time seconds apart (the channel's values; the internal defaults when they are missing
 * or 0). "paid" → success; "failed" → failure; still "unpaid" at the end (or no answer) →
 * cancelled. The outcome goes to ResultNotifier on the UI thread.
 */
public class PayQueryClient {
    static final String QUERY_PATH = "sdk.paygate.example/api/queryOrder.do";
    public static final String STATE_PAID = "paid";
    public static final String STATE_FAILED = "failed";

    private static PayQueryClient instance;
    private final Dispatcher dispatcher = new Dispatcher();

    public static synchronized PayQueryClient getInstance() {
        if (instance == null) {
            instance = new PayQueryClient();
        }
        return instance;
    }

    public void queryOrder(final QueryOrderParam param, String count, String time) {
        final int tries = parse(count, com.nordetia.jubaosdk.shell.internal.UrlConfig.maxRetries);
        final long waitMs = parse(time, 0) > 0 ? parse(time, 0) * 1000L
                : com.nordetia.jubaosdk.shell.internal.UrlConfig.pollIntervalMs;
        JSONRetryCall call = JSONApi.retryPostHttpCall(dispatcher, UrlConfig.buildUrl(QUERY_PATH), param);
        call.setCallbackOnUi(true);
        call.enqueue(new JSONRetryCall.JSONRetryCallback() {
            @Override
            public Class<QueryOrderResult> responseClassType() {
                return QueryOrderResult.class;
            }

            @Override
            protected boolean retryCallWhen(Object response) {
                QueryOrderResult result = (QueryOrderResult) response;
                return result == null || !(STATE_PAID.equals(result.getState()) || STATE_FAILED.equals(result.getState()));
            }

            @Override
            protected int retryCount() {
                return tries;
            }

            @Override
            protected int retryWaitMS() {
                return (int) waitMs;
            }

            @Override
            public void onSuccess(Object value) {
                QueryOrderResult result = (QueryOrderResult) value;
                if (STATE_PAID.equals(result.getState())) {
                    ResultNotifier.getInstance().notifyResult(param.getPayId(), ResultNotifier.PAID, result.getMessage());
                } else {
                    ResultNotifier.getInstance().notifyResult(param.getPayId(), ResultNotifier.FAILED, result.getMessage());
                }
            }

            @Override
            public void onFailed(Throwable e) {
                ResultNotifier.getInstance().notifyResult(param.getPayId(), ResultNotifier.CANCELLED, "unpaid");
            }
        });
    }

    private static int parse(String text, int def) {
        try {
            int v = Integer.parseInt(text == null ? "" : text.trim());
            return v > 0 ? v : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
