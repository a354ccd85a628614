package com.brirovio.sina.libcommon.crs.game;

import com.brirovio.sina.libcommon.crs.CRSBase;

/**
 * 5673 游戏用户进入: a player joined the in-room fishing game. A new CrsUserInfo() (uid 0) is the
 * empty-seat placeholder of GameLogic.
 */
public class CrsUserInfo extends CRSBase {
    public static final int CRS_MSG = 5673;

    private long uid = 0;

    @Override
    public int getMsg() {
        return CRS_MSG;
    }

    public long getUid() {
        return uid;
    }
}
