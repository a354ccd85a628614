package com.brirovio.sina.libcommon.crs;

/**
 * 5644 直播结束数据, sent to the anchor who leaves and to viewers when the anchor leaves.
 * The figures are kept as text, as ZhiboOverActivity/ZhiboQuitActivity show them; activetime is in seconds.
 */
public class CrsAnchorLiveData extends CRSBase {
    public static final int CRS_MSG = 5644;

    /** 观众数 */
    private String audience = "";
    /** 本场收入 */
    private String m = "";
    /** 新增粉丝 */
    private String newfans = "";
    /** 直播时长(秒) */
    private int activetime;
    /** 直播次数 */
    private String showtimes = "";
    /** 点赞数 */
    private String liketimes = "";

    @Override
    public int getMsg() {
        return CRS_MSG;
    }

    public String getAudience() {
        return audience;
    }

    public String getM() {
        return m;
    }

    public String getNewfans() {
        return newfans;
    }

    public int getActivetime() {
        return activetime;
    }

    public String getShowtimes() {
        return showtimes;
    }

    public String getLiketimes() {
        return liketimes;
    }

}
