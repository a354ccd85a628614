/*
 * A centred confirmation dialog whose OK area forwards its click to the ChongDialogListener passed
 * in; the layout is inflated in onCreate, so its views exist only once the dialog is shown.
 */
package cn.valratia.zhiboui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.pink.live.R;

public class PhoneDialog extends Dialog implements View.OnClickListener
{
	private Context context;
    private RelativeLayout okButton;
    public ChongDialogListener listener;
    
    /**
     * context must be an Activity, because initViews casts it; listener must be non-null, since
     * every click goes to it.
     */
    public PhoneDialog(Context context,int theme,ChongDialogListener listener)
    {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }
    
    private void initViews()
    {
    	okButton = (RelativeLayout) this.findViewById(R.id.ll_phone_ok);
    	okButton.setOnClickListener(this);
        
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.MyDialog);
        ((Activity)context).getWindowManager();
        WindowManager.LayoutParams p = window.getAttributes();
        window.setAttributes(p);
        
    }

    public interface ChongDialogListener
    {
        public void onOkClick(View v);
    }

    @Override
    public void onClick(View v)
    {
 
        listener.onOkClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhibo_phone_dialog);
        initViews();
    }

}
