/*
 * Time-driven animation base. start records the start time from the uptime clock and marks the
 * animation running. Each later update call turns elapsed time into a 0..1 progress, and
 * subclasses map that progress onto a PropertyListener through applyTransform. The listener hears
 * start and finish events. The interpolator shapes progress inside applyTransform, not here.
 * Callers must call start before update and keep calling update each frame until isRunning turns
 * false.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public abstract class AbstractAnimation {
    /**
     * Milliseconds. start refuses to run when this is zero or negative, which also keeps the
     * division in update from dividing by zero.
     */
    protected long duration = 1500; // 动画持续的时间
    private boolean running = false;
    protected long startTime = 0; // 动画启动的时间
    private boolean started = false;
    private boolean finished = false;
    private Interpolator interpolator = new LinearInterpolator();
    /**
     * Receives start and finish events; may be null.
     */
    protected AnimationListener2 listener = null;
    /**
     * Target that subclasses write interpolated values into; subclasses skip writing while it is
     * null.
     */
    protected PropertyListener property = null;

    public interface AnimationListener2 {
        public void onAnimationStart(); //动画开始

        public void onAnimationFinish(); //动画结束
    }

    public void setListener(AnimationListener2 listener) {
        this.listener = listener;
    }

    public interface PropertyListener {
        public void setAlpha(float alpha);

        public void setTranslation(float x, float y);

        public void setRotation(float degree, float pivotX, float pivotY, float pivotZ);

        public void setGeoPosition(int latE6, int lngE6);
    }

    public void setProperty(PropertyListener property) {
        this.property = property;
    }

    public void setInterpolator(Interpolator interpolatoe) {
        interpolator = interpolatoe;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    /**
     * 获取动画中代表时间的变量.
     *
     * @return 返回当前时间
     */
    private long now() {
        // Uptime in milliseconds, which does not jump when the wall clock is changed.
        return SystemClock.uptimeMillis();
    }

    /**
     * 设置动画起持续时间.
     *
     * @param iDurationTime :时间长度,千分之一秒毫秒为单位
     */
    public void setDuration(long iDurationTime) {
        this.duration = iDurationTime;
    }

    /**
     * Both points are ignored here; subclasses that need them read them in their own override.
     */
    public boolean start(GeoPoint geoFrom, GeoPoint getTo) {
        boolean bResult = true;
        if (duration <= 0) {
            bResult = false;
        } else {
            started = true;
            startTime = now();
            running = true;
            if (listener != null) {
                listener.onAnimationStart();
            }
        }
        return bResult;
    }

    /**
     * 停止动画执行.
     */
    public void stop() {
        // Does not notify the listener itself; the next update sees running false and reports
        // finish.
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * 推进动画进度.
     */
    public void update() {
        if (!running) {
            // Until the final frame has set finished, every update on a stopped animation reports
            // finish again.
            if (!finished) {
                if (listener != null) {
                    listener.onAnimationFinish();
                }
            }
        } else {
            long ltimeCurrent = now();
            long ltimeSpan = ltimeCurrent - startTime;
            // Example: a duration of 1500 with 750 ms elapsed gives 0.5.
            float fTimeRate = (float) (ltimeSpan) / (float) (duration); // 时间进度
            // Past the end the rate is clamped to 1, so the last applied frame is exactly the end
            // state before finish is reported.
            if (fTimeRate > 1.0f) {
                running = false;
                fTimeRate = 1.0f;
                applyTransform(fTimeRate, interpolator);
                if (listener != null) {
                    listener.onAnimationFinish();
                }
                finished = true;
            } else {
                applyTransform(fTimeRate, interpolator);
            }
        }
    }

    protected abstract void applyTransform(float timeEclipseRate, Interpolator inter);
}
