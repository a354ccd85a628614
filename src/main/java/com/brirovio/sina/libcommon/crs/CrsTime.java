package com.brirovio.sina.libcommon.crs;

/**
 * 5692 服务器时间: sent after login; timestamp is in seconds (Unix time).
 */
public class CrsTime extends CRSBase {
    public static final int CRS_MSG = 5692;

    private long anchorid;
    private long timestamp;

    @Override
    public int getMsg() {
        return CRS_MSG;
    }

    public long getAnchorid() {
        return anchorid;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
