/*
 * Stand-in for the Zhima (Sesame) real-name certification SDK (com.zmxy.ZMCertification).
 * Certification is a third-party service that is not rebuilt here, so nobody is ever certified:
 * startCertification() ends, on the main thread, with onFinish(isCanceled=false, isPassed=false,
 * ERROR_UNAVAILABLE) to the listener that is set at that moment (none if it was cleared).
 */
package com.zmxy;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class ZMCertification {

    /** Error code of this stand-in: the certification service is not available. */
    public static final int ERROR_UNAVAILABLE = -1;

    private static final ZMCertification INSTANCE = new ZMCertification();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile ZMCertificationListener listener;

    private ZMCertification() {
    }

    public static ZMCertification getInstance() {
        return INSTANCE;
    }

    public void setZMCertificationListener(ZMCertificationListener listener) {
        this.listener = listener;
    }

    public void startCertification(Activity activity, String bizNo, String merchantId, Map<String, String> extParams) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ZMCertificationListener current = listener;
                if (current != null) {
                    current.onFinish(false, false, ERROR_UNAVAILABLE);
                }
            }
        });
    }
}
