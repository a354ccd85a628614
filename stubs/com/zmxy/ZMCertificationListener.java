/*
 * Stand-in for the Zhima (Sesame) certification SDK's callback (com.zmxy.ZMCertificationListener).
 */
package com.zmxy;

public interface ZMCertificationListener {

    void onFinish(boolean isCanceled, boolean isPassed, int errorCode);
}
