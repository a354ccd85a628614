package com.dravonia.livebase.client;

import android.media.projection.MediaProjection;

import com.dravonia.livebase.core.DpiUtil;
import com.dravonia.livebase.model.RESConfig;
import com.dravonia.livebase.model.RESCoreParameters;
import com.dravonia.livebase.model.Size;
import com.dravonia.livebase.rtmp.RESFlvData;
import com.dravonia.livebase.rtmp.RESFlvDataCollecter;
import com.dravonia.livebase.tools.LogTools;

import livestub.ScreenVideoEncoder;

/**
 * Screen video: the projection is captured and encoded to H.264 (device side, see
 * livestub.ScreenVideoEncoder), and each encoder output is packed here into an FLV video tag body
 * for the collector: the codec configuration as an AVC sequence header (AVCDecoderConfigurationRecord),
 * each frame as an AVC NALU packet with a 4-byte length prefix. Time stamps count from the first
 * frame after startStreaming. While paused or muted, frames are dropped; the next frame after
 * either ends is a key frame.
 */
public class RESVideoClient {
    private final RESCoreParameters coreParameters;
    private final Object syncOp = new Object();
    private ScreenVideoEncoder encoder;
    private MediaProjection projection;
    private volatile RESFlvDataCollecter collecter;
    private boolean asxStreaming;
    private volatile boolean paused;
    private volatile boolean muted;
    private volatile long firstPtsUs = -1;

    public RESVideoClient(RESCoreParameters parameters) {
        this.coreParameters = parameters;
    }

    public boolean prepare(RESConfig resConfig) {
        synchronized (syncOp) {
            Size size = resConfig.getTargetVideoSize();
            if (size == null || size.getWidth() <= 0 || size.getHeight() <= 0) {
                return false;
            }
            coreParameters.videoWidth = size.getWidth();
            coreParameters.videoHeight = size.getHeight();
            coreParameters.videoBitRate = resConfig.getBitRate();
            coreParameters.videoGOP = Math.max(1, resConfig.getVideoGop());
            if (coreParameters.videoFps <= 0) {
                coreParameters.videoFps = resConfig.getVideoFps() > 0 ? resConfig.getVideoFps() : 30;
            }
            encoder = new ScreenVideoEncoder(coreParameters.videoWidth, coreParameters.videoHeight,
                    coreParameters.videoFps, coreParameters.videoBitRate, coreParameters.videoGOP);
            return true;
        }
    }

    public void startScreenCapture(MediaProjection mediaProjection, int width, int height) {
        synchronized (syncOp) {
            if (encoder == null) {
                return;
            }
            projection = mediaProjection;
            encoder.attach(mediaProjection, width, height, DpiUtil.getDensityDpi());
            LogTools.debug("RESVideoClient,startScreenCapture " + width + "x" + height);
        }
    }

    /**
     * @param releaseProjection also stop the MediaProjection (it cannot be used again)
     */
    public void stopScreenCapture(boolean releaseProjection) {
        synchronized (syncOp) {
            if (encoder != null) {
                encoder.detach();
            }
            if (releaseProjection && projection != null) {
                projection.stop();
            }
            projection = null;
        }
    }

    public void startStreaming(RESFlvDataCollecter flvDataCollecter) {
        startStreaming(flvDataCollecter, false);
    }

    /** The ASX path streams the same tags; it differs only in which stop call ends it. */
    public void startAsxStreaming(RESFlvDataCollecter flvDataCollecter) {
        startStreaming(flvDataCollecter, true);
    }

    private void startStreaming(RESFlvDataCollecter flvDataCollecter, boolean asx) {
        synchronized (syncOp) {
            if (encoder == null) {
                return;
            }
            collecter = flvDataCollecter;
            asxStreaming = asx;
            firstPtsUs = -1;
            encoder.start(encoderListener);
        }
    }

    public void stopStreaming() {
        synchronized (syncOp) {
            if (!asxStreaming) {
                stopEncoder();
            }
        }
    }

    public void stopAsxStreaming() {
        synchronized (syncOp) {
            if (asxStreaming) {
                stopEncoder();
            }
        }
    }

