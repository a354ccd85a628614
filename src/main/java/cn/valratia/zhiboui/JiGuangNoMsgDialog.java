package cn.valratia.zhiboui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pink.live.R;

/**
 * Shown when a push message or a watchword names an anchor who is not live: the anchor's nick
 * and one button that closes it.
 */
public class JiGuangNoMsgDialog extends Dialog {

    private final String nickName;

    public JiGuangNoMsgDialog(Context context, int theme, String nickName) {
        super(context, theme);
        this.nickName = nickName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_jiguang_no_msg);
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.CENTER);
        ((TextView) findViewById(R.id.tv_jiguang_msg)).setText(nickName == null ? "" : nickName);
        findViewById(R.id.btn_jiguang_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Shows the dialog unless its activity is already finishing.
     */
    public void showDialog() {
        try {
            show();
        } catch (Exception e) {
            // the window of a finished activity is gone
        }
    }
}
