package cn.valratia.zhiboui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pink.live.R;

/**
 * A one-message notice with an OK button.
 */
public class ToastTextDialog extends Dialog {

    private TextView messageView;
    private String message;

    public ToastTextDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_toast_text);
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.CENTER);
        messageView = (TextView) findViewById(R.id.tv_toast_text);
        findViewById(R.id.btn_toast_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        showMessage();
    }

    /**
     * May be called before or after show().
     */
    public void setMessage(String message) {
        this.message = message;
        showMessage();
    }

    private void showMessage() {
        if (messageView != null) {
            messageView.setText(message == null ? "" : message);
        }
    }
}
