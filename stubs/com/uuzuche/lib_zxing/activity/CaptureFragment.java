/*
 * Stand-in for lib_zxing's scanning fragment (com.uuzuche.lib_zxing.activity.CaptureFragment).
 * lib_zxing is not served by any registry, and the camera is a device: this plain support-v4
 * Fragment shows the layout given through CodeUtils.setFragmentArgs (or an empty frame) and
 * feeds nothing by itself. The host hands it a picture through analyzeBitmap(Bitmap); the
 * picture is decoded with com.google.zxing:core and the result goes to the AnalyzeCallback.
 */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CaptureFragment extends Fragment {

    private CodeUtils.AnalyzeCallback analyzeCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        int layoutId = args == null ? 0 : args.getInt(CodeUtils.LAYOUT_ID, 0);
        if (layoutId != 0) {
            return inflater.inflate(layoutId, container, false);
        }
        return new FrameLayout(inflater.getContext());
    }

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    /**
     * Decodes the picture (as a camera frame would be) and reports onAnalyzeSuccess(bitmap, text)
     * or onAnalyzeFailed() to the callback, on the main thread.
     */
    public void analyzeBitmap(final Bitmap bitmap) {
        final String text = CodeUtils.decode(bitmap);
        Runnable report = new Runnable() {
            @Override
            public void run() {
                CodeUtils.AnalyzeCallback callback = analyzeCallback;
                if (callback == null) {
                    return;
                }
                if (text != null) {
                    callback.onAnalyzeSuccess(bitmap, text);
                } else {
                    callback.onAnalyzeFailed();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            report.run();
        } else {
            new Handler(Looper.getMainLooper()).post(report);
        }
    }
}
