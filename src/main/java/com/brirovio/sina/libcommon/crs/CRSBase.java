package com.brirovio.sina.libcommon.crs;

import com.brirovio.sina.libcommon.crs.game.CrsGameState;
import com.brirovio.sina.libcommon.crs.game.CrsUserChat;
import com.brirovio.sina.libcommon.crs.game.CrsUserInfo;
import com.brirovio.sina.libcommon.crs.game.CrsUserList;
import com.brirovio.sina.libcommon.crs.game.CrsUserState;
import com.brirovio.sina.libcommon.crs.req.CrsChatRQRS;
import com.google.gson.Gson;

/**
 * 房间内json命令的基类。每个子类的CRS_MSG是命令号，json的key就是子类的字段名。
 * RoomInBin.onLiveShowCommonMsgJson calls {@link #parse(int, String)} and posts the result under
 * {@link #getMsg()}.
 */
public abstract class CRSBase {

    static final Gson GSON = new Gson();

    public abstract int getMsg();

    /**
     * Builds the message object for a command id. Throws for an unknown id or a body that is not a
     * JSON object; RoomInBin drops the command in that case.
     */
    public static CRSBase parse(int type, String json) {
        CRSBase crs;
        switch (type) {
            case CrsChatRQRS.CRS_MSG:
                crs = fromJson(json, CrsChatRQRS.class);
                break;
            case CrsBigGiftAndNo1.CRS_MSG:
                crs = fromJson(json, CrsBigGiftAndNo1.class);
                break;
            case CrsAnchorLiveData.CRS_MSG:
                crs = fromJson(json, CrsAnchorLiveData.class);
                break;
            case CrsSuperDanmuBroadcast.CRS_MSG:
                crs = fromJson(json, CrsSuperDanmuBroadcast.class);
                break;
            case CrsAwardPropNotify.CRS_MSG:
                crs = fromJson(json, CrsAwardPropNotify.class);
                break;
            case CrsSystemNote.CRS_MSG:
                crs = fromJson(json, CrsSystemNote.class);
                break;
            case CrsUserCount.CRS_MSG:
                crs = fromJson(json, CrsUserCount.class);
                break;
            case CrsSystemNoteNew.CRS_MSG:
                crs = CrsSystemNoteNew.parse(json);
                break;
            case CrsPCHuTongMsgBroadcast.CRS_MSG:
                crs = fromJson(json, CrsPCHuTongMsgBroadcast.class);
                break;
            case CrsPCHuTongGift.CRS_MSG:
                crs = fromJson(json, CrsPCHuTongGift.class);
                break;
            case CrsUserInfo.CRS_MSG:
                crs = fromJson(json, CrsUserInfo.class);
                break;
            case CrsUserList.CRS_MSG:
                crs = fromJson(json, CrsUserList.class);
                break;
            case CrsUserChat.CRS_MSG:
                crs = fromJson(json, CrsUserChat.class);
                break;
            case CrsUserState.CRS_MSG:
                crs = fromJson(json, CrsUserState.class);
                break;
            case CrsGameState.CRS_MSG:
                crs = fromJson(json, CrsGameState.class);
                break;
            case CrsRedPacketRS.CRS_MSG:
                crs = fromJson(json, CrsRedPacketRS.class);
                break;
            case CrsRedPacketResultRS.CRS_MSG:
                crs = fromJson(json, CrsRedPacketResultRS.class);
                break;
            case CrsRedPacketEndRS.CRS_MSG:
                crs = fromJson(json, CrsRedPacketEndRS.class);
                break;
            case CrsGiftBeibaoNewResult.CRS_MSG:
                crs = fromJson(json, CrsGiftBeibaoNewResult.class);
                break;
            case CrsTime.CRS_MSG:
                crs = fromJson(json, CrsTime.class);
                break;
            case SuperUtilRS.CRS_MSG:
                crs = SuperUtilRS.parse(json);
                break;
            default:
                throw new IllegalArgumentException("unknown crs type " + type);
        }
        if (crs == null) {
            throw new IllegalArgumentException("empty crs " + type);
        }
        return crs;
    }

    static <T extends CRSBase> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
