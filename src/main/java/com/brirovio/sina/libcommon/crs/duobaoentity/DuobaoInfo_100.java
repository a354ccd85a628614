package com.brirovio.sina.libcommon.crs.duobaoentity;

/**
 * Plain holder. type2 has a setter but no getter, so it can only be seen through toString.
 */
public class DuobaoInfo_100 {

    /**
     * 多宝编号
     */
    private int duobaoId100;
    private String msg;

    public void setType2(int type2) {
        this.type2 = type2;
    }

    private int type2;

    public int getDuobaoId100() {
        return duobaoId100;
    }

    public void setDuobaoId100(int duobaoId) {
        this.duobaoId100 = duobaoId;
    }


    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The duobao id of the draw (same value as getDuobaoId100); LookRoomFloatWnd compares it with
     * the ids of the room's duobao entities.
     */
    public int getType() {
        return duobaoId100;
    }

    /** Same text as getMsg. */
    public String getContent() {
        return msg;
    }

    @Override
    public String toString() {
        return "DuobaoInfo_100{" +
                "duobaoId_100=" + duobaoId100 +
                ", msg='" + msg + '\'' +
                ", type2=" + type2 +
                '}';
    }
}
