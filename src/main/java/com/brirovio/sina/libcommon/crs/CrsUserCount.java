package com.brirovio.sina.libcommon.crs;

/**
 * 5668 房间人数: audience count of the room of anchorid.
 */
public class CrsUserCount extends CRSBase {
    public static final int CRS_MSG = 5668;

    private long anchorid;
    private int count;

    @Override
    public int getMsg() {
        return CRS_MSG;
    }

    public long getAnchorid() {
        return anchorid;
    }

    public int getCount() {
        return count;
    }

}
