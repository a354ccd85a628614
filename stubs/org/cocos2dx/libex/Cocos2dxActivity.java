/*
 * Stand-in for the customised Cocos2d-x host (org.cocos2dx.libex.Cocos2dxActivity), which in the
 * product puts a GL surface into a FrameLayout of the hosting activity and runs engine calls on
 * the GL thread. The engine/renderer is native code no registry serves, so this is a plain
 * stand-in: it adds an empty, transparent layer to the given FrameLayout (renders nothing) and
 * runs each runOnGLThread Runnable, in order, on one worker thread named "GLThread".
 */
package org.cocos2dx.libex;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxActivity {

    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "GLThread");
            t.setDaemon(true);
            return t;
        }
    });

    private final View surface;
    private volatile boolean paused = true;

    public Cocos2dxActivity(Activity activity, FrameLayout frameLayout) {
        this.surface = new View(activity);
        if (frameLayout != null) {
            frameLayout.addView(surface, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Queues the Runnable for the (stand-in) GL thread; tasks run one at a time, in order. */
    public void runOnGLThread(final Runnable runnable) {
        if (runnable == null) {
            return;
        }
        GL_THREAD.execute(runnable);
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public boolean isPause() {
        return paused;
    }

    /** Moves the engine layer's content, as the room's page swipe does with the gift layer. */
    public void scrollTo(int x, int y) {
        surface.scrollTo(x, y);
    }
}
