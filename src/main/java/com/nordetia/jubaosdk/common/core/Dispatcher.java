package com.nordetia.jubaosdk.common.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs calls off the main thread. All dispatchers share one worker pool; results that a call wants
 * on the UI thread are posted to the main looper.
 */
public class Dispatcher {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void execute(Runnable task) {
        WORKERS.execute(task);
    }

    public void post(Runnable task, boolean onUi) {
        if (onUi) {
            MAIN.post(task);
        } else {
            task.run();
        }
    }
}
