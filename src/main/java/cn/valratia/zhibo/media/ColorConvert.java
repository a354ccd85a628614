/*
 * Converts RGBA byte arrays into YUV layouts and into RGB. A static block turns the coefficient
 * floats into integers scaled by 2^20 for fixed-point math, and RGBAToI420 uses the YCbCr set. The
 * planar and NV12 converters use 8-bit integer studio-range formulas instead and read source rows
 * bottom-up, so the image is flipped vertically. They write one Y per pixel and take chroma from
 * one pixel per 2x2 block. RGBA2RGB keeps the first three bytes of each four.
 */
package cn.valratia.zhibo.media;

import java.nio.ByteBuffer;

public class ColorConvert {
    // Y = 0.299R + 0.587G + 0.114B
    static float YCbCrYRF = 0.299f, YCbCrYGF = 0.587f, YCbCrYBF = 0.114f;
    // U(Cb) = -0.169R - 0.331G + 0.5B + 128
    static float YCbCrCbRF = -0.168736f, YCbCrCbGF = -0.331264f, YCbCrCbBF = 0.5f;
    // V(Cr) = 0.5R - 0.419G - 0.081B + 128
    static float YCbCrCrRF = 0.5f, YCbCrCrGF = -0.418688f, YCbCrCrBF = -0.081312f;

    // R = Y + 1.402(Cr-128) (0 to 255)
    static float RGBRYF = 1.0f, RGBRCbF = 0.0f, RGBRCrF = 1.402f;
    // G = Y - .344(Cb-128) - .714 (Cr-128)
    static float RGBGYF = 1.0f, RGBGCbF = -0.34414f, RGBGCrF = -0.71414f;
    // B = Y + 1.772 (Cb-128)
    static float RGBBYF = 1.0f, RGBBCbF = 1.772f, RGBBCrF = 0.0f;

    static int YCbCrYRI, YCbCrYGI, YCbCrYBI;
    static int YCbCrCbRI, YCbCrCbGI, YCbCrCbBI;
    static int YCbCrCrRI, YCbCrCrGI, YCbCrCrBI;

    static int RGBRYI, RGBRCbI, RGBRCrI;
    static int RGBGYI, RGBGCbI, RGBGCrI;
    static int RGBBYI, RGBBCbI, RGBBCrI;

    static int Shift;
    static int HalfShiftValue;

    static
    {
        Shift = 20;
        // Half of one output unit at the 2^20 scale, added before the right shift so results round
        // to nearest instead of truncating.
        HalfShiftValue = 1 << (Shift - 1);

        // rgb to yuv
        // Y = 0.299R + 0.587G + 0.114B
        YCbCrYRI = (int)(YCbCrYRF * (1 << Shift) + 0.5);
        // Each coefficient is scaled by 2^20 and rounded, e.g. 0.587 * 1048576 = 615514.1 gives
        // 615514; the three Y weights sum to 313524 + 615514 + 119538 = 1048576, so white maps to
        // Y = 255.
        YCbCrYGI = (int)(YCbCrYGF * (1 << Shift) + 0.5);
        YCbCrYBI = (int)(YCbCrYBF * (1 << Shift) + 0.5);
        // U(Cb) = -0.169R - 0.331G + 0.5B + 128
        YCbCrCbRI = (int)(YCbCrCbRF * (1 << Shift) + 0.5);
        YCbCrCbGI = (int)(YCbCrCbGF * (1 << Shift) + 0.5);
        YCbCrCbBI = (int)(YCbCrCbBF * (1 << Shift) + 0.5);
        // V(Cr) = 0.5R - 0.419G - 0.081B + 128
        YCbCrCrRI = (int)(YCbCrCrRF * (1 << Shift) + 0.5);
        YCbCrCrGI = (int)(YCbCrCrGF * (1 << Shift) + 0.5);
        YCbCrCrBI = (int)(YCbCrCrBF * (1 << Shift) + 0.5);

        // yuv to rgb
        // R = Y + 1.402(Cr-128) (0 to 255)
        RGBRYI = (int)(RGBRYF * (1 << Shift) + 0.5);
        RGBRCbI = (int)(RGBRCbF * (1 << Shift) + 0.5);
        RGBRCrI = (int)(RGBRCrF * (1 << Shift) + 0.5);
        // G = Y - .344(Cb-128) - .714 (Cr-128)
        RGBGYI = (int)(RGBGYF * (1 << Shift) + 0.5);
        RGBGCbI = (int)(RGBGCbF * (1 << Shift) + 0.5);
        RGBGCrI = (int)(RGBGCrF * (1 << Shift) + 0.5);
        // B = Y + 1.772 (Cb-128)
        RGBBYI = (int)(RGBBYF * (1 << Shift) + 0.5);
        RGBBCbI = (int)(RGBBCbF * (1 << Shift) + 0.5);
        RGBBCrI = (int)(RGBBCrF * (1 << Shift) + 0.5);
    }

