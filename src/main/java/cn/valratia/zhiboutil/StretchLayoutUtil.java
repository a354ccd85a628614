/*
 * Animates a view's width between its wrap_content width and 0 inside a LinearLayout. The
 * constructor captures the measured width once, at the first pre-draw. stretch runs a 200 ms
 * StretchAnimation from that width down to 0, and unstretch runs it from 0 back up. The stretched
 * flag records which of the two was called last.
 */
package cn.valratia.zhiboutil;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.brirovio.sina.libcommon.utils.UtilLog;

/**
 * 伸展布局的工具, 在使用时要保证其宽度被wrap_content
 */
public class StretchLayoutUtil {
    private View view;
    /**
     * The flag is set as soon as the animation starts, not when it finishes.
     */
    private boolean stretched; // 记录伸展的状态
    private final int duration = 200; // 普通伸展时动画的持续时间, ms
    /**
     * This stays 0 until the first pre-draw, so calling either method before then animates from 0
     * to 0.
     */
    private int stretchedWidth; // 伸展之后的宽度

    public StretchLayoutUtil(View view) {
        this.view = view;

        this.stretched = false;

        // ViewTreeObserver用于在初始化时监听并获取view以wrap_content的形式呈现的宽度
        this.view.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself, so the width is read only once, from the
                        // first pre-draw.
                        view.getViewTreeObserver()
                                .removeOnPreDrawListener(this);

                        // 获得初始view以wrap_content的形式呈现的宽度
                        stretchedWidth = view.getMeasuredWidth();

                        // 这里return true, 表示继续本次绘制
                        return true;
                    }
                });
    }

    /**
     * 开始伸展
     */
    public void stretch() {
        // For a measured width of 300, the width runs from 300 down to 0 over 200 ms and is 150
        // halfway through.
        StretchAnimation animation = new StretchAnimation(view, stretchedWidth, 0);
        animation.setDuration(duration);

        // animation应用完毕后, 保持为应用完之后的形态
        animation.setFillAfter(true);

        view.startAnimation(animation);

        stretched = true;

        UtilLog.info("StretchLayoutUtil","startStretch");
    }

    /**
     * 关闭伸展
     */
    public void unstretch() {
        // This is the reverse of stretch: the width runs from 0 back to the captured width.
        StretchAnimation animation = new StretchAnimation(view, 0, stretchedWidth);
        animation.setDuration(duration);

        animation.setFillAfter(true);

        view.startAnimation(animation);

        stretched = false;

        UtilLog.info("StretchLayoutUtil","closeStretch");
    }

    /**
     * 查看状态
     */
    public boolean isStretched() {
        return stretched;
    }

    private class StretchAnimation extends Animation {
        private View target;
        private int fromWidth, widthDelta;


        public StretchAnimation(View target, int fromWidth, int toWidth) {
            this.fromWidth = fromWidth;
            // Storing the delta lets each frame compute fromWidth + widthDelta * t. For a run from
            // 0 to 300 the delta is 300, so t = 0.25 gives 75.
            this.widthDelta = toWidth - fromWidth;
            this.target = target;

        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation t) {
            if (target != null) {
                // The parent must supply LinearLayout.LayoutParams, or the cast fails. The same
                // params object is changed and set again on every frame, which requests a new
                // layout each time.
                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) target
                                .getLayoutParams();

                params.width =
                        (int) (fromWidth + widthDelta * interpolatedTime);

                target.setLayoutParams(params);
            }
        }
    }
}
