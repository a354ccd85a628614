package com.brirovio.sina.libcommon.crs;


import com.brirovio.sina.libcommon.info.IdentityInfo;
import java.util.List;

/**
 * 5589 大礼物/头条礼物广播: a big gift (gift_property 2) or No1 gift (50) was sent somewhere.
 * f* is the sender, t* the receiver; pnum is the photo number, pl1 the consume base level.
 */
public class CrsBigGiftAndNo1 extends CRSBase {
    public static final int CRS_MSG = 5589;

    private int gid;
    private long fid;
    private String fname = "";
    private int fpnum;
    private int fpl1;
    private List<IdentityInfo> fidentity;
    private long tid;
    private String tname = "";
    private int tpnum;
    private List<IdentityInfo> tidentity;
    private String gname = "";
    private int gcount;

    @Override
    public int getMsg() {
        return CRS_MSG;
    }

    public int getGid() {
        return gid;
    }

    public long getFid() {
        return fid;
    }

    public String getFname() {
        return fname;
    }

    public int getFpnum() {
        return fpnum;
    }

    public int getFpl1() {
        return fpl1;
    }

    public List<IdentityInfo> getFidentity() {
        return fidentity;
    }

    public long getTid() {
        return tid;
    }

    public String getTname() {
        return tname;
    }

    public int getTpnum() {
        return tpnum;
    }

    public List<IdentityInfo> getTidentity() {
        return tidentity;
    }

    public String getGname() {
        return gname;
    }

    public int getGcount() {
        return gcount;
    }

}
