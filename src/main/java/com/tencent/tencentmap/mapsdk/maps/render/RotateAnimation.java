/*
 * Turns a marker from one angle to another around a fixed pivot, writing each step through
 * setRotation.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.view.animation.Interpolator;

public class RotateAnimation extends AbstractAnimation // 标记旋转动画
{
    private float fromDegree = 0;
    private float toDegree = 0;
    private float pivotX = 0;
    private float pivotY = 0;
    private float pivotZ = 0;

    /**
     * 唯一的构造方法
     *
     * @param fromdegree :角度起始值
     * @param todegree   :角度结束值
     * @param pivotx     :旋转中心X
     * @param pivoty     :旋转中心Y
     * @param pivotz     :旋转中心Z
     */
    public RotateAnimation(float fromdegree, float todegree, float pivotx, float pivoty, float pivotz) {
        super();

        this.fromDegree = fromdegree;
        this.toDegree = todegree;
        this.pivotX = pivotx;
        this.pivotY = pivoty;
        this.pivotZ = pivotz;
    }

    @Override
    protected void applyTransform(float timeEclipseRate, Interpolator inter) {
        // No wrapping: going from 0 to 270 passes 135 at the midpoint instead of taking the
        // shorter way.
        float fAngleSpan = toDegree - fromDegree; // 角度差
        float fInterValue = inter.getInterpolation(timeEclipseRate);
        float cur = fromDegree + fAngleSpan * fInterValue; // 当前角度

        if (property != null) {
            property.setRotation(cur, pivotX, pivotY, pivotZ);
        }
    }
}
