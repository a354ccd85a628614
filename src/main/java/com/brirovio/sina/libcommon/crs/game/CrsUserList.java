package com.brirovio.sina.libcommon.crs.game;

import com.brirovio.sina.libcommon.crs.CRSBase;

import java.util.List;

/**
 * 5674 游戏用户列表: the players of the in-room fishing game, {"ulist": [{"uid": ..}, ..]}.
 */
public class CrsUserList extends CRSBase {
    public static final int CRS_MSG = 5674;

    private List<CrsUserInfo> ulist;

    @Override
    public int getMsg() {
        return CRS_MSG;
    }

    public List<CrsUserInfo> getUlist() {
        return ulist;
    }
}
