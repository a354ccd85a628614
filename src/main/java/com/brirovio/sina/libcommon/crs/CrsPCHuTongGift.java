package com.brirovio.sina.libcommon.crs;

/**
 * 5671 互通礼物: a gift sent from the PC client, shown like a local gift notify (source 1 only).
 * name and destname arrive URL-encoded; secret 1 is a secret gift; dest_exp is the receiver's new
 * running income as a number in text.
 */
public class CrsPCHuTongGift extends CRSBase {
    public static final int CRS_MSG = 5671;

    private int source;
    private long uid;
    private long destuid;
    private int propid;
    private String propname = "";
    private int ucount;
    private int rcount;
    private int packmark;
    private int packBeginNum;
    private int packUseNum;
    private int secret;
    private String name = "";
    private String destname = "";
    private String dest_exp = "";

    @Override
    public int getMsg() {
        return CRS_MSG;
    }

    public int getSource() {
        return source;
    }

    public long getUid() {
        return uid;
    }

    public long getDestuid() {
        return destuid;
    }

    public int getPropid() {
        return propid;
    }

    public String getPropname() {
        return propname;
    }

    public int getUcount() {
        return ucount;
    }

    public int getRcount() {
        return rcount;
    }

    public int getPackmark() {
        return packmark;
    }

    public int getPackBeginNum() {
        return packBeginNum;
    }

    public int getPackUseNum() {
        return packUseNum;
    }

    public int getSecret() {
        return secret;
    }

    public String getName() {
        return name;
    }

    public String getDestname() {
        return destname;
    }

    public String getDest_exp() {
        return dest_exp;
    }

}
