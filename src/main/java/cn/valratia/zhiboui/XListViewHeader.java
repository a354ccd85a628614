package cn.valratia.zhiboui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pink.live.R;

/**
 * The pull-to-refresh header of MyPullListView. Its visible height follows the finger; the
 * content (R.id.xlistview_header_content, a fixed height) shows the state hint.
 * States: 0 pull to refresh, 1 release to refresh, 2 refreshing.
 */
public class XListViewHeader extends LinearLayout {

    private static final String[] HINTS = {"下拉刷新", "松开刷新", "正在刷新…"};

    private final LinearLayout container;
    private final TextView hintView;
    private int state = -1;

    public XListViewHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        container.setGravity(Gravity.BOTTOM);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        RelativeLayout content = (RelativeLayout) container.findViewById(R.id.xlistview_header_content);
        ViewGroup.LayoutParams contentParams = content.getLayoutParams();
        contentParams.height = (int) (48 * context.getResources().getDisplayMetrics().density);
        content.setLayoutParams(contentParams);
        hintView = new TextView(context);
        hintView.setTextSize(14);
        RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        content.addView(hintView, hintParams);
        setState(0);
    }

    public void setState(int state) {
        if (state == this.state || state < 0 || state >= HINTS.length) {
            return;
        }
        this.state = state;
        hintView.setText(HINTS[state]);
    }

    public void setVisiableHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LayoutParams params = (LayoutParams) container.getLayoutParams();
        params.height = height;
        container.setLayoutParams(params);
    }

    public int getVisiableHeight() {
        return container.getLayoutParams().height;
    }
}
