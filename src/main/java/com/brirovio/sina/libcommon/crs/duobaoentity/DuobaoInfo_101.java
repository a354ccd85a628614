/*
 * Holds a progress value and a server-side duobao id; the id can be set but has no getter, so it
 * is readable only through toString.
 */
package com.brirovio.sina.libcommon.crs.duobaoentity;

public class DuobaoInfo_101 {

    /*进度*/
    private int progress;

    /**
     * 服务器多宝编号
     */
    private int duobaoId101;

    public int getProgress() {
        return progress;
    }


    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setDuobaoId101(int duobaoId) {
        this.duobaoId101 = duobaoId;
    }


    @Override
    public String toString() {
        return "DuobaoInfo_101{" +
                "duobaoId_101=" + duobaoId101 +
                ", progress=" + progress +
                '}';
    }
}
