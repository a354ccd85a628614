package com.dravonia.livebase.rtmp;

import com.dravonia.livebase.model.RESCoreParameters;

/**
 * Sends the FLV tags of a stream to its target. {@link RESRtmpSender} pushes to an RTMP URL (the
 * room server's push address), {@link LocalRtmpSender} to the LAN receiver at "ip:port".
 * Order of use: prepare, start(url), setSizeInfo, feed..., stop, (start again...), destroy.
 */
public interface IRtmpSender {
    void prepare(RESCoreParameters coreParameters);

    void start(String url);

    /**
     * @param sizeJson {"width":w,"height":h}, as VideoType.getSizeJson gives it
     */
    void setSizeInfo(String sizeJson);

    void feed(RESFlvData flvData, int type);

    void stop();

    void destroy();
}
