/*
 * Screen that scans a QR code with the zxing CaptureFragment and hands the decoded text back to
 * the activity that started it. onCreate puts the fragment, set up with a custom camera layout and
 * the analyze callback, into its container, then wires a button that switches the torch. On
 * success and on failure alike, the callback sets a result and closes the screen.
 */
package com.brirovio.sina.game.liveassistant.rqcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.brirovio.sina.game.liveassistant.R;
import com.brirovio.sina.game.liveassistant.manager.BaseActivity;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

public class RQCodeActivity extends BaseActivity{

    private CaptureFragment captureFragment;
    /**
     * This flag is static, so the torch state is shared by every instance. onCreate clears it, as
     * a newly opened camera starts with the torch off.
     */
    public static boolean isOpen = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOpen = false;
        setContentView(R.layout.activity_rqcode);
        captureFragment = new CaptureFragment();
        // The camera layout goes into the fragment's arguments, which has to happen before the
        // fragment is added below.
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);
        // analyzeCallback comes from a field initializer, so it already exists here even though it
        // is declared further down.
        captureFragment.setAnalyzeCallback(analyzeCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
        setupToggleListener();
    }

    // 点击切换闪光灯开关
    private void setupToggleListener() {
        LinearLayout toggleBtn = (LinearLayout) findViewById(R.id.linear1);
        toggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isOpen holds the last state sent to CodeUtils.isLightEnable, so each tap sends
                // the opposite of it.
                if (!isOpen) {

					CodeUtils.isLightEnable(true);
                    isOpen = true;

                } else {
                    CodeUtils.isLightEnable(false);
                    isOpen = false;
                }
            }
        });
    }

    /**
     * Both outcomes report RESULT_OK, so callers must read "result_type" (1 for success, 2 for
     * failure) to tell them apart; on failure "result_string" is empty.
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap bitmap, String result) {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("result_type", 1);
            bundle.putString("result_string", result);
            resultIntent.putExtras(bundle);
            setResult(RESULT_OK, resultIntent);
            finish();
        }

        @Override
        public void onAnalyzeFailed() {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("result_type", 2);
            bundle.putString("result_string", "");
            resultIntent.putExtras(bundle);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    };
}
