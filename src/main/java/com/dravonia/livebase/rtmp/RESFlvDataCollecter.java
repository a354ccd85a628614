package com.dravonia.livebase.rtmp;

/**
 * Receives the FLV tags the video and audio clients produce; RESClient forwards them to its sender.
 */
public interface RESFlvDataCollecter {
    /**
     * @param flvData one tag body with its timestamp
     * @param type    {@link RESFlvData#FLV_RTMP_PACKET_TYPE_VIDEO} or
     *                {@link RESFlvData#FLV_RTMP_PACKET_TYPE_AUDIO}
     */
    void collect(RESFlvData flvData, int type);
}
