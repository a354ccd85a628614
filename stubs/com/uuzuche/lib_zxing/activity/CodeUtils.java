/*
 * Stand-in for lib_zxing's helper (com.uuzuche.lib_zxing.activity.CodeUtils). lib_zxing is not
 * served by any registry. Decoding is real and done by com.google.zxing:core; the camera is a
 * device, so the torch switch only keeps its state.
 */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class CodeUtils {

    /** Argument key under which setFragmentArgs stores the capture layout id. */
    static final String LAYOUT_ID = "layout_id";

    private static volatile boolean lightEnabled;

    /** Result of analysing one picture. */
    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }

    /** Gives the capture fragment the layout it shows; call before the fragment is attached. */
    public static void setFragmentArgs(CaptureFragment captureFragment, int layoutId) {
        if (captureFragment == null || layoutId == -1) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(LAYOUT_ID, layoutId);
        captureFragment.setArguments(bundle);
    }

    /** Torch on/off. There is no camera in the stand-in, so only the state is kept. */
    public static void isLightEnable(boolean isEnable) {
        lightEnabled = isEnable;
    }

    /** Decodes a QR (or other 1D/2D) code in the bitmap; null when none is found. */
    static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (NotFoundException e) {
            // A second try with the global binarizer suits evenly lit, low-contrast pictures.
        }
        try {
            reader.reset();
            Result result = reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints);
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
