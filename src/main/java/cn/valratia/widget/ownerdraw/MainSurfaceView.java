/*
 * Hosts the node tree on a transparent SurfaceView drawn above the window. It renders from a
 * HandlerThread that is created when the surface appears and quit when the surface goes away.
 * Message 1 draws one frame and reschedules itself every 31 ms (1000/32 in integer division), so
 * once startDrawing sends the first message the loop keeps itself alive until the thread quits.
 * Tasks given to post2 run on that thread; those given before the thread exists are queued and
 * replayed in surfaceCreated. Nodes are added to a root BaseView, which draws all its children
 * after the surface is cleared to transparent.
 */
package cn.valratia.widget.ownerdraw;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 绘制
 */
public class MainSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private MyThread renderThread;

    private int state = 0;
    /**
     * Written on the UI thread through the surface callbacks and read on the render thread in
     * drawFrame.
     */
    private volatile boolean surfaceReady = false;
    /**
     * Holds tasks given to post2 before the render thread exists; surfaceCreated replays them. The
     * list is cleared once they are posted, so each task runs only once.
     */
    private List<Runnable> pendingTasks = new ArrayList<>();

    /**
     * 绘制的根据节点
     */
    private BaseView root;
    private SurfaceHolder holder;

    private Paint textPaint;


    class MyThread extends HandlerThread {
        public boolean running;
        private SurfaceHolder holder;
        private Handler handler;

        public MyThread(String name, SurfaceHolder holder) {
            super(name);
            this.holder = holder;
            running = true;
        }

        /**
         * Must be called after start(), because getLooper waits for the started thread to prepare
         * its looper. The handler is also published through BaseView.handlerRef.
         */
        public void initHandler() {
            handler = new Handler(getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            drawFrame();
                            // Each frame queues the next one, so a second requestDraw starts
                            // another self-repeating chain alongside the first.
                            handler.sendEmptyMessageDelayed(1, 1000 / 32);
                            break;
                    }
                    return false;
                }
            });
            BaseView.handlerRef = new WeakReference<>(handler);
        }

        public Handler getHandler() {
            return handler;
        }

        /**
         * Returns false only when initHandler has not run yet.
         */
        public boolean requestDraw() {
            boolean results = false;
            if (handler != null) {
                handler.sendEmptyMessage(1);
                results = true;
            }
            return results;
        }

        private void drawFrame() {
            Canvas canvas = null;
            try {
                Log.i("OwnerDraw","2 beginLock 1");
                // lockCanvas returns null when the surface is not available. The outer drawFrame
                // then does nothing, and nothing is posted.
                canvas = this.holder.lockCanvas(null);
                Log.i("OwnerDraw","2 beginLock 2");
                MainSurfaceView.this.drawFrame(canvas);
                Log.i("OwnerDraw","2 beginLock 3");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Only a canvas that was actually locked is unlocked; failures while posting are
                // ignored.
                if (canvas != null) {
                    try {
                        this.holder.unlockCanvasAndPost(canvas);
                        Log.i("OwnerDraw","2 beginLock 4");
                    } catch (Exception e) {
                    }
                }
            }

        }

    }


    /**
     * Example: 12sp at scaledDensity 2 gives 24px.
     */
    private static float spToPx(Context context, Float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (spValue * scale);
    }

    public MainSurfaceView(Context context) {
        super(context);
        init(context, null);
    }

    public MainSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MainSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    /**
     * The CLEAR mode wipes the previous frame to full transparency, which the translucent format
     * shows through before the tree is drawn again.
     */
    private void drawFrame(Canvas canvas) {
        if (canvas != null && surfaceReady) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            root.draw(canvas);
        }
    }

    /**
     * Stops the looper without waiting for the thread and without resetting surfaceReady.
     * startDrawing returns false until surfaceCreated builds a new thread.
     */
    public void pause() {
        if (renderThread != null) {
            renderThread.quit();
            renderThread = null;
        }
    }

    /**
     * setZOrderOnTop together with a translucent format places the surface above the window, so
     * its transparent pixels show what lies beneath.
     */
    public void init(Context context, AttributeSet attrs) {
        holder = getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(spToPx(getContext(), 12.0f));
        textPaint.setColor(Color.WHITE);
        setClickable(false);
        root = new BaseView();
    }

    public void addNode(BaseView baseView) {
        root.addChild(baseView);
    }

    /**
     * The task runs on the render thread's looper. While renderThread is null, before the first
     * surface or after pause or surfaceDestroyed, tasks wait in pendingTasks for the next
     * surfaceCreated.
     */
    public void post2(Runnable runnable) {
        if (renderThread != null) {
            renderThread.getHandler().post(runnable);
        }
        else
            pendingTasks.add(runnable);
    }

    /**
     * Needs both the ready flag and a live thread. surfaceCreated already calls this after setting
     * both.
     */
    public boolean startDrawing() {
        if (surfaceReady && renderThread != null) {
            renderThread.running = true;
            return renderThread.requestDraw();
        }
        return false;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Log.i("MarqueeTextSurfaceView", "visibility + " + visibility);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The order matters. start comes before initHandler so the looper exists, and initHandler
        // comes before the replay and the first frame because both need the handler. Replayed
        // tasks are queued ahead of the first frame message.
        surfaceReady = true;
        renderThread = new MyThread("MarqueeTextSurfaceView", this.holder);
        renderThread.start();
        renderThread.initHandler();
        for (Runnable task : pendingTasks)
        {
            renderThread.getHandler().post(task);
        }
        pendingTasks.clear();
        Log.i("MarqueeTextSurfaceView", "surfaceCreated + ");
        startDrawing();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Pins the surface buffer to the size reported by this callback.
        holder.setFixedSize(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first so any frame reaching drawFrame afterwards skips drawing. quit drops
        // queued messages, including the next frame and any posted tasks not yet run. join then
        // waits for the looper to end, and an interrupt during the wait is restored on this
        // thread.
        surfaceReady = false;
        if (renderThread != null) {
            renderThread.quit();
            try {
                renderThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        renderThread = null;
        Log.i("MarqueeTextSurfaceView", "surfaceDestroyed");
    }

}
