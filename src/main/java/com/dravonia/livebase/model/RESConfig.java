package com.dravonia.livebase.model;

import com.dravonia.livebase.rtmp.GamePublisher;

/**
 * What a stream is asked to be (StreamReocordWrap fills it): stream type (an index into VideoType),
 * target size, bit rate, frame rate, key-frame interval, audio on/off, target URL and the camera
 * rotation flags RESClient.applyDirection checks. Rendering, encoder and capture modes are kept as
 * given; the screen path has one way of each.
 */
public class RESConfig {
    private int streamType;
    private int renderingMode;
    private Size targetVideoSize;
    private int bitRate;
    private int videoFps;
    private int videoGop;
    private int encoderMode;
    private int captureMode;
    private boolean hasAudio;
    private String rtmpUrl = "";
    private int frontCameraRotation;
    private int backCameraRotation;
    private int filterMode;
    private int videoMode;
    private boolean localMode;

    private RESConfig() {
    }

    public static RESConfig obtain() {
        return new RESConfig();
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public int getRenderingMode() {
        return renderingMode;
    }

    public void setRenderingMode(int renderingMode) {
        this.renderingMode = renderingMode;
    }

    public Size getTargetVideoSize() {
        return targetVideoSize;
    }

    public void setTargetVideoSize(Size targetVideoSize) {
        this.targetVideoSize = targetVideoSize;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getVideoFps() {
        return videoFps;
    }

    public void setVideoFps(int videoFps) {
        this.videoFps = videoFps;
    }

    public int getVideoGop() {
        return videoGop;
    }

    public void setVideoGop(int videoGop) {
        this.videoGop = videoGop;
    }

    public int getEncoderMode() {
        return encoderMode;
    }

    public void setEncoderMode(int encoderMode) {
        this.encoderMode = encoderMode;
    }

    public int getCaptureMode() {
        return captureMode;
    }

    public void setCaptureMode(int captureMode) {
        this.captureMode = captureMode;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public void setRtmpUrl(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
    }

    public int getFrontCameraRotation() {
        return frontCameraRotation;
    }

    public int getBackCameraRotation() {
        return backCameraRotation;
    }

    public int getFilterMode() {
        return filterMode;
    }

    public int getVideoMode() {
        return videoMode;
    }

    public void setLocalMode(boolean localMode) {
        this.localMode = localMode;
    }

    /**
     * True when the stream goes to the LAN receiver instead of an RTMP server: set explicitly, or
     * implied by an open GamePublisher connection (the scan path connects it before LocalActivity
     * prepares the stream; the room path never does, and the LAN sender closes it on destroy).
     */
    public boolean isLocalMode() {
        return localMode || GamePublisher.getInstance().isConnected();
    }
}
