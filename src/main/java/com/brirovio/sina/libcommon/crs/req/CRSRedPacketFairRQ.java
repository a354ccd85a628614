package com.brirovio.sina.libcommon.crs.req;

import com.brirovio.sina.libcommon.crs.CRSBase;

/**
 * 抢红包请求, sent as Gson json under {@link #CRS_MSG} (field names are the json keys) for the red
 * packet announced by CrsRedPacketRS. The grabber gets 5684 (CrsRedPacketResultRS).
 */
public class CRSRedPacketFairRQ extends CRSBase {
    public static final int CRS_MSG = 5683;

    private long uid;
    private long redPacketSenderId;
    private long bigRedPacketId;

    public CRSRedPacketFairRQ(long uid, long redPacketSenderId, long bigRedPacketId) {
        this.uid = uid;
        this.redPacketSenderId = redPacketSenderId;
        this.bigRedPacketId = bigRedPacketId;
    }

    @Override
    public int getMsg() {
        return CRS_MSG;
    }
}
