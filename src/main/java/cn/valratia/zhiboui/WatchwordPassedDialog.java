package cn.valratia.zhiboui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pink.live.R;

/**
 * Asks whether to open the room a watchword (shared room code) points to. Every button goes to
 * the listener: R.id.ibtn_close_dialog, R.id.btn_watchword_cancel, R.id.btn_watchword_sure.
 */
public class WatchwordPassedDialog extends Dialog implements View.OnClickListener {

    public interface WatchwordPassedListener {
        void onViewClick(View view);
    }

    private final WatchwordPassedListener listener;
    private TextView anchorNameView;
    private String anchorName;

    public WatchwordPassedDialog(Context context, int theme, WatchwordPassedListener listener) {
        super(context, theme);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_watchword_passed);
        setCanceledOnTouchOutside(false);
        getWindow().setGravity(Gravity.CENTER);
        anchorNameView = (TextView) findViewById(R.id.tv_watchword_anchor);
        findViewById(R.id.ibtn_close_dialog).setOnClickListener(this);
        findViewById(R.id.btn_watchword_cancel).setOnClickListener(this);
        findViewById(R.id.btn_watchword_sure).setOnClickListener(this);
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
