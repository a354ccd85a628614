package cn.valratia.zhiboui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirovio.sina.libcommon.crs.req.SuperUtilRQ;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.google.gson.Gson;

/**
 * SuperUtilDialog's "断流" button: asks for confirmation, then asks the room server to cut the
 * anchor's stream (SuperUtilRQ type 5; the server ends the anchor's show).
 */
public class SuperUtilDia1 extends Dialog {

    /** SuperUtilRQ type of the cut-stream request (1/3/6 are queries, 2/4/7 their answers). */
    static final int TYPE_CUT_STREAM = 5;

    private final long anchorId;

    public SuperUtilDia1(Context context, int theme, long anchorId) {
        super(context, theme);
        this.anchorId = anchorId;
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
        text.setText("确定断开主播 " + anchorId + " 的推流？");
        text.setTextColor(0xFF333333);
        root.addView(text);
        LinearLayout buttons = new LinearLayout(getContext());
        Button cancel = new Button(getContext());
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button ok = new Button(getContext());
        ok.setText("断流");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuperUtilRQ rq = new SuperUtilRQ(AppKernelManager.localUser.getAiUserId(), anchorId, TYPE_CUT_STREAM);
                LogicCenter.getInstance().getJniAdapter().sendCommonRequest(rq.getMsg(), new Gson().toJson(rq));
                dismiss();
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);
        setContentView(root);
        setCanceledOnTouchOutside(true);
    }
}
