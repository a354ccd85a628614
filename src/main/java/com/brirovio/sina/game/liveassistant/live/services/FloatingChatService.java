/*
 * Runs two system overlay windows for live chat: a collapsed bar showing the latest message and
 * audience count, and an expanded panel with the full message list and a send box. The static
 * start, show and dismiss methods send start commands carrying an ACTION extra; ACTION_START
 * inflates and adds both windows hidden, while SHOW and HIDE only change the collapsed bar.
 * InfoMsg and EventMsgUserCount events arrive over EventBus on the main thread and update the list
 * and labels, and typed text leaves as an EventMsgSend. Both windows read one static drag offset,
 * so each reopens where the other was last moved.
 */
package com.brirovio.sina.game.liveassistant.live.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovio.sina.game.liveassistant.R;
import com.brirovio.sina.game.liveassistant.live.bean.EventMsgSend;
import com.brirovio.sina.game.liveassistant.live.bean.EventMsgUserCount;
import com.brirovio.sina.game.liveassistant.live.subpresenter.message.MessageAdapter;
import com.brirovio.sina.libcommon.info.InfoMsg;
import com.brirovio.sina.libcommon.utils.TextSpanBuild;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatingChatService extends Service implements View.OnClickListener{

    /**
     * Intent extra key read in onStartCommand; its value is one of the ACTION_* codes below.
     */
    public static final String ACTION = "action";
    public static final int ACTION_START = 0x00;
    public static final int ACTION_SHOW = 0x01;
    public static final int ACTION_HIDE = 0x02;

    /**
     * Static offset in pixels, relative to TOP|CENTER_HORIZONTAL gravity, shared by both windows
     * and kept across service instances in the process; drags add to it and turning to portrait
     * raises y to at least 60.
     */
    private static int offsetX = 0;
    private static int offsetY = 50;
    /**
     * down/up hold view-local coordinates used for the drag threshold, while the raw fields hold
     * screen coordinates used to move the window by deltas.
     */
    private int downX;
    private int downY;
    private int upX;
    private int upY;
    private int downRawX;
    private int downRawY;
    private int moveRawX;
    private int moveRawY;
    // 手指松开时是否发生了拖动
    boolean moved;

    // 是否显示浮动窗口
    static boolean shown = false;

    /**
     * Set in initViews during ACTION_START; every add, move and remove of both windows goes
     * through it.
     */
    WindowManager windowManager;
    /**
     * Built by getParams with the focus flags for each state; updateLayoutPosition writes the
     * shared offset into whichever one it is given.
     */
    WindowManager.LayoutParams collapsedParams, expandedParams;
    LayoutInflater inflater;
    RelativeLayout collapsedLayout;
    LinearLayout contentLayout;

    // “打开”小窗布局
    RelativeLayout expandedLayout;
    // 手势操作
    GestureDetector gestureDetector;
    // 当前是收起还是打开
    private boolean collapsed;

    private ImageView collapsedShowMoreBtn;
    private TextView lastMsgView;
    private TextView collapsedUserCountView;
    private TextView expandedUserCountView;

    private ImageView expandedShowMoreBtn;

    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    /**
     * Backing list handed to MessageAdapter; it is created in onCreate before EventBus
     * registration and gets one entry per received InfoMsg.
     */
    LinkedList<InfoMsg> messages;
    InfoMsg lastMessage;

    /**
     * Copies the shared offset into the given params and applies them; the layout must already be
     * attached to windowManager, which ACTION_START does for both windows.
     */
    private void updateLayoutPosition(RelativeLayout layout, WindowManager.LayoutParams params) {
        params.x = offsetX;
        params.y = offsetY;
        windowManager.updateViewLayout(layout, params);
    }

    // 初始化布局数据
    private void initViews() {
        // Uses the application context so the overlays are not tied to an activity; inflating with
        // a null parent is fine because WindowManager supplies the root params on addView.
        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        inflater = LayoutInflater.from(getApplication());
        collapsedLayout = (RelativeLayout) inflater.inflate(R.layout.floating_tools_chat, null);
        expandedLayout = (RelativeLayout) inflater.inflate(R.layout.floating_tools_chat_more, null);
    }

    // 初始化浮动窗口 - 收起的View
    private void addCollapsedView() {
        // collapsed starts true, so the first onSwichtMore opens the expanded panel.
        collapsedParams = getParams(true);
        collapsed = true;
        windowManager.addView(collapsedLayout, collapsedParams);
        // Added but hidden; it appears only through ACTION_SHOW or a switch back from the expanded
        // panel.
        collapsedLayout.setVisibility(View.GONE);
    }

    /**
     * Sends ACTION_HIDE only while the static shown flag is set, then clears it; HIDE hides just
     * the collapsed bar, and the service and both windows stay attached.
     */
    public static void dismiss(Context ctx) {
        if(shown) {
            Intent moreIntent = new Intent(ctx, FloatingChatService.class);
            moreIntent.putExtra(ACTION, ACTION_HIDE);
            ctx.startService(moreIntent);
            shown = false;
        }
    }

    // 初始化浮动窗口 - 展开的View
    private void addExpandedView() {
        contentLayout = (LinearLayout) expandedLayout.findViewById(R.id.float_main_content);
        expandedParams = getParams(false);
        windowManager.addView(expandedLayout, collapsedParams);
        // Stays hidden until onSwichtMore shows it.
        expandedLayout.setVisibility(View.GONE);
    }

    // 初始化事件监听
    private void initListeners() {
        // The detector's listener keeps the default single-tap handling; FloatingListener feeds it
        // every touch event.
        gestureDetector = new GestureDetector(FloatingChatService.this, new MyOnGestureListener());

        // Each window gets its own FloatingListener, but both write the same service fields and
        // static offset, so a drag on either moves the shared position.
        collapsedLayout.setOnTouchListener(new FloatingListener());
        expandedLayout.setOnTouchListener(new FloatingListener());
        // 处理返回键，返回键自适应切换回到小窗
        expandedLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key action is not checked, so both down and up reach here; the collapsed test
                // lets only the first switch back, since onSwichtMore sets collapsed to true.
                // Returning false leaves the event unconsumed.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (collapsed == false) {
                        onSwichtMore();
                    }
                }
                return false;
            }
        });

        // Both bind methods look up children of layouts that initViews must already have inflated.
        bindCollapsedViews();
        bindExpandedViews();
    }

    private void bindCollapsedViews() {
        collapsedShowMoreBtn = (ImageView) collapsedLayout.findViewById(R.id.btn_show_more);
        lastMsgView = (TextView) collapsedLayout.findViewById(R.id.tv_last_msg);
        collapsedUserCountView = (TextView) collapsedLayout.findViewById(R.id.tv_user_count);

        // The show-more buttons in both layouts share the id btn_show_more, so onClick handles
        // them in one branch.
        collapsedShowMoreBtn.setOnClickListener(this);
    }
    private void bindExpandedViews() {
        expandedUserCountView = (TextView) expandedLayout.findViewById(R.id.tv_user_count);
        expandedShowMoreBtn = (ImageView) expandedLayout.findViewById(R.id.btn_show_more);

        expandedShowMoreBtn.setOnClickListener(this);

        expandedLayout.findViewById(R.id.et_main_content).setOnClickListener(this);
        expandedLayout.findViewById(R.id.tools_btn_send).setOnClickListener(this); // send message

        recyclerView = (RecyclerView) expandedLayout.findViewById(R.id.rv_chat_content);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(expandedLayout.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is given the live messages list, so notifyDataSetChanged after each add is
        // enough to show new entries; user-name clicks do nothing here.
        adapter = new MessageAdapter(expandedLayout.getContext(), new TextSpanBuild.IUserNameClick() {
            @Override
            public void onUserNameClick(long userId, String name, int type) {
            }
        }, messages, true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The process-wide shown flag skips repeat requests; it is set when the command is sent, not
     * when the bar actually appears.
     */
    public static void show(Context ctx) {
        if(shown)
            return;

        Intent moreIntent = new Intent(ctx, FloatingChatService.class);
        moreIntent.putExtra(ACTION, ACTION_SHOW);
        ctx.startService(moreIntent);

        shown = true;
    }

    /**
     * Sends ACTION_START with no guard, so each call runs initViews and adds windows again.
     */
    public static void start(Context ctx) {
        Intent startIntent = new Intent(ctx, FloatingChatService.class);
        startIntent.putExtra(ACTION, ACTION_START);
        ctx.startService(startIntent);
    }

    /**
     * Runs on the main thread because it touches views. It is registered from onCreate, but
     * lastMsgView, adapter and recyclerView exist only after ACTION_START.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventMsgDeal(InfoMsg msg) {
        messages.add(msg);
        // Errors while building the span are swallowed, so the list still refreshes even if the
        // collapsed label cannot update.
        try {
            lastMessage = msg;
            if(lastMessage != null) {
                SpannableString span = TextSpanBuild.buildChatSpan(this, msg, null);
                lastMsgView.setText(span);
                lastMsgView.invalidate();
            }
        } catch(Exception e){
        }
        adapter.notifyDataSetChanged();
        // Scrolls to the newest entry: with 5 messages it scrolls to index 4.
        recyclerView.smoothScrollToPosition(messages.size() - 1);
    }

    /**
     * Writes the same text to both windows so whichever is visible shows the current count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventUserCountDeal(EventMsgUserCount userCount) {
        collapsedUserCountView.setText(userCount.getCount());
        expandedUserCountView.setText(userCount.getCount());
    }

    //公共的LayoutParams
    public LayoutParams getParams(boolean collapsed) {
        // Window type ends up TOAST on API levels KITKAT through N and PHONE above N or below
        // KITKAT; API 24 (N) gets TOAST, API 26 gets PHONE.
        LayoutParams params = new LayoutParams();
        params.type = LayoutParams.TYPE_TOAST;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                params.type = LayoutParams.TYPE_PHONE;
            } else {
                params.type = LayoutParams.TYPE_TOAST;
            }
        } else {
            params.type = LayoutParams.TYPE_PHONE;
        }

        // A per-pixel alpha format so transparent parts of the layouts show what lies beneath.
        params.format = PixelFormat.RGBA_8888;

        // The collapsed bar is NOT_FOCUSABLE so keys stay with the app below; the expanded panel
        // drops that flag so its EditText can focus, uses NOT_TOUCH_MODAL so outside touches pass
        // through, and WATCH_OUTSIDE_TOUCH so they still arrive as ACTION_OUTSIDE.
        if(collapsed) {
            params.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        } else {
            params.flags = LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }

        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        // With this gravity x is an offset from screen center and y from the top, so offsetX 0
        // keeps the window centered.
        params.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        params.x = offsetX;
        params.y = offsetY;

        return params;
    }

    /**
     * Used only as a started service; binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_show_more) {
            onSwichtMore();
        } else if (id == R.id.tools_btn_send) {
            // Reads and clears the input, then publishes the text even when it is empty; the time
            // field is always 0 from here.
            EditText et = (EditText) expandedLayout.findViewById(R.id.et_main_content);
            String content = et.getText().toString();
            et.setText("");

            EventBus.getDefault().post(new EventMsgSend(content, 0));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On turning portrait, a y below 60 is raised to 60 and the visible window moved: the
        // initial offsetY of 50 becomes 60, while 120 is left alone.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(offsetY < 60) {
                offsetY = 60;
                if(!collapsed)
                    updateLayoutPosition(expandedLayout, expandedParams);
                else
                    updateLayoutPosition(collapsedLayout, collapsedParams);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The list is created before registering so no delivered event sees it null.
        messages = new LinkedList<>();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // collapsedLayout is set only by ACTION_START, which adds both windows together, so one
        // check covers removing both.
        if (collapsedLayout != null) {
            windowManager.removeView(collapsedLayout);
            windowManager.removeView(expandedLayout);
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without the extra, is treated as ACTION_START.
        int action = intent != null ? intent.getIntExtra(ACTION, ACTION_START) : ACTION_START;

        switch (action){
            case ACTION_START:
                // Order matters: layouts are inflated, both windows added hidden, then listeners
                // bound, which looks up children of both layouts.
                initViews();
                addCollapsedView();
                addExpandedView();

                initListeners();
                break;
            case ACTION_SHOW:
                // SHOW and HIDE touch only the collapsed bar and rely on ACTION_START having
                // created it.
                collapsedLayout.setVisibility(View.VISIBLE);
                collapsedLayout.requestLayout();
                break;
            case ACTION_HIDE:
                collapsedLayout.setVisibility(View.GONE);
                collapsedLayout.requestLayout();
                break;
            default:
                break;
        }

        // Service's default return is START_STICKY, so after being killed the service may restart
        // with a null intent, which the check above maps to ACTION_START.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Moves the window about to appear to the shared offset before showing it, hides the other,
     * then flips collapsed so it names the window now shown.
     */
    public void onSwichtMore() {
        if (collapsed) {
            updateLayoutPosition(expandedLayout, expandedParams);
            expandedLayout.setVisibility(View.VISIBLE);
            collapsedLayout.setVisibility(View.GONE);

        } else {
            updateLayoutPosition(collapsedLayout, collapsedParams);
            collapsedLayout.setVisibility(View.VISIBLE);
            expandedLayout.setVisibility(View.GONE);
        }
        collapsed = !collapsed;
    }

    /**
     * Keeps the default single-tap behavior, which consumes nothing.
     */
    class MyOnGestureListener extends SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Returns false from onTouch so the touched view's own touch handling still runs after the
     * drag tracking.
     */
    private class FloatingListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the expanded panel's params include WATCH_OUTSIDE_TOUCH, so a tap outside it
            // switches back to the collapsed bar.
            if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
                onSwichtMore();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    moved = false;
                    downRawX = (int) event.getRawX();
                    downRawY = (int) event.getRawY();
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    upX = (int) event.getX();
                    upY = (int) event.getY();
                    if(Math.abs(downX - upX) >= 20 || Math.abs(downY - upY) >= 20) {
                        moved = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveRawX = (int) event.getRawX();
                    moveRawY = (int) event.getRawY();
                    // Adds the raw delta since the last event to the shared offset, then rebases
                    // to the current point: down at x 100 and moves to 130 then 150 add 30, then
                    // 20.
                    offsetX += moveRawX - downRawX;
                    offsetY += moveRawY - downRawY;
                    // Moves whichever window is visible; both read the same offset.
                    if (expandedLayout.getVisibility() == View.VISIBLE) {
                        updateLayoutPosition(expandedLayout, expandedParams);
                    } else {
                        updateLayoutPosition(collapsedLayout, collapsedParams);
                    }
                    downRawX = moveRawX;
                    downRawY = moveRawY;
                default:
                    break;
            }

            // Every event also goes to the gesture detector.
            FloatingChatService.this.gestureDetector.onTouchEvent(event);
            return false;
        }
    };
}
