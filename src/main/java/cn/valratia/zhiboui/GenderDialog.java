/*
 * Bottom-anchored gender picker with two choices and a cancel entry, each of which forwards the
 * tapped view to a GenderListener. The layout is set in onCreate before the views are looked up,
 * and the window is widened to the display width. The dialog never closes itself on a tap; the
 * listener tells the entries apart by the view it receives and decides what to do.
 */
package cn.valratia.zhiboui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pink.live.R;

/**
 * 性别选择对话框
 */
public class GenderDialog extends Dialog implements View.OnClickListener {
    private LinearLayout genderLayout;

    private TextView nanGender;

    private TextView nvGender;

    private TextView cancelGender;

    private Context context;

    public GenderListener listener;

    public GenderDialog(Context context, int theme, GenderListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Needs an Activity as context for the display lookup below, or the cast throws.
     */
    private void initViews() {
        genderLayout = (LinearLayout) findViewById(R.id.ll_gender);
        nanGender = (TextView) findViewById(R.id.tv_gender_nan);
        nvGender = (TextView) findViewById(R.id.tv_gender_nv);
        cancelGender = (TextView) findViewById(R.id.tv_gender_cancel);

        nanGender.setOnClickListener(this);
        nvGender.setOnClickListener(this);
        cancelGender.setOnClickListener(this);

        setCanceledOnTouchOutside(true);

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.mystyle);
        Display d = ((Activity)context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = d.getWidth();
        dialogWindow.setAttributes(lp);
    }

    /**
     * All three entries share this handler, so the listener must compare the view or its id to
     * know which one was tapped.
     */
    @Override
    public void onClick(View v) {
        listener.onGenderSelected(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gender_dialog);
        initViews();
    }

    public interface GenderListener {
        void onGenderSelected(View v);
    }
}
