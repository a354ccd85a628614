/*
 * Bottom sheet dialog for the share layout. It uses the transparent theme by default, spans the
 * full screen width, slides with a custom animation, and closes on a touch outside it.
 */
package cn.valratia.aqsystem.live.logic.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.layout.WrapLinearLayoutManager;

public class AQShareDialog extends Dialog {

    public AQShareDialog(Context context) {

        // Falls back to the TransDialog style when no theme is given.
        this(context, R.style.TransDialog);
    }

    public AQShareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private void setupLayout() {
        setupWindow();
        WrapLinearLayoutManager layout = new WrapLinearLayoutManager(getContext());
        layout.setOrientation(LinearLayoutManager.VERTICAL);

    }

    /**
     * Runs from onCreate after setContentView, so the window exists when gravity, animation and
     * width are applied.
     */
    private void setupWindow() {
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        Display d = window.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值
        // Only the width is forced to the display width; the height is left as the layout defines
        // it.
        p.width = (d.getWidth()); //宽度设置为屏幕
        window.setAttributes(p);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_aq_share);
        setupLayout();
    }
}
