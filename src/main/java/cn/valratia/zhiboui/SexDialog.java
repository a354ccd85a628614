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

import com.pink.live.R;

/**
 * Bottom dialog to pick a sex: clicks on ll_sex_nan, ll_sex_nv and the background rela_bg go to the
 * listener, which decides (the dialog does not close itself).
 */
public class SexDialog extends Dialog implements View.OnClickListener {

    public interface ChongDialogListener {
        void onDialogClick(View v);
    }

    private final Context context;
    private final ChongDialogListener listener;

    public SexDialog(Context context, int theme, ChongDialogListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhibo_sex_dialog);
        findViewById(R.id.ll_sex_nan).setOnClickListener(this);
        findViewById(R.id.ll_sex_nv).setOnClickListener(this);
        findViewById(R.id.rela_bg).setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        if (context instanceof Activity) {
            Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = d.getWidth();
            window.setAttributes(lp);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onDialogClick(v);
        }
    }
}
