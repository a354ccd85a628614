/*
 * A screen-wide dialog anchored to the bottom, with two option rows and a background area; a click
 * on any of the three goes straight to the listener. The layout is set in onCreate, so initViews
 * runs only when the dialog is first shown. The wei row is hidden when zhiValue is greater than
 * weiValue.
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
import android.widget.RelativeLayout;

import com.pink.live.R;

public class ChongDialog extends Dialog implements View.OnClickListener{

    private RelativeLayout bgLayout;
    /**
     * Must be set before the user can tap, because onClick calls it without a null check.
     */
    public ChongDialogListener listener;
    private LinearLayout zhiLayout;
    private LinearLayout weiLayout;
    private Context context;
    private int zhiValue;
    private int weiValue;

    private void initViews(){
        zhiLayout = (LinearLayout)findViewById(R.id.ll_dia_zhi);
        weiLayout = (LinearLayout)findViewById(R.id.ll_dia_wei);
        bgLayout = (RelativeLayout)findViewById(R.id.rela_bg);
        // When the two values are equal, both rows stay visible.
        if (zhiValue > weiValue){
            weiLayout.setVisibility(View.GONE);
        }
        zhiLayout.setOnClickListener(this);
        weiLayout.setOnClickListener(this);
        bgLayout.setOnClickListener(this);
        // A tap outside the window cancels the dialog without notifying the listener.
        this.setCanceledOnTouchOutside(true); // 设置窗口外触摸关闭对话框
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams lp = window.getAttributes();
        // Only the width is forced to the display width; the height stays as the theme and layout
        // give it.
        lp.width = d.getWidth(); // 宽度为屏幕宽度
        window.setAttributes(lp);
    }

    public interface ChongDialogListener{
        public void onViewClick(View v);
    }

    @Override
    public void onClick(View v) {
        // The listener gets the raw view and must tell the two rows and the background apart by
        // view id.
        listener.onViewClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhibo_chong_dialog);
        initViews();

    }

    /**
     * Protected, so only code in this package or a subclass can create the dialog.
     */
    protected ChongDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
}
