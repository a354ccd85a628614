package com.brirovio.sina.libcommon.sroom;

import com.brirovio.sina.libcommon.callback.UserLoginRoomCallback;

//底层回调回来的业务逻辑处理，单例
/**
 * Kernel callbacks of the base room service: login result, users, chat, management and the
 * JSON command channel. Room callbacks go to {@code _roomMsgCallback} (RoomInBin), login results
 * to {@link #_userLoginRoomCallback} (RoomLoginBin).
 */
public class BaseProcess extends RoomProcess implements UserLoginRoomCallback {

    private static BaseProcess g_base;

    /** Receiver of the login results; RoomLoginBin sets itself here. */
    public volatile UserLoginRoomCallback _userLoginRoomCallback;

    public static synchronized BaseProcess getInstance() {
        if (g_base == null) {
            g_base = new BaseProcess();
        }
        return g_base;
    }

    @Override
    public void onLoginSucc() {
        UserLoginRoomCallback cb = _userLoginRoomCallback;
        if (cb != null) {
            cb.onLoginSucc();
        }
    }

    @Override
    public void onLoginFailed(int cause, Object retMsg) {
        UserLoginRoomCallback cb = _userLoginRoomCallback;
        if (cb != null) {
            cb.onLoginFailed(cause, retMsg);
        }
    }

    @Override
    public void onLoginTimeOut(int nConnStatus) {
        UserLoginRoomCallback cb = _userLoginRoomCallback;
        if (cb != null) {
            cb.onLoginTimeOut(nConnStatus);
        }
    }
}
