/*
 * Moves a point from one screen offset to another, writing each step through setTranslation.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.view.animation.Interpolator;

public class TranslateAnimation2 extends AbstractAnimation // 标记平移动画
{
    private float startX = 0;
    private float endX = 0;
    private float startY = 0;
    private float endY = 0;

    // 唯一的构造方法
    public TranslateAnimation2(float fromX, float toX, float fromY, float toY) {
        super();

        startX = fromX;
        endX = toX;
        startY = fromY;
        endY = toY;
    }

    @Override
    protected void applyTransform(float timeEclipseRate, Interpolator inter) {
        // At time zero nothing is written, so the target keeps whatever offset it had until the
        // next frame.
        if (timeEclipseRate <= 0.0f) {
            return;
        }

        float fInterValue;
        float xDistance = endX - startX; // X轴间距
        float yDistance = endY - startY; // Y轴间距

        fInterValue = inter.getInterpolation(timeEclipseRate);
        float curX = startX + xDistance * fInterValue;
        float curY = startY + yDistance * fInterValue;
        if (property != null) {
            property.setTranslation(curX, curY);
        }
    }
}
