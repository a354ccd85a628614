package com.brirovio.sina.libcommon.crs;

/**
 * 5691 背包礼物结果: what is left in the backpack of gift propid after a backpack gift
 * (CrsGiftBeibaoNewRQ with usePacket 1) was sent.
 */
public class CrsGiftBeibaoNewResult extends CRSBase {
    public static final int CRS_MSG = 5691;

    private int propid;
    private long bagremain;

    @Override
    public int getMsg() {
        return CRS_MSG;
    }

    public int getPropid() {
        return propid;
    }

    public long getBagremain() {
        return bagremain;
    }

    @Override
    public String toString() {
        return "CrsGiftBeibaoNewResult{" +
                "propid=" + propid +
                ", bagremain=" + bagremain +
                '}';
    }

}
