package cn.valratia.zhiboui;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pink.live.R;

import java.lang.ref.WeakReference;

/**
 * The "hot activity" (热门活动) entry of both room screens: one per room, so static. init binds it
 * to the room's settings layout (fl_zhibo_set) and the anchor/family, load shows the entry,
 * refresh re-applies visibility, release drops it. Tapping opens the activity page for the room
 * in a RoomHuoDongDialog. Hidden while a game is shown full screen (setGameLive) or while
 * setShowing(false).
 */
public class WebHuoDongWrap {

    /** The activity page of a room (inferred address, same host as the room's other web pages). */
    static final String PAGE_URL = "http://app.media.example/frontend/web/index.php?r=activity/room";

    private static WeakReference<Activity> activityRef;
    private static WeakReference<RelativeLayout> containerRef;
    private static TextView entry;
    private static long anchorId;
    private static long familyId;
    private static boolean showing = true;
    private static boolean gameLive;
    private static boolean loaded;

    private WebHuoDongWrap() {
    }

    public static void init(Activity activity, RelativeLayout container, long anchor, long family) {
        release();
        activityRef = new WeakReference<Activity>(activity);
        containerRef = new WeakReference<RelativeLayout>(container);
        anchorId = anchor;
        familyId = family;
        showing = true;
        gameLive = false;
    }

    static String pageUrl() {
        return PAGE_URL + "&anchor_id=" + anchorId + "&family_id=" + familyId;
    }

    /** Adds the entry to the settings layout and shows it. */
    public static void load() {
        Activity activity = activityRef == null ? null : activityRef.get();
        RelativeLayout container = containerRef == null ? null : containerRef.get();
        if (activity == null || container == null) {
            return;
        }
        if (entry == null) {
            final TextView view = new TextView(activity);
            view.setText("热门活动");
            view.setTextColor(Color.WHITE);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(0x80000000);
            int pad = (int) (4 * activity.getResources().getDisplayMetrics().density);
            view.setPadding(pad * 2, pad, pad * 2, pad);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity a = activityRef == null ? null : activityRef.get();
                    if (a != null && !a.isFinishing()) {
                        new RoomHuoDongDialog(a, R.style.MyphotoDialog, pageUrl()).showDialog();
                    }
                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            container.addView(view, lp);
            entry = view;
        }
        loaded = true;
        refresh();
    }

    /** Re-applies visibility; loads the entry first if the room has not loaded it yet. */
    public static void refresh() {
        if (!loaded) {
            if (activityRef != null && showing) {
                load();
            }
            return;
        }
        if (entry != null) {
            entry.setVisibility(showing && !gameLive ? View.VISIBLE : View.GONE);
        }
    }

    public static void setShowing(boolean show) {
        showing = show;
        if (entry != null) {
            refresh();
        }
    }

    public static void setGameLive(boolean live) {
        gameLive = live;
    }

    public static void release() {
        if (entry != null) {
            RelativeLayout container = containerRef == null ? null : containerRef.get();
            if (container != null) {
                container.removeView(entry);
            }
        }
        entry = null;
        loaded = false;
        activityRef = null;
        containerRef = null;
    }
}
