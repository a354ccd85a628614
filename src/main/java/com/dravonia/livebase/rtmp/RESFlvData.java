package com.dravonia.livebase.rtmp;

/**
 * One FLV tag body (no tag header) with its timestamp, as the video and audio clients hand it to
 * the sender. Video bodies start with the AVC video tag header (frame type / codec id, packet type,
 * composition time), audio bodies with the AAC audio tag header.
 */
public class RESFlvData {
    public static final int FLV_RTMP_PACKET_TYPE_AUDIO = 8;
    public static final int FLV_RTMP_PACKET_TYPE_VIDEO = 9;
    public static final int FLV_RTMP_PACKET_TYPE_INFO = 18;
    /** videoFrameType of an IDR (key) frame. */
    public static final int NALU_TYPE_IDR = 5;

    /** A queue that overflows may drop this tag (plain inter frames and audio frames). */
    public boolean droppable;
    /** Decoding time stamp in ms from the start of the stream. */
    public int dts;
    public byte[] byteBuffer;
    public int size;
    /** FLV_RTMP_PACKET_TYPE_AUDIO, _VIDEO or _INFO. */
    public int flvTagType;
    /** NAL unit type of a video frame (NALU_TYPE_IDR for key frames); 0 otherwise. */
    public int videoFrameType;
    /** A codec configuration tag (AVC sequence header or AAC AudioSpecificConfig). */
    public boolean sequenceHeader;

    public boolean isKeyframe() {
        return videoFrameType == NALU_TYPE_IDR;
    }

    public static RESFlvData create(int tagType, int dts, byte[] body) {
        RESFlvData data = new RESFlvData();
        data.flvTagType = tagType;
        data.dts = dts;
        data.byteBuffer = body;
        data.size = body.length;
        return data;
    }
}
