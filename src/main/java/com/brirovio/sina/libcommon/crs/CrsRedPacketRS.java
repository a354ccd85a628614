package com.brirovio.sina.libcommon.crs;

/**
 * 5682 红包已发出 (to the whole room). err_code 0: a red packet of redPacketSenderId can be grabbed
 * with CRSRedPacketFairRQ(uid, redPacketSenderId, bigRedPacketId).
 */
public class CrsRedPacketRS extends CRSBase {
    public static final int CRS_MSG = 5682;

    public int err_code;
    public long redPacketSenderId;
    public long bigRedPacketId;

    @Override
    public int getMsg() {
        return CRS_MSG;
    }

}