    private void stopEncoder() {
        if (encoder != null) {
            encoder.stop();
        }
        collecter = null;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        requestKeyFrameIf(!paused);
    }

    public void setVideoMuted(boolean muted) {
        this.muted = muted;
        requestKeyFrameIf(!muted);
    }

    private void requestKeyFrameIf(boolean condition) {
        ScreenVideoEncoder e = encoder;
        if (condition && e != null) {
            e.requestKeyFrame();
        }
    }

    public boolean destroy() {
        synchronized (syncOp) {
            if (encoder != null) {
                encoder.release();
                encoder = null;
            }
            collecter = null;
            projection = null;
            return true;
        }
    }

    private final ScreenVideoEncoder.Listener encoderListener = new ScreenVideoEncoder.Listener() {
        @Override
        public void onOutputFormat(byte[] sps, byte[] pps) {
            RESFlvDataCollecter c = collecter;
            if (c == null) {
                return;
            }
            RESFlvData data = RESFlvData.create(RESFlvData.FLV_RTMP_PACKET_TYPE_VIDEO, 0, sequenceHeader(sps, pps));
            data.sequenceHeader = true;
            c.collect(data, RESFlvData.FLV_RTMP_PACKET_TYPE_VIDEO);
        }

        @Override
        public void onEncodedFrame(byte[] nalu, long ptsUs, boolean keyFrame) {
            RESFlvDataCollecter c = collecter;
            if (c == null || paused || muted) {
                return;
            }
            if (firstPtsUs < 0) {
                firstPtsUs = ptsUs;
            }
            int dts = (int) ((ptsUs - firstPtsUs) / 1000);
            RESFlvData data = RESFlvData.create(RESFlvData.FLV_RTMP_PACKET_TYPE_VIDEO, dts, naluPacket(nalu, keyFrame));
            data.videoFrameType = nalu.length > 0 ? nalu[0] & 0x1F : 0;
            if (keyFrame) {
                data.videoFrameType = RESFlvData.NALU_TYPE_IDR;
            }
            data.droppable = !keyFrame;
            c.collect(data, RESFlvData.FLV_RTMP_PACKET_TYPE_VIDEO);
        }
    };

    /** FLV AVC sequence header: 0x17, packet type 0, cts 0, then the AVCDecoderConfigurationRecord. */
    static byte[] sequenceHeader(byte[] sps, byte[] pps) {
        byte[] body = new byte[5 + 11 + sps.length + pps.length];
        int i = 0;
        body[i++] = 0x17;
        body[i++] = 0x00;
        body[i++] = 0;
        body[i++] = 0;
        body[i++] = 0;
        body[i++] = 0x01; // configurationVersion
        body[i++] = sps.length > 1 ? sps[1] : 0x42; // AVCProfileIndication
        body[i++] = sps.length > 2 ? sps[2] : 0; // profile_compatibility
        body[i++] = sps.length > 3 ? sps[3] : 0x1F; // AVCLevelIndication
        body[i++] = (byte) 0xFF; // lengthSizeMinusOne = 3
        body[i++] = (byte) 0xE1; // one SPS
        body[i++] = (byte) (sps.length >> 8);
        body[i++] = (byte) sps.length;
        System.arraycopy(sps, 0, body, i, sps.length);
        i += sps.length;
        body[i++] = 0x01; // one PPS
        body[i++] = (byte) (pps.length >> 8);
        body[i++] = (byte) pps.length;
        System.arraycopy(pps, 0, body, i, pps.length);
        return body;
    }

    /** FLV AVC NALU packet: frame type (1 key, 2 inter) / codec 7, packet type 1, cts 0, length-prefixed NAL unit. */
    static byte[] naluPacket(byte[] nalu, boolean keyFrame) {
        byte[] body = new byte[5 + 4 + nalu.length];
        body[0] = (byte) (keyFrame ? 0x17 : 0x27);
        body[1] = 0x01;
        body[5] = (byte) (nalu.length >> 24);
        body[6] = (byte) (nalu.length >> 16);
        body[7] = (byte) (nalu.length >> 8);
        body[8] = (byte) nalu.length;
        System.arraycopy(nalu, 0, body, 9, nalu.length);
        return body;
    }
}
