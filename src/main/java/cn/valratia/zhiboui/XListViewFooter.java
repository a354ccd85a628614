package cn.valratia.zhiboui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pink.live.R;

/**
 * The load-more footer of MyPullListView. Pulling up past the end raises its bottom margin.
 * States: 0 tap or pull for more, 1 release to load, 2 loading.
 */
public class XListViewFooter extends LinearLayout {

    private static final String[] HINTS = {"查看更多", "松开载入更多", "正在加载…"};

    private final View content;
    private final TextView hintView;

    public XListViewFooter(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content = root.findViewById(R.id.xlistview_footer_content);
        hintView = (TextView) root.findViewById(R.id.xlistview_footer_hint);
        setState(0);
    }

    public void setState(int state) {
        if (state >= 0 && state < HINTS.length) {
            hintView.setText(HINTS[state]);
        }
    }

    public void setBottomMargin(int height) {
        if (height < 0) {
            return;
        }
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        params.bottomMargin = height;
        content.setLayoutParams(params);
    }

    public int getBottomMargin() {
        return ((LayoutParams) content.getLayoutParams()).bottomMargin;
    }

    /**
     * Collapses the footer (no more pages).
     */
    public void hide() {
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        params.height = 0;
        content.setLayoutParams(params);
    }

    public void show() {
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        content.setLayoutParams(params);
    }
}
