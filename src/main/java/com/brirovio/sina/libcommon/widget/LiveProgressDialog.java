/*
 * A ProgressDialog fixed at 185 dp wide with a custom layout that shows one of two frame
 * animations, chosen by progressType. The animation is attached and started in
 * onWindowFocusChanged, once the window exists, and dismiss stops whichever one was chosen. show
 * and dismiss check isShowing first, so repeated calls do nothing.
 */
package com.brirovio.sina.libcommon.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirovio.sina.libcommon.R;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

/**
 * 加载进度对话框
 */

public class LiveProgressDialog extends ProgressDialog{

    /**
     * Set only by the single-Context constructor; the other two constructors leave it null.
     */
    private Context context;
    private int dialogWidth;
    private String message;
    private ImageView gifView;
    //Round Progress
    private ImageView roundView;
    /**
     * Width of the dialog window in dp, converted to pixels in each constructor.
     */
    private int dialogSizeDp = 185;

    private ProgressType progressType=ProgressType.DEFAULT_ROUND;

    /**
     * Delegates to the theme constructor and then stores the message, which onCreate writes into
     * loading_text when it is non-empty.
     */
    public LiveProgressDialog(Context context, String message) {
        this(context, R.style.TransDialog);
        this.message = message;
    }

    public LiveProgressDialog(Context ctx) {
        super(ctx, R.style.TransDialog);
        context=ctx;
        dialogWidth= ZhiboUIUtils.dip2px(context, (float) dialogSizeDp);

    }

    public LiveProgressDialog(Context ctx, int theme) {
        super(ctx, theme);
        dialogWidth= ZhiboUIUtils.dip2px(ctx, (float) dialogSizeDp);
    }


    public ProgressType getProgressType() {
        return progressType;
    }

    /**
     * The type is read on the next focus change, so set it before show for it to apply on the
     * first display.
     */
    public void setProgressType(ProgressType progressType) {
        this.progressType = progressType;
    }

    @Override
    public void show() {
        if (!isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
            // The views are null before onCreate runs, and the background may not be an
            // AnimationDrawable; either failure is swallowed because the dialog is already
            // dismissed.
            try {
                AnimationDrawable progressAnim=null;
                if(getProgressType()==ProgressType.DEFAULT_ROUND) {
                    progressAnim = (AnimationDrawable) roundView.getBackground();
                }else if(getProgressType()==ProgressType.GIT_ANIMAL) {
                    progressAnim = (AnimationDrawable) gifView.getBackground();
                }else{
                    // Reached only when progressType is null; it falls back to the round view like
                    // the default.
                    progressAnim = (AnimationDrawable) roundView.getBackground();
                }
                progressAnim.stop();
            }catch (Exception ex) {

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is applied through the window's layout params before the content view is set.
        lp.width = dialogWidth;
        getWindow().setAttributes(lp);
        lp.alpha=1.0f;
        this.setContentView(R.layout.progress_dialog);
        this.setCanceledOnTouchOutside(false);
        gifView = (ImageView)findViewById(R.id.gif_progress);
        roundView = (ImageView)findViewById(R.id.round_progress);
        if (message != null && message.length() > 0) {
            ((TextView) findViewById(R.id.loading_text)).setText(message);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain and loss, so the background is reset and the animation started
        // again each time.
        super.onWindowFocusChanged(hasFocus);
         if(getProgressType()==ProgressType.DEFAULT_ROUND) {
            roundView.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.GONE);
            roundView.setBackgroundResource(R.drawable.round_progress_ani);
            AnimationDrawable progressAnim = (AnimationDrawable) roundView.getBackground();
            progressAnim.start();
        }else if(getProgressType()==ProgressType.GIT_ANIMAL) {
            gifView.setVisibility(View.VISIBLE);
            roundView.setVisibility(View.GONE);
            gifView.setBackgroundResource(R.drawable.gif_progress_ani);
            AnimationDrawable progressAnim = (AnimationDrawable) gifView.getBackground();
            progressAnim.start();
        }else{
         roundView.setVisibility(View.VISIBLE);
         gifView.setVisibility(View.GONE);
         roundView.setBackgroundResource(R.drawable.round_progress_ani);
         AnimationDrawable progressAnim = (AnimationDrawable) roundView.getBackground();
         progressAnim.start();
     }
    }


    /**
     * toString returns the numeric code as text, so GIT_ANIMAL prints "1".
     */
    public enum  ProgressType{
       DEFAULT_ROUND(0),
       GIT_ANIMAL(1);

       private int typeNum;
        ProgressType(int type){
            typeNum=type;
        }
        @Override
        public String toString() {
            return String.valueOf(typeNum);
        }
    }
}
