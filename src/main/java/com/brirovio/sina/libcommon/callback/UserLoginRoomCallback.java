package com.brirovio.sina.libcommon.callback;

/**
 * Result of logging in to a room server. The kernel calls these through
 * {@link com.brirovio.sina.libcommon.sroom.BaseProcess}, which forwards to its
 * {@code _userLoginRoomCallback} (RoomLoginBin).
 */
public interface UserLoginRoomCallback {
    /** Login accepted; the user list and room data follow. */
    void onLoginSucc();

    /**
     * Login refused.
     *
     * @param cause   reason code (2 retry, 10 or -13 room closed, -1 session invalid)
     * @param retMsg  UTF-8 bytes of the reason text (byte[])
     */
    void onLoginFailed(int cause, Object retMsg);

    /** No answer from the room server; nConnStatus is the connection state at that moment. */
    void onLoginTimeOut(int nConnStatus);
}
