/*
 * Worker task that starts mic speaking at its index through the adapter's media controller and
 * stores the outcome as success.
 */
package com.brirovio.sina.libcommon.logic;

class StartMicSpeakRun extends JNIAdapter.CurRun {
    int index;
    JNIAdapter adapter;

    public void run() {
        success = adapter.mediaCenter.startMicSpeak(index);
    }

    protected StartMicSpeakRun(JNIAdapter adapter, int index) {
        adapter.super();
        this.adapter = adapter;
        this.index = index;
    }
}
