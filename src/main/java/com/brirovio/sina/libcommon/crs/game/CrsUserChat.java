package com.brirovio.sina.libcommon.crs.game;

import com.brirovio.sina.libcommon.crs.CRSBase;

/**
 * 5675 游戏内聊天, sent by the client (serialised with Gson, so the field names are the json keys)
 * and delivered to the players. gtype is the game (1001 the fishing game).
 */
public class CrsUserChat extends CRSBase {
    public static final int CRS_MSG = 5675;

    private long anchorid;
    private long uid;
    private long destuid;
    private int type;
    private int gtype;
    private String content = "";
    private String nickname = "";
    private String extra = "";

    public CrsUserChat() {
    }

    public CrsUserChat(long anchorid, long uid, long destuid, int type, int gtype, String content,
                       String nickname, String extra) {
        this.anchorid = anchorid;
        this.uid = uid;
        this.destuid = destuid;
        this.type = type;
        this.gtype = gtype;
        this.content = content;
        this.nickname = nickname;
        this.extra = extra;
    }

    @Override
    public int getMsg() {
        return CRS_MSG;
    }

    public long getUid() {
        return uid;
    }

    public String getContent() {
        return content;
    }
}
