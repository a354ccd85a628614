package com.brirovio.sina.libcommon.zhiboentity;

/**
 * The client's network as the isp query reports it (Gson): isp number (3, 4, 5, ... as text) and
 * location.
 */
public class ZhiboIPData {
    public String isp_nu;
    public String country;
    public String province;
    public String city;
}
