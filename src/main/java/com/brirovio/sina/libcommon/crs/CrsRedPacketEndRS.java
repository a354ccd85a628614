package com.brirovio.sina.libcommon.crs;

/**
 * 5686 红包结束汇总 (shown to the sender only).
 */
public class CrsRedPacketEndRS extends CRSBase {
    public static final int CRS_MSG = 5686;

    public long redPacketSenderId;
    public long redPacketSumMoney;
    public int alreadyRobNum;
    public long alreadyRobMoney;
    public long redPacketResidueSumMoney;

    @Override
    public int getMsg() {
        return CRS_MSG;
    }

}