    public static byte[] RGBAToI420(byte[] inPixels, int totalCount, byte[] outYuvBytes)
    {
        for(int i = 0; i < totalCount; i++)
        {
            // Input is 4 bytes per pixel with alpha ignored; each pixel's Y, U and V go to three
            // bytes starting at 2 * i in the output.
            int rgbaIndex = (i << 2);
            int r = inPixels[rgbaIndex] & 0xff;
            int g = inPixels[rgbaIndex + 1] & 0xff;
            int b = inPixels[rgbaIndex + 2] & 0xff;

            int yIndex = (i << 1);
            int uIndex = yIndex + 1;
            int vIndex = yIndex + 2;

            outYuvBytes[yIndex] = (byte)((YCbCrYRI * r + YCbCrYGI * g + YCbCrYBI * b + HalfShiftValue) >> Shift);
            // 128 is added after the shift to move signed chroma into 0..255 before the byte cast.
            outYuvBytes[uIndex] = (byte)(128 + ((YCbCrCbRI * r + YCbCrCbGI * g + YCbCrCbBI * b + HalfShiftValue) >> Shift));
            outYuvBytes[vIndex] = (byte)(128 + ((YCbCrCrRI * r + YCbCrCrGI * g + YCbCrCrBI * b + HalfShiftValue) >> Shift));
        }
        return outYuvBytes;
    }

    //! yuv420 planar data structure.
    //! YYYYYYYY UU VV    =>YUV420P
    //! YYYYYYYY UVUV     =>YUV420SP


    public static boolean RGBA2YUV420P(byte[] argb, int w, int h, byte[] yuv420p) {
        // Output is a w*h Y plane followed by quarter-size U and V planes, e.g. w=4, h=2 puts Y at
        // 0..7, U at 8..9 and V at 10..11, so yuv420p needs w*h*3/2 bytes for even w and h.
        int size = w * h;
        int y_index = 0;
        int u_index = size ;
        int v_index = u_index + size/4;

        // The chroma buffers start at their plane offsets and their relative puts advance from
        // there, while Y uses absolute indices.
        ByteBuffer outCy    = ByteBuffer.wrap(yuv420p);
        ByteBuffer outCu    = ByteBuffer.wrap(yuv420p,u_index,size/4);
        ByteBuffer outCv    = ByteBuffer.wrap(yuv420p,v_index,size/4);

        int R, G, B, Y, U, V;
        int index_argb;
        // Output row j comes from input row h-1-j, flipping the image vertically.
        for (int j = 0; j < h; j++) {
            // source rows are read bottom-up
            index_argb = (h - j - 1) * w * 4;
            for (int i = 0; i < w; i++) {
                R = argb[index_argb++] & 0xff;
                G = argb[index_argb++] & 0xff;
                B = argb[index_argb++] & 0xff;
                // a is not used obviously
                index_argb++;

                // well known RGB to YUV algorithm
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                // For 0..255 inputs the formulas keep Y in 16..235 (white gives
                // ((220*255+128)>>8)+16 = 235) and U and V in 16..240, so these clamps leave
                // values as they are.
                Y = (Y < 0) ? 0 : ((Y > 255) ? 255 : Y);

                outCy.put(y_index++, (byte) Y);

                // Chroma comes from the top-left pixel of each 2x2 block rather than an average.
                if (j % 2 == 0 &&  i % 2 == 0){
                    // A value above 255 becomes 0xFFFFFFFF, whose low byte written below is 255.
                    U = (U>255 ? 0xFFFFFFFF : (U<0 ?0 :U));
                    V = (V>255 ? 0xFFFFFFFF : (V<0 ?0 :V));
                    // Cb and Cr are sampled at even colomns and even rows. only put even columns here.
                    outCu.put((byte)U);//u
                    outCv.put((byte)V);//v
                }
            }
        }

        return true;
    }

    public static boolean RGBA2NV12(byte[] argb, int w, int h, byte[] yuv420p) {
        // NV12 keeps the same w*h Y plane but follows it with one interleaved plane of size/2
        // bytes, written U then V per 2x2 block.
        int size = w * h;
        int y_index = 0;
        int u_index = size ;

        ByteBuffer outCy    = ByteBuffer.wrap(yuv420p);
        ByteBuffer outCuv    = ByteBuffer.wrap(yuv420p,u_index,size/2);

        int R, G, B, Y, U, V;
        int index_argb;
        for (int j = 0; j < h; j++) {
            // source rows are read bottom-up
            index_argb = (h - j - 1) * w * 4;
            for (int i = 0; i < w; i++) {
                R = argb[index_argb++] & 0xff;
                G = argb[index_argb++] & 0xff;
                B = argb[index_argb++] & 0xff;
                // a is not used obviously
                index_argb++;

                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                // Masking keeps only the low 8 bits; given the ranges noted in RGBA2YUV420P
                // nothing wraps here.
                U=(byte)U &0xFF;V=(byte)V&0xFF;Y=(byte)Y&0xFF;
                Y = (Y < 0) ? 0 : ((Y > 255) ? 255 : Y);

                outCy.put(y_index++,(byte)Y);

                if (j % 2 == 0 &&  i % 2 == 0){
                    U = (U>255 ? 0xFFFFFFFF : (U<0 ?0 :U));
                    V = (V>255 ? 0xFFFFFFFF : (V<0 ?0 :V));
                    // Cb and Cr are sampled at even colomns and even rows. only put even columns here.
                    outCuv.put((byte)U);//u
                    outCuv.put((byte)V);//v
                }
            }


        }
        return true;
    }
    public static void RGBA2RGB(byte[] rgba, int size, int w, byte[] rgb) {

        // The loop runs count/4 times, each reading 4 bytes and writing the first 3, e.g. w*size =
        // 16 reads 16 bytes and writes 12; ByteBuffer throws if either array runs out first.
        int count = w * size;

        ByteBuffer inCy = ByteBuffer.wrap(rgba);
        ByteBuffer outCy = ByteBuffer.wrap(rgb);

        byte [] out = new byte[4];
        for (int i = 0; i < count; i += 4) {
            inCy.get(out);
            outCy.put(out,0,3);
        }
    }
}
