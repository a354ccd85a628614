package com.brirovio.sina.libcommon.crs;

/**
 * 5662 幸运礼物中奖通知 (gift_property 3). times is the prize multiple; 500 and above plays the
 * full-screen animation. totalBalance is the sender's balance after the prize. The blood/hit fields
 * drive the fishing animation of nativePlay500Times.
 */
public class CrsAwardPropNotify extends CRSBase {
    public static final int CRS_MSG = 5662;

    private int propid;
    private long srcuid;
    private String nickname = "";
    private int times;
    private int combvalue;
    private long totalBalance;
    private int freak_id;
    private int remain_blood;
    private int hit;
    private int arms_id;
    private int gameover;
    private int total_blood;
    private int before_blood;

    @Override
    public int getMsg() {
        return CRS_MSG;
    }

    public int getPropid() {
        return propid;
    }

    public long getSrcuid() {
        return srcuid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getTimes() {
        return times;
    }

    public int getCombvalue() {
        return combvalue;
    }

    public long getTotalBalance() {
        return totalBalance;
    }

    public int getFreak_id() {
        return freak_id;
    }

    public int getRemain_blood() {
        return remain_blood;
    }

    public int getHit() {
        return hit;
    }

    public int getArms_id() {
        return arms_id;
    }

    public int getGameover() {
        return gameover;
    }

    public int getTotal_blood() {
        return total_blood;
    }

    public int getBefore_blood() {
        return before_blood;
    }

}
