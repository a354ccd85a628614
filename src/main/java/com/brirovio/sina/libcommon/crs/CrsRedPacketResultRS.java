package com.brirovio.sina.libcommon.crs;

/**
 * 5684 抢红包结果 (to the grabber). err_code 0 got robpoint, -311 and -315 are refusals shown as toasts,
 * anything else means nothing was left. senderHeaderImage is the sender's photo number as text.
 */
public class CrsRedPacketResultRS extends CRSBase {
    public static final int CRS_MSG = 5684;

    public int err_code;
    public long robpoint;
    public long redPacketSenderId;
    public String redPacketSenderName = "";
    public String senderHeaderImage = "";

    @Override
    public int getMsg() {
        return CRS_MSG;
    }

}
