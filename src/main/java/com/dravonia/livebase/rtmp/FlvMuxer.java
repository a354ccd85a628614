package com.dravonia.livebase.rtmp;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Writes the FLV container around the tag bodies: the file header, tag headers with the trailing
 * PreviousTagSize, and the onMetaData script tag (AMF0).
 */
final class FlvMuxer {
    private FlvMuxer() {
    }

    /** "FLV", version 1, flags (4 audio, 1 video), header size 9, then PreviousTagSize0 = 0. */
    static byte[] header(boolean hasAudio, boolean hasVideo) {
        int flags = (hasAudio ? 4 : 0) | (hasVideo ? 1 : 0);
        return new byte[]{'F', 'L', 'V', 1, (byte) flags, 0, 0, 0, 9, 0, 0, 0, 0};
    }

    /** Tag header (11 bytes) + body + PreviousTagSize (4 bytes). */
    static byte[] tag(int tagType, int timestamp, byte[] body, int size) {
        byte[] out = new byte[11 + size + 4];
        out[0] = (byte) tagType;
        out[1] = (byte) (size >> 16);
        out[2] = (byte) (size >> 8);
        out[3] = (byte) size;
        out[4] = (byte) (timestamp >> 16);
        out[5] = (byte) (timestamp >> 8);
        out[6] = (byte) timestamp;
        out[7] = (byte) (timestamp >> 24);
        // stream id 0 (bytes 8..10)
        System.arraycopy(body, 0, out, 11, size);
        int prev = 11 + size;
        int p = 11 + size;
        out[p] = (byte) (prev >> 24);
        out[p + 1] = (byte) (prev >> 16);
        out[p + 2] = (byte) (prev >> 8);
        out[p + 3] = (byte) prev;
        return out;
    }

    static byte[] tag(RESFlvData data) {
        return tag(data.flvTagType, data.dts, data.byteBuffer, data.size);
    }

    /** The onMetaData body: AMF0 string "onMetaData" and an ECMA array of numbers. */
    static byte[] metaData(int width, int height, int fps, int videoBitRate, boolean hasAudio) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        amfString(out, "onMetaData");
        out.write(0x08);
        int count = hasAudio ? 7 : 5;
        writeInt(out, count);
        amfKey(out, "width");
        amfNumber(out, width);
        amfKey(out, "height");
        amfNumber(out, height);
        amfKey(out, "framerate");
        amfNumber(out, fps);
        amfKey(out, "videodatarate");
        amfNumber(out, videoBitRate / 1000.0);
        amfKey(out, "videocodecid");
        amfNumber(out, 7);
        if (hasAudio) {
            amfKey(out, "audiocodecid");
            amfNumber(out, 10);
            amfKey(out, "audiosamplerate");
            amfNumber(out, 44100);
        }
        out.write(0);
        out.write(0);
        out.write(9);
        return out.toByteArray();
    }

    private static void amfString(ByteArrayOutputStream out, String s) {
        out.write(0x02);
        amfKey(out, s);
    }

    private static void amfKey(ByteArrayOutputStream out, String s) {
        byte[] b;
        try {
            b = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            b = s.getBytes();
        }
        out.write(b.length >> 8);
        out.write(b.length);
        out.write(b, 0, b.length);
    }

    private static void amfNumber(ByteArrayOutputStream out, double v) {
        out.write(0x00);
        long bits = Double.doubleToLongBits(v);
        for (int i = 7; i >= 0; i--) {
            out.write((int) (bits >> (i * 8)));
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >> 24);
        out.write(v >> 16);
        out.write(v >> 8);
        out.write(v);
    }
}
