package com.nordetia.jubaosdk.common.core;

/**
 * One asynchronous job: {@link #execute()} runs on a worker of the dispatcher; its value or
 * failure goes to the callback, on the UI thread when {@link #setCallbackOnUi(boolean)} asked so.
 */
public abstract class AbstractCall {

    public interface Callback {
        void onSuccess(Object value);

        void onFailed(Throwable e);
    }

    protected final Dispatcher dispatcher;
    private boolean callbackOnUi;

    protected AbstractCall(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void setCallbackOnUi(boolean callbackOnUi) {
        this.callbackOnUi = callbackOnUi;
    }

    /** The work itself; runs on a worker thread. */
    protected abstract Object execute() throws Exception;

    public void enqueue(final Callback callback) {
        dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                Object value;
                try {
                    value = execute();
                } catch (Throwable e) {
                    deliver(callback, null, e);
                    return;
                }
                deliver(callback, value, null);
            }
        });
    }

    protected void deliver(final Callback callback, final Object value, final Throwable error) {
        if (callback == null) {
            return;
        }
        dispatcher.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onFailed(error);
                } else {
                    callback.onSuccess(value);
                }
            }
        }, callbackOnUi);
    }
}
