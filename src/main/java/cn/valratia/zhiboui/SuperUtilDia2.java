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
 * SuperUtilDialog's "刷新" button: shows the anchor's pull URL and the stream nodes' addresses and
 * asks the anchor's app for them again (SuperUtilRQ types 1 and 6; the answers refresh
 * SuperUtilDialog through 5695).
 */
public class SuperUtilDia2 extends Dialog {

    private final String streamUrl;
    private final String[] ipAddresses;
    private final long anchorId;

    public SuperUtilDia2(Context context, int theme, String streamUrl, String[] ipAddresses, long anchorId) {
        super(context, theme);
        this.streamUrl = streamUrl == null ? "" : streamUrl;
        this.ipAddresses = ipAddresses == null ? new String[0] : ipAddresses;
        this.anchorId = anchorId;
    }

    public void open() {
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.setPadding(pad, pad, pad, pad);
        StringBuilder sb = new StringBuilder(streamUrl);
        for (String ip : ipAddresses) {
            sb.append('\n').append(ip);
        }
        TextView text = new TextView(getContext());
        text.setTextIsSelectable(true);
        text.setText(sb);
        text.setTextColor(0xFF333333);
        root.addView(text);
        Button refresh = new Button(getContext());
        refresh.setText("刷新");
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long self = AppKernelManager.localUser.getAiUserId();
                Gson gson = new Gson();
                SuperUtilRQ pull = new SuperUtilRQ(self, anchorId, 1);
                LogicCenter.getInstance().getJniAdapter().sendCommonRequest(pull.getMsg(), gson.toJson(pull));
                SuperUtilRQ nodes = new SuperUtilRQ(self, anchorId, anchorId, 6);
                LogicCenter.getInstance().getJniAdapter().sendCommonRequest(nodes.getMsg(), gson.toJson(nodes));
                dismiss();
            }
        });
        root.addView(refresh);
        setContentView(root);
        setCanceledOnTouchOutside(true);
    }
}
