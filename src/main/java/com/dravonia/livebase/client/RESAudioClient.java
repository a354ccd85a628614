package com.dravonia.livebase.client;

import com.dravonia.livebase.model.RESConfig;
import com.dravonia.livebase.model.RESCoreParameters;
import com.dravonia.livebase.rtmp.RESFlvData;
import com.dravonia.livebase.rtmp.RESFlvDataCollecter;

import livestub.MicAudioEncoder;

/**
 * Microphone audio, when the config asks for it (RESConfig.setHasAudio): recorded and encoded to
 * AAC-LC on the device side (livestub.MicAudioEncoder), packed here into FLV audio tag bodies: the
 * AudioSpecificConfig as the AAC sequence header, then raw frames. Without audio every call is a
 * no-op and {@link #start()} answers false.
 */
public class RESAudioClient {
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};

    private final RESCoreParameters coreParameters;
    private final Object syncOp = new Object();
    private MicAudioEncoder encoder;
    private volatile RESFlvDataCollecter collecter;
    private volatile long firstPtsUs = -1;

    public RESAudioClient(RESCoreParameters parameters) {
        this.coreParameters = parameters;
    }

    public boolean prepare(RESConfig resConfig) {
        synchronized (syncOp) {
            coreParameters.hasAudio = resConfig.isHasAudio();
            if (coreParameters.hasAudio) {
                encoder = new MicAudioEncoder(coreParameters.audioSampleRate,
                        coreParameters.audioChannelCount, coreParameters.audioBitRate);
            }
            return true;
        }
    }

    /**
     * Makes sure the microphone runs; true when it does (false without audio or after destroy).
     */
    public boolean start() {
        synchronized (syncOp) {
            if (encoder == null) {
                return false;
            }
            if (!encoder.isRunning()) {
                encoder.start(encoderListener);
            }
            return true;
        }
    }

    public void startStreaming(RESFlvDataCollecter flvDataCollecter) {
        synchronized (syncOp) {
            if (encoder == null) {
                return;
            }
            collecter = flvDataCollecter;
            firstPtsUs = -1;
            RESFlvData header = RESFlvData.create(RESFlvData.FLV_RTMP_PACKET_TYPE_AUDIO, 0,
                    sequenceHeader(coreParameters.audioSampleRate, coreParameters.audioChannelCount));
            header.sequenceHeader = true;
            flvDataCollecter.collect(header, RESFlvData.FLV_RTMP_PACKET_TYPE_AUDIO);
            start();
        }
    }

    public void stopStreaming() {
        synchronized (syncOp) {
            collecter = null;
            if (encoder != null) {
                encoder.stop();
            }
        }
    }

    public boolean destroy() {
        synchronized (syncOp) {
            collecter = null;
            if (encoder != null) {
                encoder.release();
                encoder = null;
            }
            return true;
        }
    }

    private final MicAudioEncoder.Listener encoderListener = new MicAudioEncoder.Listener() {
        @Override
        public void onEncodedFrame(byte[] aac, long ptsUs) {
            RESFlvDataCollecter c = collecter;
            if (c == null) {
                return;
            }
            if (firstPtsUs < 0) {
                firstPtsUs = ptsUs;
            }
            byte[] body = new byte[2 + aac.length];
            body[0] = (byte) 0xAF;
            body[1] = 0x01;
            System.arraycopy(aac, 0, body, 2, aac.length);
            RESFlvData data = RESFlvData.create(RESFlvData.FLV_RTMP_PACKET_TYPE_AUDIO,
                    (int) ((ptsUs - firstPtsUs) / 1000), body);
            data.droppable = true;
            c.collect(data, RESFlvData.FLV_RTMP_PACKET_TYPE_AUDIO);
        }
    };

    /** 0xAF, packet type 0, AudioSpecificConfig (AAC-LC, sampling frequency index, channels). */
    static byte[] sequenceHeader(int sampleRate, int channels) {
        int freqIndex = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                freqIndex = i;
                break;
            }
        }
        int objectType = 2;
        int asc = (objectType << 11) | (freqIndex << 7) | ((channels & 0xF) << 3);
        return new byte[]{(byte) 0xAF, 0x00, (byte) (asc >> 8), (byte) asc};
    }
}
