package cn.valratia.cusactlayout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valratia.activity.custom.MyListView;
import cn.valratia.cusactlayout.adapter.DuobaoAdapter;
import cn.valratia.cusactlayout.entity.DuoBaoEntity;

import com.brirovio.sina.libcommon.crs.duobaoentity.DuobaoInfo_101;
import com.brirovio.sina.libcommon.crs.duobaoentity.DuobaoInfo_102;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.widget.AnimationDrawablePlay;
import com.pink.live.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The room's activity column (declared empty in zhibo_lookroom_fragment / zhibo_playroom_fragment):
 * it builds its panels itself: the family's recommended anchor, the fish game (GameLogic), duobao
 * and the web activity list (RightListForWeb). Recommendation and duobao rounds have no data
 * service known to this app: the panels show what the room screens and the room server's notices
 * (5669 type 100-102) hand them.
 */
public class CusActLayout extends RelativeLayout {

    /**
     * Which purchase a WeChat pay result belongs to; the Me page sets 1 before opening the
     * duobao page.
     */
    public static int duobaoStage = 0;
    private boolean gameLive;

    /**
     * Told when the column's tabs open or close: 0 all closed, 1 recommended anchor open, 2 fish
     * game open, 3 duobao open. The room screens swap the family name and the count they show.
     */
    public interface onOpenStateChangedListener {
        void onStateChanged(int type);
    }

    private static final int TAB_NONE = 0;
    private static final int TAB_TUIJIAN = 1;
    private static final int TAB_DUOBAO = 3;
    /** Duobao progress refresh period while the timer runs. */
    private static final long DB_PERIOD_MS = 30000;

    private onOpenStateChangedListener mOnOpenStateChangedListener;
    private WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
    private final LinearLayout column;
    private final RelativeLayout tuijianPanel;
    private final TextView tuijianText;
    private final RelativeLayout buyuPanel;
    private final RelativeLayout duobaoPanel;
    private final ImageView duobaoIcon;
    private final TextView duobaoText;
    private final MyListView duobaoList;
    private final MyListView rightList;
    private final GameLogic mGameLogic;
    private RightListForWeb rightListForWeb;
    private DuobaoAdapter duobaoAdapter;
    private final List<DuoBaoEntity> duobaoEntitys = new ArrayList<>();
    private int openTab = TAB_NONE;
    private long familyId;
    private long tuijianZhuboId;
    private boolean dbTimerRunning;
    private int duobaoProgress;
    private long duobaoTickets;

    private final Runnable dbTick = new Runnable() {
        @Override
        public void run() {
            if (dbTimerRunning) {
                updateDuobao(false, false);
                postDelayed(this, DB_PERIOD_MS);
            }
        }
    };

