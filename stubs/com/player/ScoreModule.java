/*
 * Stand-in for com.player.ScoreModule, the Java face of the native karaoke scoring engine (song
 * analysis, pitch tracking and sentence scores), which cannot be had here. This is a stand-in:
 * it reads the song's lyrics with NoScoreModule, reports a fixed pitch range and measures the
 * loudness and a rough zero-crossing pitch of the microphone data; it scores nothing.
 */
package com.player;

import java.util.ArrayList;
import java.util.List;

public class ScoreModule {

    private static final int MIN_PITCH = 36; // C2 as a MIDI note number
    private static final int MAX_PITCH = 84; // C6

    private List<LrcLine> lrcArray = new ArrayList<LrcLine>();
    private int sampleRate = 44100;
    private int lastPitch;
    private int lastPower;

    public int Init() {
        lrcArray = new ArrayList<LrcLine>();
        return 0;
    }

    public int UnInit() {
        lrcArray = new ArrayList<LrcLine>();
        return 0;
    }

    /** Reads the song's lyrics; returns the number of lines, or -1 when none could be read. */
    public int AnalyzeSong(byte[] data, int size) {
        if (data == null || size <= 0) {
            return -1;
        }
        byte[] song = data;
        if (size < data.length) {
            song = new byte[size];
            System.arraycopy(data, 0, song, 0, size);
        }
        NoScoreModule parser = new NoScoreModule();
        int n = parser.parserXmlString2Lrc(song);
        if (n <= 0) {
            return -1;
        }
        lrcArray = parser.m_LrcArray;
        return n;
    }

    public List<LrcLine> GetLrcDataArray() {
        return lrcArray;
    }

    public int GetMinPitch() {
        return MIN_PITCH;
    }

    public int GetMaxPitch() {
        return MAX_PITCH;
    }

    public int InitMicStream(int nSampePerSecond) {
        if (nSampePerSecond > 0) {
            sampleRate = nSampePerSecond;
        }
        lastPitch = 0;
        lastPower = 0;
        return 0;
    }

    /** Takes 16-bit little-endian mono PCM; updates the last loudness (0..100) and pitch. */
    public int SendVoiceSection(byte[] voicedata, int dataLen) {
        if (voicedata == null) {
            return -1;
        }
        int samples = Math.min(dataLen, voicedata.length) / 2;
        if (samples == 0) {
            return 0;
        }
        double sum = 0;
        int crossings = 0;
        int prev = 0;
        for (int i = 0; i < samples; i++) {
            int s = (short) ((voicedata[2 * i] & 0xff) | (voicedata[2 * i + 1] << 8));
            sum += (double) s * s;
            if (i > 0 && ((prev < 0 && s >= 0) || (prev >= 0 && s < 0))) {
                crossings++;
            }
            prev = s;
        }
        double rms = Math.sqrt(sum / samples);
        lastPower = (int) Math.min(100, rms * 100 / 32768);
        double freq = crossings * sampleRate / (2.0 * samples);
        if (lastPower < 2 || freq < 50) {
            lastPitch = 0;
        } else {
            int note = (int) Math.round(69 + 12 * Math.log(freq / 440.0) / Math.log(2));
            lastPitch = Math.max(MIN_PITCH, Math.min(MAX_PITCH, note));
        }
        return 0;
    }

    public int FinishMicStream() {
        return 0;
    }

    public int GetLastPitch() {
        return lastPitch;
    }

    /** No sentence scores without the engine: fills nothing and returns 0. */
    public int GetLastSetenceResult(byte[] setenseResult) {
        return 0;
    }

    public int GetLastSoundPower() {
        return lastPower;
    }
}
