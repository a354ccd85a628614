/*
 * Message 5676 carrying a game type, a game state, an operation type and a user id; every field
 * starts at 0 and changes only through its setter.
 */
package com.brirovio.sina.libcommon.crs.game;

import com.brirovio.sina.libcommon.crs.CRSBase;

public class CrsUserState extends CRSBase {
    public static final int CRS_MSG = 5676;
    /**
     * These constants run from 1 to 5, so 0, the starting value of every field here, matches none
     * of them.
     */
    public static final int GAME_USER_CREATE = 1;
    public static final int GAME_USER_LOGIN = 2;
    public static final int GAME_USER_LOGOUT = 3;
    public static final int GAME_ANCHOR_LOGOUT = 4;
    public static final int GAME_SERVER_ERROR = 5;//服务器游戏错误信息

    private int gtype = 0;
    private int gstate = 0;
    private int optype = 0;
    private long uid = 0;

    @Override
    public int getMsg() {
        return CRS_MSG;
    }

    public int getGtype() {
        return gtype;
    }

    public void setGtype(int gtype) {
        this.gtype = gtype;
    }

    public int getGstate() {
        return gstate;
    }

    public void setGstate(int gstate) {
        this.gstate = gstate;
    }

    public int getOptype() {
        return optype;
    }

    public void setOptype(int optype) {
        this.optype = optype;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
