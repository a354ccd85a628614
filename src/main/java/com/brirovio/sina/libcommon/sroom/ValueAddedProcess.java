package com.brirovio.sina.libcommon.sroom;

//底层回调回来的业务逻辑处理，单例
/**
 * Kernel callbacks of the value-added service (gifts, likes, balance, awards, anchor income).
 * Every RoomMsgCallback method forwards to {@code _roomMsgCallback} (RoomInBin).
 */
public class ValueAddedProcess extends RoomProcess {

    private static ValueAddedProcess g_valueaddedprocess;

    public static synchronized ValueAddedProcess getInstance() {
        if (g_valueaddedprocess == null) {
            g_valueaddedprocess = new ValueAddedProcess();
        }
        return g_valueaddedprocess;
    }
}
