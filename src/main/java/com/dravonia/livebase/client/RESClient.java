/*
 * Combines a video client, an audio client and an RTMP sender for one stream. prepare() checks the
 * camera rotation flags and builds the clients and the sender. It then links them with a collector
 * that passes each encoded FLV frame to the sender. The call order is prepare, startScreenCapture,
 * startStreaming2, stopStreaming2, then destroy2, after which prepare must run again. A shared
 * lock serializes prepare, start, stop and destroy2.
 */
package com.dravonia.livebase.client;

import android.media.projection.MediaProjection;

import com.dravonia.livebase.VideoType;
import com.dravonia.livebase.model.RESConfig;
import com.dravonia.livebase.model.RESCoreParameters;
import com.dravonia.livebase.rtmp.IRtmpSender;
import com.dravonia.livebase.rtmp.LocalRtmpSender;
import com.dravonia.livebase.rtmp.RESFlvData;
import com.dravonia.livebase.rtmp.RESFlvDataCollecter;
import com.dravonia.livebase.rtmp.RESRtmpSender;
import com.dravonia.livebase.tools.LogTools;

/**
 * 推流客户端
 * <p/>
 * 该类将视频、音频、以及推流功能进行整合封装
 * 开始屏幕捕获，开始直播，结束直播等操作
 */
public class RESClient {

    static {
        // Runs once when the class is first initialized; a missing native library fails here with
        // UnsatisfiedLinkError.
        System.loadLibrary("color");
    }

    /**
     * Only prepare, startStreaming2, stopStreaming2 and destroy2 take this lock.
     */
    private final Object lock;
    /**
     * Shared with the video client, audio client and sender; rtmpUrl is read when streaming
     * starts.
     */
    RESCoreParameters coreParameters;
    private RESVideoClient videoClient;
    private RESAudioClient audioClient;
    private IRtmpSender rtmpSender;
    private RESFlvDataCollecter flvDataCollecter;
    /**
     * Caches the result of the last audioClient.start() call made by isStreaming().
     */
    private boolean audioStarted;
    private String sizeJson;


    public RESClient() {
        lock = new Object();
        coreParameters = new RESCoreParameters();
        CallbackDelivery.getInstance();
    }

    private void applyDirection(RESConfig resConfig) {
        int frontRotation = resConfig.getFrontCameraRotation();
        int backRotation = resConfig.getBackCameraRotation();
        // Bits 4 to 8 are direction flags. When none is set, bit 4 is added, so rotation 0 becomes
        // 16.
        if (frontRotation >> 4 == 0) {
            frontRotation |= 1 << 4;
        }
        if (backRotation >> 4 == 0) {
            backRotation |= 1 << 4;
        }

        int frontFlagNum = 0;
        int backFlagNum = 0;
        // Exactly one flag must be set on each camera. For example, 48 sets bits 4 and 5, giving
        // two flags, so this throws.
        for (int i = 4; i <= 8; i++) {
            if (((frontRotation >> i) & 0x1) == 1) {
                frontFlagNum++;
            }
            if (((backRotation >> i) & 0x1) == 1) {
                backFlagNum++;
            }
        }
        if (!(frontFlagNum == 1 && backFlagNum == 1)) {
            throw new RuntimeException("invalid direction rotation flag:frontFlagNum=" + frontFlagNum + ",backFlagNum=" + backFlagNum);
        }
        boolean isFrontPortrait, isBackPortrait;
        // Portrait means the flag is bit 5, 7 or 8. For example, 32 (bit 5) is portrait and 16
        // (bit 4) is landscape.
        isFrontPortrait = (frontRotation & 1 << 4) == 0 && (frontRotation & 1 << 6) == 0;
        isBackPortrait = (backRotation & 1 << 4) == 0 && (backRotation & 1 << 6) == 0;

        // Both cameras must share the same orientation; a mismatch throws below.
        if (isBackPortrait == isFrontPortrait) {
            if (isFrontPortrait) {
                coreParameters.isPortrait = true;
            } else {
                coreParameters.isPortrait = false;
            }
            coreParameters.backCameraRotation = backRotation;
            coreParameters.frontCameraRotation = frontRotation;
        } else {
            if (!isBackPortrait) {
                throw new RuntimeException("invalid direction rotation flag:back camera is landscape but front camera is portrait");
            } else {
                throw new RuntimeException("invalid direction rotation flag:back camera is portrait but front camera is landscape");
            }
        }
    }

