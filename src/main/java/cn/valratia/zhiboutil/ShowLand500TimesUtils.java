/*
 * Plays award notifications one at a time on a TextureViewAnimation loaded from the "500times"
 * assets. enqueue appends a notification and starts playback only when nothing is playing.
 * playNext takes the oldest entry, sets the nickname and times text, vibrates when the animation
 * starts and calls itself again when it stops, so the queue drains in order. stop halts the
 * animation and clears its canvas 500 ms later; clear drops everything still pending.
 */
package cn.valratia.zhiboutil;

import android.app.Activity;

import cn.valratia.util.UtilVibrator;
import cn.valratia.zhiboui.TextureViewAnimation;

import com.brirovio.sina.libcommon.crs.CrsAwardPropNotify;

import java.util.concurrent.CopyOnWriteArrayList;

public class ShowLand500TimesUtils {

    private TextureViewAnimation animation;
    private CopyOnWriteArrayList<CrsAwardPropNotify> pendingNotifies;
    /**
     * This is true from the moment playNext takes an entry until the animation's stop callback or
     * stop(). It keeps enqueue from starting a second playback alongside the first.
     */
    private  boolean animating = false;

    public ShowLand500TimesUtils(TextureViewAnimation animation) {
        this.animation = animation;
        this.animation.setAssetPath(this.animation.getContext(),"500times");
        pendingNotifies = new CopyOnWriteArrayList<>();
    }


    public void playNext() {
        // When the queue is empty nothing changes. At the end of a run, onAnimationStop has
        // already set animating to false, so the next enqueue starts playback again.
        if (pendingNotifies != null && pendingNotifies.size() > 0) {
            animating = true;

            CrsAwardPropNotify sysNotify = pendingNotifies.remove(0);

            if (animation != null) {
                // A new listener is set for each entry and replaces the previous one.
                animation.setAnimationStateListener(new TextureViewAnimation.AnimationStateListener() {
                    @Override
                    public void onAnimationStart() {
                        // The animation's context is cast to Activity, so the view must have been
                        // created with an Activity context.
                        UtilVibrator.vibrate2(((Activity)animation.getContext()),100);
                    }

                    @Override
                    public void onAnimationStop() {
                        animating = false;
                        playNext();
                    }
                });

                animation.setText(sysNotify.getNickname(),String.valueOf(sysNotify.getTimes()));
                animation.start2();
            }
        }
    }

    public void enqueue(CrsAwardPropNotify sysNotify) {
        pendingNotifies.add(sysNotify);

        if (!animating) {
            playNext();
        }
    }

    public void clear(){
        if(null!=pendingNotifies){
            pendingNotifies.clear();
        }
    }

    /**
     * The pending queue is kept. A later enqueue resumes from the oldest entry left in it.
     */
    public void stop(){
        animating = false;
        if(animation!=null){
            animation.stop();
            animation.setOpaque(false);

            // The opaque reset is repeated and the canvas cleared 500 ms later, on the animation's
            // own message queue.
            animation.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animation.setOpaque(false);
                    animation.clearCanvas();
                }
            },500);
        }

    }
}
