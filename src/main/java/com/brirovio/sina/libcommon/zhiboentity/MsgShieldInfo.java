package com.brirovio.sina.libcommon.zhiboentity;

/**
 * Which room messages the viewer has chosen to hide (danmu/chat broadcasts, gifts, system notes).
 * Set from the shield pop-ups and the landscape room window; read by JNICallBackManager before it
 * dispatches a room notice.
 */
public class MsgShieldInfo {

    private static MsgShieldInfo instance;

    private volatile boolean shieldDanmu;
    private volatile boolean shieldGift;
    private volatile boolean shieldSystem;

    private MsgShieldInfo() {
    }

    public static synchronized MsgShieldInfo getInstance() {
        if (instance == null) {
            instance = new MsgShieldInfo();
        }
        return instance;
    }

    public void updateState(boolean danmu, boolean gift, boolean system) {
        shieldDanmu = danmu;
        shieldGift = gift;
        shieldSystem = system;
    }

    /** Shows every kind of message again (leaving the room or landscape). */
    public void cancelMsgShield() {
        updateState(false, false, false);
    }

    public boolean isShieldDanmuMsg() {
        return shieldDanmu;
    }

    public boolean isShieldGiftMsg() {
        return shieldGift;
    }

    public boolean isShieldSystemMsg() {
        return shieldSystem;
    }
}
