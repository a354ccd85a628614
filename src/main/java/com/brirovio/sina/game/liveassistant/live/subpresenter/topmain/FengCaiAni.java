/*
 * Turns a running total into floating "+N" labels: each reported total becomes its increase over
 * the previous one, and increases arriving within 600 ms are summed and shown as one label. Three
 * TextViews are used in turn, so up to three labels can float at once. addValue feeds the sum and
 * schedules the handler, and showAnimation drains the sum.
 */
package com.brirovio.sina.game.liveassistant.live.subpresenter.topmain;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.brirovio.sina.game.liveassistant.R;

public class FengCaiAni {

    private int index = 0;
    private TextView[] views = new TextView[3];

    public FengCaiAni(Context context, View rootView) {
        views[0] = (TextView) rootView.findViewById(R.id.tv_cai_ani1);
        views[1] = (TextView) rootView.findViewById(R.id.tv_cai_ani2);
        views[2] = (TextView) rootView.findViewById(R.id.tv_cai_ani3);
    }

    // 轮流使用三个动画文本
    public TextView nextView() {
        // Round-robin over the three labels: with index 2 the call returns views[2] and wraps
        // index to 0, so a fourth label reuses the first.
        TextView v = views[index];
        index = (index + 1) % 3;
        return v;
    }

    long lastValue = 0;
    long delta;

    public void addValue(String newVal) {

        // lastValue starts at 0, so the first total reported yields its full value as the delta;
        // the string must parse as a long.
        delta = Long.valueOf(newVal) - lastValue;
        lastValue = Long.valueOf(newVal);
        pendingSum += delta;

        // Only the first value in a window schedules a message; later values before it fires only
        // add to pendingSum. Example: totals "500" then "520" within 600 ms give one label "+520".
        if (!handler.hasMessages(1)) {
            handler.sendEmptyMessageDelayed(1, 600);
        }
    }

    /**
     * The handler binds to the looper of the thread that constructs this object, so showAnimation
     * runs on that thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                showAnimation();
            }
            return false;
        }
    });

    long pendingSum = 0;

    public void showAnimation() {
        final TextView textView = nextView();
        textView.setText("+" + pendingSum);
        pendingSum = 0;
        AnimationSet animationSet = new AnimationSet(true);
        // The fade runs 1200 ms while the 100 px upward move stops at 800 ms, so the label sits
        // still and keeps fading for the last 400 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(1200);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -100);
        translateAnimation.setDuration(800);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        textView.setAnimation(animationSet);
        animationSet.start();
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                textView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                textView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
