/*
 * Shows a draggable, half-transparent toolbar overlay whose buttons exit the live broadcast, hide,
 * mute, toggle the chat overlay and return to the room. Starting the service through show builds
 * the window in onCreate; each start command binds listeners and, while chat is enabled, asks
 * FloatingServiceModule to toggle the chat overlay. A single tap that was not a drag slides the
 * button row in or out, and button clicks go to the module, which posts tool events, sends
 * bring-to-front broadcasts or toggles the chat overlay. Stopping through dismiss removes the
 * window and hides the chat overlay.
 */
package com.brirovio.sina.game.liveassistant.live.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovio.sina.game.liveassistant.R;

public class FloatingService extends Service implements View.OnClickListener{

    /**
     * Static so a recreated service reopens at the last dragged spot; relative to TOP|LEFT
     * gravity.
     */
    private static int offsetX = 50;
    private static int offsetY = 5;
    private int downX;
    private int downY;
    private int upX;
    private int upY;
    private int downRawX;
    private int downRawY;
    private int moveRawX;
    private int moveRawY;
    // 判断手指松开是收起小窗还是展开成大窗口
    boolean dragged;

    // 是否显示浮动窗口
    static boolean shown = false;
    /**
     * Process-wide chat preference, flipped by the chat button and read on each start command;
     * starts true.
     */
    private static boolean chatEnabled = true;
    private ImageView micIcon;
    private ImageView chatIcon;
    private TextView micText;
    private TextView chatText;

    WindowManager windowManager;
    /**
     * Kept as a field because drags change x and y in place before reapplying it.
     */
    WindowManager.LayoutParams layoutParams;
    LayoutInflater inflater;
    RelativeLayout rootLayout;
    LinearLayout contentLayout;

    private Animation slideInAnim;
    private Animation slideOutAnim;

    // 手势操作
    GestureDetector gestureDetector;
    /**
     * Created per service instance, so its toggle states reset when the service is recreated,
     * while the static chatEnabled does not.
     */
    FloatingServiceModule module;


    private void initWindow() {
        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);


        // Gravity and position are set afterwards because getParams leaves them at defaults.
        layoutParams = getParams(layoutParams);
        layoutParams.gravity = Gravity.TOP|Gravity.LEFT;
        layoutParams.x = offsetX;
        layoutParams.y = offsetY;

