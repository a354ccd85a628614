package cn.valratia.aqsystem.live.logic.playing.message;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pink.live.R;

/**
 * Tells the player that the answer time ran out, so they only watch the rest of the show. Shown by
 * AQMainPresenter when the login answer says answer_state 2, and by AQStatePlaying when a question
 * ends without an answer.
 */
public class AQMessageTimeoutDialog extends Dialog implements View.OnClickListener {

    public AQMessageTimeoutDialog(Context context) {
        this(context, R.style.MyDialog);
    }

    public AQMessageTimeoutDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_aq_timeout);
        setCanceledOnTouchOutside(true);
        ((TextView) findViewById(R.id.tv_aq_timeout_msg)).setText("答题超时，本场已无法继续答题，可以继续观看哟");
        TextView ok = (TextView) findViewById(R.id.btn_aq_timeout_ok);
        ok.setText("知道了");
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_aq_timeout_ok) {
            dismiss();
        }
    }
}
