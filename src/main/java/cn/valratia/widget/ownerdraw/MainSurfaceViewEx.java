/*
 * A variant of the surface host that renders from a plain Thread with its own task queue. run
 * waits on a lock until a task is queued, runs that task while still holding the lock, then draws
 * one frame, so frames follow tasks rather than a timer. The thread starts in surfaceCreated and
 * is told to stop in surfaceDestroyed, which does not wait for it. Each frame clears the surface
 * to transparent and draws the root node tree.
 */
package cn.valratia.widget.ownerdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

/**
 * 绘制
 */
public class MainSurfaceViewEx extends SurfaceView implements
        SurfaceHolder.Callback {
    private MyThread renderThread;

    private int state = 0;
    private boolean surfaceReady = false;

    /**
     * 绘制的根据节点
     */
    private BaseView root;
    private SurfaceHolder holder;

    private Paint textPaint;


    class MyThread extends Thread
    {
        /**
         * Guarded by lock, and tasks are taken from the front in insertion order. A thread that
         * adds a task must hold lock and notify it, or run keeps waiting.
         */
        ArrayList<Runnable> pendingTasks;
        Object lock;
        public boolean running;
        private SurfaceHolder holder;

        public MyThread(String name, SurfaceHolder holder)
        {
            super(name);
            this.holder = holder;
            running = true;
            lock = new Object();
            pendingTasks = new ArrayList<Runnable>();
        }

        /**
         * lockCanvas() with no dirty rectangle locks the whole surface; a null result skips both
         * drawing and posting.
         */
        private void drawFrame()
        {
            Canvas canvas = null;
            try
            {
                canvas = this.holder.lockCanvas();
                MainSurfaceViewEx.this.drawFrame(canvas);
            }
            catch (Exception e)
            {
                Log.e("MarqueeTextSurfaceView", "drawFrame failed", e);
            }
            finally
            {
                if (canvas != null)
                {
                    try
                    {
                        this.holder.unlockCanvasAndPost(canvas);
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
        }

        /**
         * run checks running at the start of each loop and while waiting for a task, so the current
         * task and frame finish first.
         */
        public void stopThread()
        {
            synchronized(lock)
            {
                running = false;
                lock.notifyAll();
            }
        }

        public void prepare()
        {

        }

        @Override
        public void run()
        {
            while (true)
            {
                // The lock is held while a task runs, so any thread trying to add a task under the
                // lock blocks until the task returns. The frame is drawn after the lock is
                // released.
                synchronized (lock)
                {
                    if (!running)
                    {
                        return;
                    }
                    // The loop repeats after spurious wakeups and also wakes on stopThread. An
                    // interrupt ends the thread without running the remaining tasks.
                    while (running && pendingTasks.size() <= 0)
                    {
                        try
                        {
                            lock.wait();
                        }
                        catch (InterruptedException e)
                        {
                            return;
                        }
                    }
                    // Checked again after waiting, so a stop request wins over tasks still queued.
                    if (!running)
                    {
                        return;
                    }
                    // An exception from a task escapes run and ends the thread, since only
                    // drawFrame catches exceptions.
                    pendingTasks.remove(0).run();
                }
                // Exactly one frame is drawn per task taken.
                drawFrame();
            }
        }
    }


    private static float spToPx(Context context, Float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (spValue * scale);
    }

    public MainSurfaceViewEx(Context context) {
        super(context);
        init(context, null);
    }

    public MainSurfaceViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MainSurfaceViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void drawFrame(Canvas canvas) {

        if (canvas != null && surfaceReady) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            root.draw(canvas);
        }
    }

    public void init(Context context, AttributeSet attrs) {
        setZOrderOnTop(true);
        holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSLUCENT);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(spToPx(getContext(), 12.0f));
        textPaint.setColor(Color.WHITE);
        setClickable(false);
        root = new BaseView();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Log.i("MarqueeTextSurfaceView", "visibility + " + visibility);
    }




    /**
     * The thread starts with an empty queue, so it blocks in run until a task is added.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        renderThread = new MyThread("MarqueeTextSurfaceView", this.holder);
        renderThread.start();
        renderThread.prepare();
        Log.i("MarqueeTextSurfaceView", "surfaceCreated + ");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        holder.setFixedSize(width, height);
    }

    /**
     * stopThread only signals. The thread may still be finishing a task or a frame when this
     * returns, and a frame that reaches drawFrame afterwards skips drawing because surfaceReady is
     * already false.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        renderThread.stopThread();
        renderThread = null;
        Log.i("MarqueeTextSurfaceView", "surfaceDestroyed");
    }

}
