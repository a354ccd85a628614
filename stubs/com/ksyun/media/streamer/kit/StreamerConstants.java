/*
 * Stand-in for the KSY live streamer's event codes (com.ksyun.media.streamer.kit.StreamerConstants).
 * The KSY SDK is not served by any registry; this plain stand-in defines the codes the app
 * switches on (values are the stand-in's own: info codes are positive, error codes negative).
 */
package com.ksyun.media.streamer.kit;

public final class StreamerConstants {

    private StreamerConstants() {
    }

    // Info codes (OnInfoListener)
    public static final int KSY_STREAMER_OPEN_STREAM_SUCCESS = 0;
    public static final int KSY_STREAMER_CAMERA_INIT_DONE = 1000;
    public static final int KSY_STREAMER_FRAME_SEND_SLOW = 3001;
    public static final int KSY_STREAMER_EST_BW_RAISE = 3002;
    public static final int KSY_STREAMER_EST_BW_DROP = 3003;

    // Error codes (OnErrorListener)
    public static final int KSY_STREAMER_ERROR_CONNECT_FAILED = -1001;
    public static final int KSY_STREAMER_ERROR_DNS_PARSE_FAILED = -1002;
    public static final int KSY_STREAMER_ERROR_PUBLISH_FAILED = -1003;
    public static final int KSY_STREAMER_ERROR_CONNECT_BREAKED = -1004;
    public static final int KSY_STREAMER_ERROR_AV_ASYNC = -1005;
    public static final int KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED = -1101;
    public static final int KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN = -1102;
    public static final int KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED = -1201;
    public static final int KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN = -1202;
    public static final int KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED = -2001;
    public static final int KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN = -2002;
    public static final int KSY_STREAMER_CAMERA_ERROR_UNKNOWN = -2101;
    public static final int KSY_STREAMER_CAMERA_ERROR_START_FAILED = -2102;
    public static final int KSY_STREAMER_CAMERA_ERROR_SERVER_DIED = -2103;
}
