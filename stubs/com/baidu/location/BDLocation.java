/*
 * Stand-in for the Baidu location SDK's result object (com.baidu.location.BDLocation).
 * Location is a device/service no registry serves; this plain stand-in only describes a result
 * with its type code and city. The stand-in client always delivers a "no location" result.
 */
package com.baidu.location;

public class BDLocation {

    /** Fix obtained from GPS. */
    public static final int TypeGpsLocation = 61;
    /** Fix obtained from the network. */
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final String city;

    BDLocation(int locType, String city) {
        this.locType = locType;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    /** City of the fix; null when there is no fix. */
    public String getCity() {
        return city;
    }
}