    /**
     * 销毁推流客户端
     * 释放编解码器
     * 可以重新初始化
     */
    public void destroy2() {
        synchronized (lock) {
            // Every field is dereferenced without a null check, so this needs a prior successful
            // prepare(). Nulling the fields lets prepare() rebuild them.
            rtmpSender.destroy();
            videoClient.stopScreenCapture(true);
            videoClient.destroy();
            audioClient.destroy();
            rtmpSender = null;
            videoClient = null;
            audioClient = null;
            LogTools.debug("RESClient,destroy()");
        }
    }


    /**
     * 开启screenCapture
     *
     */
    public void startScreenCapture(MediaProjection projection, int width, int height) {
        // Does nothing until prepare() has created the video client.
        if (videoClient != null) {
            videoClient.startScreenCapture(projection, width, height);
        }
    }

    /**
     * 推流地址
     */
    public void setUrl(String rtmpUrl) {
        coreParameters.rtmpUrl = rtmpUrl;
    }

    /**
     * 开始直播，推流
     *
     */
    public void startStreaming2(boolean isASX) {
        synchronized (lock) {
            if (isASX)
                videoClient.startAsxStreaming(flvDataCollecter);
            else
                videoClient.startStreaming(flvDataCollecter);
            // The sender uses whatever rtmpUrl is current now, so setUrl() after prepare() takes
            // effect here.
            rtmpSender.start(coreParameters.rtmpUrl);
            rtmpSender.setSizeInfo(sizeJson);
            audioClient.startStreaming(flvDataCollecter);
            LogTools.debug("RESClient,startStreaming()");
        }
    }

    /**
     * 推流准备
     *
     */
    public boolean prepare(RESConfig resConfig) {
        synchronized (lock) {
            // An invalid rotation flag throws a RuntimeException instead of returning false.
            applyDirection(resConfig);
            sizeJson = VideoType.getSizeJson(resConfig.getStreamType());
            coreParameters.filterMode = resConfig.getFilterMode();
            coreParameters.rtmpUrl = resConfig.getRtmpUrl(); //rtmp
            coreParameters.videoMode = resConfig.getVideoMode();
            // The frame rate is fixed at 60 whatever the config says.
            coreParameters.videoFps = 60;
            videoClient = new RESVideoClient(coreParameters);
            audioClient = new RESAudioClient(coreParameters);
            if (!videoClient.prepare(resConfig)) {
                LogTools.debug("!!!!!videoClient.prepare()failed");
                LogTools.debug(coreParameters.toString());
                return false;
            }
            if (!audioClient.prepare(resConfig)) {
                LogTools.debug("!!!!!audioClient.prepare()failed");
                LogTools.debug(coreParameters.toString());
                // Video already prepared successfully, so it is released before the failure
                // returns.
                videoClient.destroy();
                return false;
            }
            if (!resConfig.isLocalMode()) {
                rtmpSender = new RESRtmpSender();
            } else {
                rtmpSender = new LocalRtmpSender();
            }
            rtmpSender.prepare(coreParameters);
            // Reads the rtmpSender field on each frame, so frames go to whichever sender is
            // current.
            flvDataCollecter = new RESFlvDataCollecter() {
                @Override
                public void collect(RESFlvData flvData, int fType) {
                    rtmpSender.feed(flvData, fType);
                }
            };
            // Set only once every part has been prepared.
            coreParameters.ready = true;
            LogTools.debug("===INFO===coreParametersReady:");
            LogTools.debug(coreParameters.toString());
            return true;
        }
    }

    /**
     * 结束直播，
     *
     */
    public void stopStreaming2(boolean isASX) {
        synchronized (lock) {
            if (isASX)
                videoClient.stopAsxStreaming();
            else
                videoClient.stopStreaming();
            audioClient.stopStreaming();
            rtmpSender.stop();
            LogTools.debug("RESClient,stopStreaming()");
        }
    }

    /**
     * 推流状态
     */
    public boolean isStreaming() {
        if (audioClient != null) {
            // Each call starts audio again and caches the returned flag. Once destroy2() nulls the
            // audio client, the last cached value is returned.
            audioStarted = audioClient.start();
        }
        return audioStarted;
    }

    /**
     * 暂停
     */
    public void pause() {
        // Audio is started only if the last cached state says it had not started.
        if (!audioStarted && audioClient != null) {
            audioClient.start();
        }
        if (videoClient != null) {
            videoClient.setPaused(true);
        }
    }

    /**
     * 设置是否需要推流视频
     */
    public void setVideoMuted(boolean muted) {
        // Does nothing before prepare() or after destroy2().
        if (videoClient != null)
            videoClient.setVideoMuted(muted);
    }

    /**
     * 恢复
     */
    public void resume() {
        if (!audioStarted && audioClient != null) {
            audioClient.start();
        }
        if (videoClient != null) {
            videoClient.setPaused(false);
        }
    }
}
