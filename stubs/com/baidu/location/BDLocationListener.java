/*
 * Stand-in for the Baidu location SDK's listener (com.baidu.location.BDLocationListener).
 * Plain stand-in: only the member the app implements.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
