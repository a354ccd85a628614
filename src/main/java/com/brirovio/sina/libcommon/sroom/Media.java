package com.brirovio.sina.libcommon.sroom;

//底层回调回来的业务逻辑处理，单例
/**
 * Kernel callbacks of the audio/video session (audio_data_cb, video_data_cb, message_cb).
 * Every RoomMsgCallback method forwards to {@code _roomMsgCallback} (RoomInBin).
 */
public class Media extends RoomProcess {

    private static Media g_media;

    public static synchronized Media getInstance() {
        if (g_media == null) {
            g_media = new Media();
        }
        return g_media;
    }
}
