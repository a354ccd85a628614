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

    @Override
    public String toString() {
        return "DuobaoInfo_100{" +
                "duobaoId_100=" + duobaoId100 +
                ", msg='" + msg + '\'' +
                ", type2=" + type2 +
                '}';
    }
}
