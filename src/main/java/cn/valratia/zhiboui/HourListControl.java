package cn.valratia.zhiboui;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * The hourly ranking badge of the viewer room (整点播报). The room server reports the anchor's
 * rank and a text through system note 5669 type 8 (updateRank/updateShowWord), type 9 closes the
 * badge and type 10 says the list changed. The badge is a label added to the room's settings
 * layout; it shows only while started for an anchor and while it has something to say.
 */
public class HourListControl {

    private final WeakReference<Activity> activityRef;
    private RelativeLayout container;
    private TextView badge;
    private long anchorId;
    private boolean started;
    private boolean closed;
    private int rank;
    private String showWord = "";

    public HourListControl(Activity activity, RelativeLayout container, long anchorId) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.container = container;
        this.anchorId = anchorId;
        this.started = true;
    }

    private TextView ensureBadge() {
        if (badge == null && container != null && activityRef.get() != null) {
            badge = new TextView(activityRef.get());
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            badge.setBackgroundColor(0x80000000);
            badge.setGravity(Gravity.CENTER);
            int pad = (int) (4 * activityRef.get().getResources().getDisplayMetrics().density);
            badge.setPadding(pad * 2, pad, pad * 2, pad);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            badge.setVisibility(View.GONE);
            container.addView(badge, lp);
        }
        return badge;
    }

    private void render() {
        TextView view = ensureBadge();
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (rank > 0) {
            text.append("No.").append(rank);
        }
        if (!TextUtils.isEmpty(showWord)) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(showWord);
        }
        view.setText(text);
        boolean visible = started && !closed && text.length() > 0;
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Type 8: the anchor's place in the hourly list (0 = not listed). */
    public void updateRank(int rank) {
        this.rank = rank;
        closed = false;
        render();
    }

    /** Type 8: the text shown beside the rank. */
    public void updateShowWord(String word) {
        this.showWord = word == null ? "" : word;
        closed = false;
        render();
    }

    /** Type 9: the hourly list is over; hide until the next type 8. */
    public void close() {
        closed = true;
        render();
    }

    /** Type 10: the list changed; show the latest state again. */
    public void refresh() {
        render();
    }

    /** Starts (again) for an anchor; a different anchor drops the previous anchor's state. */
    public void start(long anchorId) {
        if (this.anchorId != anchorId) {
            this.anchorId = anchorId;
            rank = 0;
            showWord = "";
            closed = false;
        }
        started = true;
        render();
    }

    public void stop() {
        started = false;
        render();
    }

    public void release() {
        started = false;
        if (badge != null && container != null) {
            container.removeView(badge);
        }
        badge = null;
        container = null;
    }
}