        inflater = LayoutInflater.from(getApplication());
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.floating_tools, null);
        contentLayout = (LinearLayout) rootLayout.findViewById(R.id.float_main_content);
        windowManager.addView(rootLayout, layoutParams);
        // Starts half transparent; alpha goes to 1 only while the button row is open.
        rootLayout.setAlpha(0.5f);

        initAnimations();
    }

    private void initAnimations() {
        // Slide-in makes the row visible at its start so the animation is seen; slide-out hides
        // the row and restores alpha 0.5 only at its end, so the row stays visible while sliding
        // away.
        slideInAnim = AnimationUtils.loadAnimation(this, R.anim.animation_tool_l2r);
        slideInAnim.setDuration(300);
        slideInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                contentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) { }
        });

        slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.animation_tool_r2l);
        slideOutAnim.setDuration(300);
        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentLayout.setVisibility(View.GONE);
                rootLayout.setAlpha(0.5f);
                rootLayout.requestLayout();
            }
        });
    }

    // 初始化事件监听
    private void initListeners() {
        gestureDetector = new GestureDetector(FloatingService.this, new MyOnGestureListener());
        // Bound from onStartCommand, so each start command replaces the previous listeners.
        rootLayout.setOnTouchListener(new FloatingListener());

        bindButtons();
    }

    private void bindButtons() {
        rootLayout.findViewById(R.id.float_ll_exit).setOnClickListener(this);
        rootLayout.findViewById(R.id.float_ll_hide).setOnClickListener(this);
        rootLayout.findViewById(R.id.float_ll_silence).setOnClickListener(this);
        rootLayout.findViewById(R.id.float_ll_chat).setOnClickListener(this);
        rootLayout.findViewById(R.id.float_ll_room).setOnClickListener(this);

        micText = (TextView) rootLayout.findViewById(R.id.tv_mic);
        chatText = (TextView) rootLayout.findViewById(R.id.tv_chat);
        micIcon = (ImageView) rootLayout.findViewById(R.id.iv_mic);
        chatIcon = (ImageView) rootLayout.findViewById(R.id.iv_chat);
    }

    /**
     * Stops the service only while the static shown flag is set; onDestroy then removes the window
     * and hides the chat overlay.
     */
    public static void dismiss(Context ctx) {
        if(shown) {
            Intent intent = new Intent(ctx, FloatingService.class);
            ctx.stopService(intent);
            shown = false;
        }
    }

    /**
     * The static flag skips repeat requests; it is set when the start is requested, before the
     * service runs.
     */
    public static void show(Context ctx) {
        if(shown)
            return;

        Intent intent = new Intent(ctx, FloatingService.class);
        ctx.startService(intent);
        shown = true;
    }

    /**
     * Same window type rules as the chat overlay: TOAST from KITKAT through N, PHONE otherwise.
     * NOT_FOCUSABLE keeps keyboard input with the app below.
     */
    public LayoutParams getParams(LayoutParams params) {
        LayoutParams layoutParams = new LayoutParams();
        layoutParams.type = LayoutParams.TYPE_TOAST;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                layoutParams.type = LayoutParams.TYPE_PHONE;
            } else {
                layoutParams.type = LayoutParams.TYPE_TOAST;
            }
        } else {
            layoutParams.type = LayoutParams.TYPE_PHONE;
        }

        layoutParams.format = PixelFormat.RGBA_8888;

        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;

        return layoutParams;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.float_ll_exit) {
            module.exitLive(this);
        } else if(id == R.id.float_ll_hide) {
            module.toggleHidden();
        } else if(id == R.id.float_ll_silence) {
            module.toggleSilence();
            // Shows the state after the toggle: silenced true gives the text_tools color and the
            // highlighted icon, false gives white and the plain icon.
            micText.setTextColor(module.silenced ? getResources().getColor(R.color.text_tools) : getResources().getColor(R.color.white));
            micIcon.setImageResource(module.silenced ? R.drawable.tools_btn_kaimai_hl : R.drawable.tools_btn_kaimai);
        } else if(id == R.id.float_ll_chat) {
            // Each click flips both this flag and, through toggleChat, the module's chatShown, so
            // the overlay is shown or dismissed in turn.
            chatEnabled = !chatEnabled;
            chatText.setTextColor(chatEnabled ? getResources().getColor(R.color.text_tools) : getResources().getColor(R.color.white));
            chatIcon.setImageResource(chatEnabled ? R.drawable.tools_btn_gongping_hl : R.drawable.tools_btn_gongping);
            module.toggleChat(this);
        } else if(id == R.id.float_ll_room) {
            module.bringToFront(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initWindow();
        module = new FloatingServiceModule();
    }

    @Override
    public void onDestroy() {
        // rootLayout is set in onCreate; the chat overlay runs in its own service, so it is hidden
        // here explicitly.
        if (rootLayout != null) {
            windowManager.removeView(rootLayout);
        }

        FloatingChatService.dismiss(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initListeners();
        // With chatEnabled, the module flips chatShown; on a fresh module it goes from false to
        // true, so the chat overlay is shown.
        if(chatEnabled)
            module.toggleChat(this);
        return super.onStartCommand(intent, flags, startId);
    }

    class MyOnGestureListener extends SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // dragged is set on ACTION_UP before the detector confirms the tap, so a drag never
            // opens or closes the row; opening raises alpha to 1, closing lets the slide-out end
            // hide it.
            if(!dragged) {
                if(contentLayout.getVisibility() != View.VISIBLE) {
                    contentLayout.setVisibility(View.VISIBLE);
                    rootLayout.setAlpha(1f);
                    rootLayout.requestLayout();
                    contentLayout.startAnimation(slideInAnim);
                } else {
                    contentLayout.startAnimation(slideOutAnim);
                }
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    private class FloatingListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragged = false;
                    downRawX = (int) event.getRawX();
                    downRawY = (int) event.getRawY();
                    // downX/downY take raw screen coordinates and are not rebased during moves, so
                    // the 20 px test spans the whole gesture: down at (100,200), up at (110,230)
                    // counts as a drag.
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    upX = (int) event.getRawX();
                    upY = (int) event.getRawY();
                    // Drag threshold of 20 px in screen coordinates.
                    if(Math.abs(downX - upX) >= 20 || Math.abs(downY - upY) >= 20) {
                        dragged = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveRawX = (int) event.getRawX();
                    moveRawY = (int) event.getRawY();
                    // Adds the delta since the previous event to the params and rebases the
                    // reference point; the static offset follows so a recreated window reuses it.
                    layoutParams.x += moveRawX - downRawX;
                    layoutParams.y += moveRawY - downRawY;
                    offsetX = layoutParams.x;
                    offsetY = layoutParams.y;
                    windowManager.updateViewLayout(rootLayout, layoutParams);
                    downRawX = moveRawX;
                    downRawY = moveRawY;
                default:
                    break;
            }

            // The detector gets every event; returning false lets the view handle the touch too.
            gestureDetector.onTouchEvent(event);
            return false;
        }
    };
}
