package cn.valratia.zhiboui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pink.live.R;

/**
 * Tells that the room a watchword points to may not be shown. The buttons go to the listener:
 * R.id.ibtn_close_dialog, R.id.btn_watchword_know.
 */
public class WatchwordDenyDialog extends Dialog implements View.OnClickListener {

    public interface WatchwordDenyListener {
        void onViewClick(View view);
    }

    private final WatchwordDenyListener listener;
    private TextView anchorNameView;
    private String anchorName;

    public WatchwordDenyDialog(Context context, int theme, WatchwordDenyListener listener) {
        super(context, theme);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_watchword_deny);
        setCanceledOnTouchOutside(false);
        getWindow().setGravity(Gravity.CENTER);
        anchorNameView = (TextView) findViewById(R.id.tv_watchword_anchor);
        findViewById(R.id.ibtn_close_dialog).setOnClickListener(this);
        findViewById(R.id.btn_watchword_know).setOnClickListener(this);
        showAnchorName();
    }

    /**
     * Callers set the name after show(); it is kept and shown once the views exist.
     */
    public void setAnchorName(String name) {
        this.anchorName = name;
        showAnchorName();
    }

    private void showAnchorName() {
        if (anchorNameView != null) {
            anchorNameView.setText(anchorName == null ? "" : anchorName);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onViewClick(v);
        }
    }
}