    public CusActLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layouts declare the column empty; its panels are built here, top to bottom: the
        // family's recommended anchor, the fish game, duobao, then the web activity list.
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tuijianPanel = new RelativeLayout(context);
        tuijianText = new TextView(context);
        tuijianText.setTextColor(0xFFFFFFFF);
        tuijianPanel.addView(tuijianText);
        tuijianPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTab(TAB_TUIJIAN);
            }
        });
        column.addView(tuijianPanel);

        buyuPanel = new RelativeLayout(context);
        ImageView buyuIcon = new ImageView(context);
        buyuPanel.addView(buyuIcon);
        TextView buyuNum = new TextView(context);
        buyuNum.setId(R.id.tv_buyu_num);
        buyuNum.setTextColor(0xFFFFFFFF);
        buyuPanel.addView(buyuNum);
        RelativeLayout buyuTip = new RelativeLayout(context);
        buyuTip.setVisibility(View.GONE);
        buyuPanel.addView(buyuTip);
        MyListView buyuList = new MyListView(context);
        buyuPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getmGameLogic().showLookFloat();
            }
        });
        column.addView(buyuPanel);
        mGameLogic = new GameLogic(buyuPanel, buyuIcon, buyuTip, buyuList, this);

        duobaoPanel = new RelativeLayout(context);
        duobaoIcon = new ImageView(context);
        duobaoIcon.setId(R.id.iv_cusact_anim);
        duobaoPanel.addView(duobaoIcon);
        duobaoText = new TextView(context);
        duobaoText.setTextColor(0xFFFFFFFF);
        duobaoPanel.addView(duobaoText);
        duobaoList = new MyListView(context);
        duobaoList.setVisibility(View.GONE);
        column.addView(duobaoPanel);
        column.addView(duobaoList);
        duobaoPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTab(TAB_DUOBAO);
            }
        });

        rightList = new MyListView(context);
        rightList.setVisibility(View.GONE);
        column.addView(rightList);

        tuijianPanel.setVisibility(View.GONE);
        buyuPanel.setVisibility(View.GONE);
        duobaoPanel.setVisibility(View.GONE);
    }

    // ------------------------------------------------------------------ tabs

    public void setmOnOpenStateChangedListener(onOpenStateChangedListener listener) {
        this.mOnOpenStateChangedListener = listener;
    }

    private void toggleTab(int tab) {
        openTab = openTab == tab ? TAB_NONE : tab;
        duobaoList.setVisibility(openTab == TAB_DUOBAO ? View.VISIBLE : View.GONE);
        if (mOnOpenStateChangedListener != null) {
            mOnOpenStateChangedListener.onStateChanged(openTab);
        }
    }

    public boolean isTabOpen() {
        return openTab != TAB_NONE;
    }

    public void closeAllTabs() {
        if (openTab != TAB_NONE) {
            toggleTab(openTab);
        }
    }

    public void setTuijianVisiable(int visibility) {
        tuijianPanel.setVisibility(visibility);
        refreshVisibility();
    }

    public void setBuyuVisiable(int visibility) {
        buyuPanel.setVisibility(visibility);
        refreshVisibility();
    }

    public void setDuobaoVisiable(int visibility) {
        duobaoPanel.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            duobaoList.setVisibility(View.GONE);
        }
        refreshVisibility();
    }

    public GameLogic getmGameLogic() {
        return mGameLogic;
    }

    // ------------------------------------------------------------------ room binding

    /** Binds the column to a room screen; the web activity list loads once per column. */
    public void setActivity(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        if (rightListForWeb == null && activity != null) {
            rightListForWeb = new RightListForWeb(activity, rightList);
        }
    }

    public RightListForWeb getRightListForWeb() {
        return rightListForWeb;
    }

    /** Redraws the rotating web entries and replays their icons. */
    public void refreshRightListSelection() {
        if (rightListForWeb != null && rightListForWeb.getCurrent() != null) {
            rightListForWeb.getCurrent().notifyDataSetChanged();
            rightListForWeb.playAnimations();
        }
    }

    /** Stops what runs while the room is in the background or switching anchors. */
    public void pauseActivity() {
        closeAllTabs();
        pauseDb();
    }

    /** Back in the foreground: the duobao timer runs again if it ran before. */
    public void resume(boolean timerWasRunning) {
        if (timerWasRunning) {
            startDbTimer(false);
        }
    }

    public void release() {
        pauseDb();
        closeAllTabs();
        if (rightListForWeb != null) {
            rightListForWeb.release();
            rightListForWeb = null;
        }
        mGameLogic.hide();
        mOnOpenStateChangedListener = null;
    }

    // ------------------------------------------------------------------ recommended anchor

    public void setFamilyId(long familyId) {
        this.familyId = familyId;
    }

    /** The anchor the family recommends (0 = none), shown in the first panel. */
    public void setTuijianZhubo(long anchorId) {
        tuijianZhuboId = anchorId;
        tuijianText.setText(anchorId == 0 ? "" : String.valueOf(anchorId));
    }

    public long getTuijianZhuboId() {
        return tuijianZhuboId;
    }

    /**
     * The anchor's room: the recommended anchor is the anchor of the room while the family has
     * no other to show (no recommendation service is known to this app).
     */
    public void fetchTuijian(long familyId) {
        setFamilyId(familyId);
        if (tuijianZhuboId == 0 && activityRef.get() != null) {
            tuijianPanel.setVisibility(familyId != 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void loadTuijianInfo(Activity activity, int familyId, boolean reset) {
        setActivity(activity);
        if (reset) {
            setTuijianZhubo(0L);
        }
        fetchTuijian(familyId);
    }

    /** Viewer room: the family of the anchor watched. */
    public void initFamily(Activity activity, int familyId, boolean reset) {
        loadTuijianInfo(activity, familyId, reset);
    }

    public void requestRecommend(int familyId) {
        fetchTuijian(familyId);
    }

    /** Switching anchors: the new anchor becomes the recommended one (0 clears it). */
    public void resetAnchor(long anchorId) {
        setTuijianZhubo(anchorId);
    }

    public void resetRecommend() {
        closeAllTabs();
        stopTuijianVideo();
    }

    /** The recommended anchor's preview plays only while its tab is open. */
    public void stopTuijianVideo() {
        if (openTab == TAB_TUIJIAN) {
            toggleTab(TAB_TUIJIAN);
        }
    }

    // ------------------------------------------------------------------ duobao

    /** Viewer room: the duobao rows and the purchase result listener. */
    public void setDuobaoAdapter(Activity activity) {
        setActivity(activity);
        duobaoAdapter = new DuobaoAdapter(activity, duobaoEntitys);
        duobaoAdapter.setOnPaid(new Runnable() {
            @Override
            public void run() {
                loadDuobaoInfo(false, false);
            }
        });
        duobaoList.setAdapter(duobaoAdapter);
    }

    public DuobaoAdapter getDuobaoAdapter() {
        return duobaoAdapter;
    }

    public List<DuoBaoEntity> getDuobaoEntitys() {
        return duobaoEntitys;
    }

    /** Plays the draw animation on the duobao icon (a draw notice arrived). */
    public void addAnimState() {
        if (duobaoPanel.getVisibility() == View.VISIBLE) {
            AnimationDrawablePlay.create().bindImageView(duobaoIcon).start(R.drawable.cusact_ani);
        }
    }

    public void resetDuobaoProgress() {
        duobaoProgress = 0;
        duobaoTickets = 0;
        for (DuoBaoEntity e : duobaoEntitys) {
            e.setJoined(0);
        }
        renderDuobao();
    }

    /** 5669 type 101: progress of the running round (percent). */
    public void setDuobaoJindu(DuobaoInfo_101 info) {
        if (info != null) {
            duobaoProgress = info.getProgress();
            renderDuobao();
        }
    }

    /** 5669 type 102: tickets bought in this room. */
    public void setDuobaoPiao(DuobaoInfo_102 info) {
        if (info != null) {
            duobaoTickets = info.getNum();
            renderDuobao();
        }
    }

    /**
     * Shows the panel when duobao is switched on (first load) and redraws it; afterDraw also
     * clears the finished round.
     */
    public void loadDuobaoInfo(boolean first, boolean afterDraw) {
        if (first) {
            setDuobaoVisiable(UtilSwitch.getInstance().isDuoBaoVisible() ? View.VISIBLE : View.GONE);
        }
        if (afterDraw) {
            resetDuobaoProgress();
        }
        renderDuobao();
    }

    /** Anchor room: same as loadDuobaoInfo. */
    public void updateDuobao(boolean first, boolean afterDraw) {
        loadDuobaoInfo(first, afterDraw);
    }

    public void refreshDuobao(boolean animate) {
        renderDuobao();
        if (animate) {
            addAnimState();
        }
    }

    private void renderDuobao() {
        duobaoText.setText(duobaoProgress + "%" + (duobaoTickets > 0 ? "  " + duobaoTickets : ""));
        if (duobaoAdapter != null) {
            duobaoAdapter.notifyDataSetChanged();
        }
    }

    public void startDbTimer(boolean now) {
        removeCallbacks(dbTick);
        dbTimerRunning = true;
        postDelayed(dbTick, now ? 0 : DB_PERIOD_MS);
    }

    public boolean isTimerRunning() {
        return dbTimerRunning;
    }

    public void pauseDb() {
        dbTimerRunning = false;
        removeCallbacks(dbTick);
    }

    /** While the anchor streams a game, the column stays hidden so it does not cover the game. */
    public void setIsGameLive(boolean gameLive) {
        this.gameLive = gameLive;
    }

    /**
     * Shows the column while any of its panels is visible (and no game is live) and hides it otherwise.
     */
    public void refreshVisibility() {
        boolean anyVisible = false;
        for (int i = 0; i < column.getChildCount(); i++) {
            if (column.getChildAt(i).getVisibility() == View.VISIBLE) {
                anyVisible = true;
                break;
            }
        }
        setVisibility(anyVisible && !gameLive ? View.VISIBLE : View.GONE);
    }

    /**
     * Called when the rows of a panel change (type 1: the fish-game seats); the column measures
     * again to fit them.
     */
    public void setRelaAndListHeight(List<?> rows, int type) {
        refreshVisibility();
        requestLayout();
    }
}
