package com.dravonia.livebase.model;

/**
 * The settings the clients and the sender share once RESClient.prepare has run: orientation and
 * camera rotation flags (see RESClient.applyDirection), the target URL, and the video and audio
 * parameters the video and audio clients fill in from the RESConfig.
 */
public class RESCoreParameters {
    public boolean isPortrait;
    public int frontCameraRotation;
    public int backCameraRotation;
    public int filterMode;
    public String rtmpUrl;
    public int videoMode;
    public int videoFps;
    /** Set once every part was prepared. */
    public boolean ready;

    // Filled by RESVideoClient.prepare.
    public int videoWidth;
    public int videoHeight;
    public int videoBitRate;
    /** Seconds between key frames. */
    public int videoGOP;

    // Filled by RESAudioClient.prepare.
    public boolean hasAudio;
    public int audioSampleRate = 44100;
    public int audioChannelCount = 1;
    public int audioBitRate = 32 * 1024;

    @Override
    public String toString() {
        return "RESCoreParameters{isPortrait=" + isPortrait
                + ", frontCameraRotation=" + frontCameraRotation
                + ", backCameraRotation=" + backCameraRotation
                + ", filterMode=" + filterMode
                + ", rtmpUrl=" + rtmpUrl
                + ", videoMode=" + videoMode
                + ", video=" + videoWidth + "x" + videoHeight + "@" + videoFps + "fps " + videoBitRate + "bps gop " + videoGOP + "s"
                + ", hasAudio=" + hasAudio
                + ", audio=" + audioSampleRate + "Hz/" + audioChannelCount + "ch " + audioBitRate + "bps"
                + ", ready=" + ready + "}";
    }
}
