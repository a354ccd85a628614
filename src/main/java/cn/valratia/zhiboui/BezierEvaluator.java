/*
 * Gives ValueAnimator points on a cubic Bézier curve: start and end come from the animator, and
 * the two control points are fixed when the evaluator is built. evaluate casts its values to
 * PointF and delegates to interpolate.
 */
package cn.valratia.zhiboui;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator {

    private PointF controlPoint1, controlPoint2; // 控制点

    public BezierEvaluator(PointF controlPoint1, PointF controlPoint2) {
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
    }

    /**
     * 根据起始点、控制点、结束点求得三次贝塞尔曲线上的点
     * @param f 计算比率，[0,1]
     */
    public PointF interpolate(float f, PointF startValue, PointF endValue) {
        float t = f;
        float one = 1.0f - t;

        //临时存储Point
        PointF point = new PointF();

        /**
         * 公式系数计算
         */
        float temp1 = one * one * one;
        float temp2 = 3 * one * one * t;
        float temp3 = 3 * one * t * t;
        float temp4 = t * t * t;


        point.x = temp1 * startValue.x + temp2 * controlPoint1.x + temp3 * controlPoint2.x + temp4 * endValue.x;
        point.y = temp1 * startValue.y + temp2 * controlPoint1.y + temp3 * controlPoint2.y + temp4 * endValue.y;

        // A new PointF is built on each call, so a caller may keep it.
        return point;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {

        return interpolate(fraction, (PointF) startValue, (PointF) endValue);
    }

}
