package cn.valratia.zhiboui;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * SuperUtilDialog: one diagnostic value shown in full (the list row cuts it). Tapping the text
 * copies it.
 */
public class SuperUtilDiaforClick extends Dialog {

    private final String value;

    public SuperUtilDiaforClick(Context context, int theme, String value) {
        super(context, theme);
        this.value = value == null ? "" : value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(getContext());
        text.setTextIsSelectable(true);
        text.setText(value);
        text.setTextColor(0xFF333333);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) {
                    cm.setPrimaryClip(ClipData.newPlainText("superutil", value));
                    Toast.makeText(getContext(), "已复制", Toast.LENGTH_SHORT).show();
                }
            }
        });
        root.addView(text);
        setContentView(root);
        setCanceledOnTouchOutside(true);
    }
}
