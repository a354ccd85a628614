/*
 * Request 5690 naming a sender uid, a receiver uid, a prop by id and name, a use count and a
 * usePacket flag whose named values are NOT_USE_BEIBAO (0) and USE_BEIBAO (1). Its fields are set
 * by the full constructor or the setters, and toString lists them all.
 */
package com.brirovio.sina.libcommon.crs.req;

import com.brirovio.sina.libcommon.crs.CRSBase;

public class CrsGiftBeibaoNewRQ extends CRSBase {
    public static final int CRS_MSG = 5690;
    public static final int NOT_USE_BEIBAO = 0;
    public static final int USE_BEIBAO = 1;
    private long uid;
    private long destUid;
    private int propid;
    private String propName;
    private int useCount;
    private int usePacket;

    /**
     * Has no explicit super(), but Java inserts the call to CRSBase's no-argument constructor, so
     * both constructors start the base the same way.
     */
    public CrsGiftBeibaoNewRQ(long uid, long destUid, int propid, String propName, int useCount, int usePacket) {
        this.uid = uid;
        this.destUid = destUid;
        this.propid = propid;
        this.propName = propName;
        this.useCount = useCount;
        this.usePacket = usePacket;
    }

    /**
     * Leaves usePacket at 0, which equals NOT_USE_BEIBAO, and propName null.
     */
    public CrsGiftBeibaoNewRQ() {
        super();
    }

    public long getDestUid() {
        return destUid;
    }

    @Override
    public int getMsg() {
        return CRS_MSG;
    }

    public String getPropName() {
        return propName;
    }

    public int getPropid() {
        return propid;
    }

    public long getUid() {
        return uid;
    }

    public int getUseCount() {
        return useCount;
    }

    public int getUsePacket() {
        return usePacket;
    }

    public void setDestUid(long destUid) {
        this.destUid = destUid;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public void setPropid(int propid) {
        this.propid = propid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public void setUsePacket(int usePacket) {
        this.usePacket = usePacket;
    }

    @Override
    public String toString() {
        return "CrsGiftBeibaoNew{" +
                "uid=" + uid +
                ", destUid=" + destUid +
                ", propid=" + propid +
                ", propName='" + propName + '\'' +
                ", useCount=" + useCount +
                ", usePacket=" + usePacket +
                '}';
    }
}
