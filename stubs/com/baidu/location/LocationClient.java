/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient).
 * Location is a device/service: this plain stand-in has no position source, so every start()
 * and requestLocation() delivers a "no location" result (type 62, neither GPS 61 nor network
 * 161, and no city) to the registered listeners on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    /** Result type of a request that produced no fix. */
    private static final int TYPE_NO_FIX = 62;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        deliverNoFix();
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Asks for one more fix while started; the answer is again "no location". */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        deliverNoFix();
        return 0;
    }

    private void deliverNoFix() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                List<BDLocationListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<>(listeners);
                }
                BDLocation result = new BDLocation(TYPE_NO_FIX, null);
                for (BDLocationListener l : copy) {
                    l.onReceiveLocation(result);
                }
            }
        });
    }
}
