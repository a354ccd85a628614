package com.brirovio.sina.libcommon.crs.req;

import com.brirovio.sina.libcommon.crs.CRSBase;

/**
 * 发红包请求, sent as Gson json under {@link #CRS_MSG} (field names are the json keys). The
 * server answers the room with 5682 (CrsRedPacketRS). redPacketSumMoney >= 60000,
 * redPacketNum 10..1000, isJdy 1 when the jdy box is ticked.
 */
public class CRSRedPacketRQ extends CRSBase {
    public static final int CRS_MSG = 5681;

    private long uid;
    private long redPacketSumMoney;
    private int redPacketNum;
    private int isJdy;
    private int redPacketType;

    public CRSRedPacketRQ(long uid, long redPacketSumMoney, int redPacketNum, int isJdy, int redPacketType) {
        this.uid = uid;
        this.redPacketSumMoney = redPacketSumMoney;
        this.redPacketNum = redPacketNum;
        this.isJdy = isJdy;
        this.redPacketType = redPacketType;
    }

    @Override
    public int getMsg() {
        return CRS_MSG;
    }
}
