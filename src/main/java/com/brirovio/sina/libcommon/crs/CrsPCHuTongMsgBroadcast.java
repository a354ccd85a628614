package com.brirovio.sina.libcommon.crs;

import com.brirovio.sina.libcommon.info.IdentityInfo;
import com.brirovio.sina.libcommon.info.InfoMsg;

import java.util.List;

/**
 * 5670 互通聊天/弹幕: a chat line or danmu sent from the PC client (only source 1 is shown).
 * byChatType uses the chat types of CrsChatRQRS: 0 chat (64 by voice), 16/18/19 danmu to the
 * whole site / all rooms / this room (80/82/83 by voice). destuid 0 means "to the anchor"
 * (anchorname). macControl carries emoji offsets after "|" as "hexIdx:..;" items.
 * The sender is uid, name, pnum (photo number), pl1 (consume base level), pl2 (consume level),
 * identity; anchorid is the anchor of the room it was sent in.
 */
public class CrsPCHuTongMsgBroadcast extends CRSBase {
    public static final int CRS_MSG = 5670;

    private int source;
    private byte byChatType;
    private long uid;
    private String name = "";
    private int pnum;
    private int pl1;
    private int pl2;
    private List<IdentityInfo> identity;
    private long destuid;
    private long anchorid;
    private String anchorname = "";
    private String macControl = "";
    private String content = "";

    @Override
    public int getMsg() {
        return CRS_MSG;
    }

    public int getSource() {
        return source;
    }

    public byte getByChatType() {
        return byChatType;
    }

    /**
     * Danmu display type of CrsSuperDanmuBroadcast for the chat type: 16 → 1 (全站), 18 → 2 (all
     * rooms), 19 → 3 (this room), the voice forms 80/82/83 alike; 0 for a chat line.
     */
    public int getDistype() {
        switch (byChatType & ~64) {
            case 16:
                return 1;
            case 18:
                return 2;
            case 19:
                return 3;
            default:
                return 0;
        }
    }

    public long getDestuid() {
        return destuid;
    }

    public String getAnchorname() {
        return anchorname;
    }

    public String getMacControl() {
        return macControl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The message as a chat line: chat type, sender and target, the control string, content and
     * the sender's nick, photo, levels and identity.
     */
    public InfoMsg toChatMsg() {
        InfoMsg msg = new InfoMsg(byChatType, uid, destuid, "", macControl, content);
        msg.setStrNickName(name);
        msg.setPhotoId((short) pnum);
        msg.setBaseLevel(pl1);
        msg.setLevel(pl2);
        msg.setFidentity(identity);
        msg.setSource(source);
        return msg;
    }

    /**
     * The message as a super danmu (distype from {@link #getDistype()}).
     */
    public CrsSuperDanmuBroadcast toSuperDanmuMsg() {
        return CrsSuperDanmuBroadcast.of(getDistype(), uid, name, pnum, pl1, pl2, identity, content, anchorid);
    }
}
