package com.brirovio.sina.libcommon.sroom;

//底层回调回来的业务逻辑处理，单例
/**
 * Kernel callbacks of the media service (mic order, mic application, push/pull URLs).
 * Every RoomMsgCallback method forwards to {@code _roomMsgCallback} (RoomInBin).
 */
public class MediaProcess extends RoomProcess {

    private static MediaProcess g_mediaprocess;

    public static synchronized MediaProcess getInstance() {
        if (g_mediaprocess == null) {
            g_mediaprocess = new MediaProcess();
        }
        return g_mediaprocess;
    }
}
