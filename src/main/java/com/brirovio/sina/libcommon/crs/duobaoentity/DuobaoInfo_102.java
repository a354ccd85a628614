/*
 * Holds a duobao id, a user id and a count. The fields have package access, so code in this
 * package can bypass the setters. The id has no getter and appears only in toString, and getNum
 * and getTicketCount both return the count.
 */
package com.brirovio.sina.libcommon.crs.duobaoentity;

public class DuobaoInfo_102 {
    /**
     * 多宝编号
     */
    int duobaoId102;
    /**
     * 用户ID
     */
    long authorId;
    /**
     * 多宝包数量
     */
    long num;

    public long getNum() {
        return num;
    }

    /** Same value as getNum: the number of tickets. */
    public long getTicketCount() {
        return num;
    }

    public void setDuobaoId102(int duobaoId) {
        this.duobaoId102 = duobaoId;
    }

    public void setNum(long num) {
        this.num = num;
    }

    public long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    @Override
    public String toString() {
        return "DuobaoInfo_102{" +
                "duobaoId_102=" + duobaoId102 +
                ", authorId=" + authorId +
                ", num=" + num +
                '}';
    }
}
