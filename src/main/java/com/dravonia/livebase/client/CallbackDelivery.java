/*
 * A lazily created singleton that runs posted Runnables on the main thread. It enqueues each one
 * on a Handler bound to the main Looper.
 */
package com.dravonia.livebase.client;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class CallbackDelivery {
    private static CallbackDelivery instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Executor executor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            mainHandler.post(runnable);
        }
    };

    private CallbackDelivery() {
    }

    public static CallbackDelivery getInstance() {
        if (instance == null) {
            instance = new CallbackDelivery();
        }
        return instance;
    }

    /**
     * Handler.post only enqueues, so r runs later on the main thread even when called from it.
     */
    public void post(Runnable r) {
        executor.execute(r);
    }
}
