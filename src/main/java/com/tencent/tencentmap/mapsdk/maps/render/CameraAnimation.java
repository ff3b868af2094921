/*
 * Drives one camera move: any mix of scroll, zoom, geographic center, rotation and skew, all
 * sharing one duration and interpolator. The first advance call reads the starting camera from the
 * AnimationHost and derives each span. Each later call turns elapsed time into progress and
 * updates the current values that the renderer reads through the getters. Scroll and scale are
 * handed out as per-frame increments, while position, rotation and skew are absolute values.
 * advance returns true once the time is up, and finish or cancel callbacks are posted through the
 * host rather than run directly.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;

public class CameraAnimation extends AnimationAction {
    /**
     * Posted through the host, so the callback runs wherever host.post runs its tasks.
     */
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onFinish();
            }
        }
    };
    private final Runnable cancelTask = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onCancel();
            }
        }
    };

    private AnimationHost host = null;
    protected long duration = 500; // 动画持续的时间
    private boolean started = false;
    protected long startTime = 0; // 动画启动的时间
    private Interpolator interpolator = new LinearInterpolator();
    private TencentMap.CancelableCallback callback = null;
    private boolean navigation = false;
    /**
     * Set when no component has anything left to move, or after cancel. While true, advance uses a
     * time rate of 1 and so ends on the next call.
     */
    private boolean finished = false;
    //scroll
    private boolean scrolling = false;
    private int scrollTargetX = 0;
    private int scrollTargetY = 0;
    private int scrollX = 0;
    /**
     * Total scroll already handed out, used to turn the cumulative offset into a per-frame step.
     */
    private int lastScrollX = 0;
    private int scrollY = 0;
    private int lastScrollY = 0;
    //zoom
    private boolean zoomToSet = false;
    private boolean zoomBySet = false;
    private boolean scaleToSet = false;
    private boolean zoomReached = false;
    private float zoomLevel = 0;
    private float zoomDelta = 0;
    private double targetScale = 0.0;
    /**
     * After each advance this holds the scale change since the previous frame, not the total.
     */
    private double currentScale = 0.0;
    private double scaleRatio = 0.0;
    /**
     * Cumulative scale reached at the previous frame.
     */
    private double lastScale = 1.0;
    //pivot
    private boolean pivotSet = false;
    private int pivotX = 0;
    private int pivotY = 0;
    //geo
    private boolean geoSet = false;
    int targetLat = 0, targetLng = 0;
    int startLat = 0, startLng = 0;
    int spanLat = 0, spanLng = 0;
    int currentLat = 0, currentLng = 0;
    //rotate
    private boolean rotateSet = false;
    float targetRotation = 0;
    float startRotation = 0;
    float rotationSpan = 0;
    float currentRotation = 0;
    //skew
    private boolean skewSet = false;
    float targetSkew = 0;
    float startSkew = 0;
    float skewSpan = 0;
    float currentSkew = 0;

    public interface AnimationHost {
        void post(Runnable task);

        GeoPoint getNavigationGeo();

        GeoPoint getCenterGeo();

        float getZoomLevel();

        int getMaxZoom();

        float getMapScale();

        float getRotation();

        float getSkew();
    }

    public CameraAnimation(int type) {
        super(type, null);
    }

    public void setHost(AnimationHost listener) {
        host = listener;
    }

    @Override
    protected boolean advance() {
        // One-time setup on the first call: spans are measured from the camera as it is at this
        // moment, not as it was when the setters ran.
        if (!started) {
            started = true;
            if (scrolling) {
                lastScrollX = 0;
                lastScrollY = 0;
            }
            if (scaleToSet) {
                // Scale is held as a ratio to the current map scale, so each frame can multiply
                // onto it.
                scaleRatio = targetScale / host.getMapScale();
                lastScale = 1;
            } else if (zoomToSet) {
                // Used only when there is no host.
                int imaxlevel = 19;
                if (host != null) {
                    imaxlevel = host.getMaxZoom();
                }
                if (zoomLevel >= imaxlevel) {
                    zoomLevel = imaxlevel;
                }
                if (host != null) {
                    float fcurlevel = host.getZoomLevel();
                    if (Math.abs(zoomLevel - fcurlevel) < 0.001) {
                        zoomReached = true;
                    }
                }
                // Example: a max zoom of 20 and a target level of 18 give a scale of 1/2^2 = 0.25.
                targetScale = 1.0 / Math.pow(2.0, (float) imaxlevel - zoomLevel);
                scaleRatio = targetScale / host.getMapScale();
                lastScale = 1;
            } else if (zoomBySet) {
                if (Math.abs(zoomDelta) < 0.001) {
                    zoomReached = true;
                }
                float fSpanRate;
                // Example: a delta of 1 gives a ratio of 2 (1 / 0.5); a delta of -1 gives 0.5.
                if (zoomDelta < 0) {
                    zoomDelta = Math.abs(zoomDelta);
                    fSpanRate = (float) (1.0 / Math.pow(2.0, (double) zoomDelta));
                } else {
                    fSpanRate = (float) (1.0 / Math.pow(0.5, (double) zoomDelta));
                }
                scaleRatio = fSpanRate;
                lastScale = 1;
            }

            if (geoSet && host != null) {
                GeoPoint geoCenter;
                // In navigation mode the move starts from the navigation point instead of the
                // screen center.
                if (navigation) {
                    geoCenter = host.getNavigationGeo();
                } else {
                    geoCenter = host.getCenterGeo();
                }
                if (geoCenter != null) {
                    startLat = geoCenter.getLatitudeE6();
                    startLng = geoCenter.getLongitudeE6();
                    spanLat = targetLat - startLat;
                    spanLng = targetLng - startLng;
                }
            }

            if (rotateSet) {
                if (host != null) {
                    startRotation = host.getRotation();
                }
                rotationSpan = targetRotation - startRotation;
                // Takes the short way round: a start of 350 and a target of 10 give a span of
                // -340, wrapped to +20.
                if (rotationSpan > 180) {
                    rotationSpan -= 360;
                } else if (rotationSpan < -180) {
                    rotationSpan += 360;
                }
            }

            if (skewSet && host != null) {
                startSkew = host.getSkew();
                skewSpan = targetSkew - startSkew;
            }

            // Timing starts after setup, so the host reads do not eat into the duration.
            startTime = currentTime();
        }

        float fTimeRate = 1.0f;
        if (!finished) {
            long ltimeCurrent = currentTime();
            long ltimeSpan = ltimeCurrent - startTime;
            fTimeRate = (float) (ltimeSpan) / (float) (duration); // 时间进度
            if (fTimeRate > 1.0f) {
                fTimeRate = 1.0f;
            }
        }

        float fInterValue = interpolator.getInterpolation(fTimeRate);
        // Assume the move is done; each component with a real change below clears the flag again.
        // If none does, the next call ends at rate 1.
        finished = true;

        if (scrolling) {
            // Example: with a target of 100, progress 0.3 hands out 30, then progress 0.7 reaches
            // 70, so the second frame scrolls 40.
            scrollX = (int) (scrollTargetX * fInterValue);
            scrollY = (int) (scrollTargetY * fInterValue);
            int temx = scrollX - lastScrollX;
            int temy = scrollY - lastScrollY;
            lastScrollX = scrollX;
            lastScrollY = scrollY;
            scrollX = temx;
            scrollY = temy;
            if (Math.abs(scrollTargetX) > 0 || Math.abs(scrollTargetY) > 0) {
                finished = false;
            }
        }

        if (zoomToSet || zoomBySet || scaleToSet) {
            // Example: a ratio of 2 at progress 0.5 gives a total of 1.5 and a step of 1.5. At
            // progress 1 the total is 2 and the step is 2 / 1.5, about 1.33, so the steps multiply
            // back to 2.
            currentScale = 1.0 + (scaleRatio - 1.0) * fInterValue;
            double temrate = currentScale / lastScale;
            lastScale = currentScale;
            currentScale = temrate;
            if (!zoomReached) {
                finished = false;
            }
        }

        if (geoSet) {
            currentLat = startLat + (int) (spanLat * fInterValue);
            currentLng = startLng + (int) (spanLng * fInterValue);
            // Spans of one E6 unit or less count as no move.
            if (Math.abs(spanLat) > 1 || Math.abs(spanLng) > 1) {
                finished = false;
            }
        }

        if (rotateSet) {
            currentRotation = startRotation + rotationSpan * fInterValue;
            if (Math.abs(rotationSpan) > 1) {
                finished = false;
            }
        }

        if (skewSet) {
            currentSkew = startSkew + skewSpan * fInterValue;
            if (Math.abs(skewSpan) > 1) {
                finished = false;
            }
        }

        // Returns true only on the frame that reaches full time.
        if (fTimeRate >= 1.0f) { // 代表时间到
            if (callback != null && host != null) {
                host.post(finishTask);
            }
            return true;
        }
        return false;
    }

    protected long currentTime() {
        return SystemClock.uptimeMillis();
    }

    /**
     * The offset is handed back in per-frame steps through getScrollX and getScrollY.
     */
    public void setScroll(int x, int y) {
        if (x == 0 && y == 0) {
            scrolling = false;
        }
        scrollTargetX = x;
        scrollTargetY = y;
        scrolling = true;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public int getScrollX() {
        return scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }

    public void setZoomTo(float zoomto) {
        // Levels of zero or below are ignored.
        if (zoomto <= 0) {
            return;
        }
        zoomLevel = zoomto;
        zoomToSet = true;
    }

    public void setZoomBy(float zoomby) {
        // A zero delta is ignored, and zooming stays off.
        if (zoomby == 0) {
            return;
        }
        zoomDelta = zoomby;
        zoomBySet = true;
    }

    public boolean isZooming() {
        return zoomBySet || zoomToSet || scaleToSet;
    }

    /**
     * Per-frame scale factor, not the total.
     */
    public float getScale() {
        return (float) currentScale;
    }

    public void setPivot(int x, int y) {
        pivotX = x;
        pivotY = y;
        pivotSet = true;
    }

    public boolean hasPivot() {
        return pivotSet;
    }

    public int getPivotX() {
        return pivotX;
    }

    public int getPivotY() {
        return pivotY;
    }

    public void setGeoTarget(int lat, int lng) {
        targetLat = lat;
        targetLng = lng;
        geoSet = true;
    }

    public boolean hasGeoTarget() {
        return geoSet;
    }

    public int getCurrentLat() {
        return currentLat;
    }

    public int getCurrentLng() {
        return currentLng;
    }

    public void setRotateTo(float rotate) {
        targetRotation = normalizeAngle(rotate);
        rotateSet = true;
    }

    public float getRotation() {
        return currentRotation;
    }

    public boolean hasRotate() {
        return rotateSet;
    }

    public void setSkewTo(float skew) {
        targetSkew = clampSkew(skew);
        skewSet = true;
    }

    public boolean hasSkew() {
        return skewSet;
    }

    public float getSkew() {
        return currentSkew;
    }

    /**
     * Maps any angle into the range 0 up to 360; for example, -30 becomes 330.
     */
    private float normalizeAngle(float angle) {
        return (angle % 360 + 360) % 360;
    }

    private float clampSkew(float angle) {
        float f = (360 + (angle % 360)) % 360;
        // Example: 30 stays 30, while 60 is capped at 45.
        return f > 45 ? 45 : f;
    }

    public void setCallback(TencentMap.CancelableCallback cb) {
        callback = cb;
    }

    @Override
    public void cancel() {
        super.cancel();
        // If advance runs again, it takes the full-time rate and returns true.
        finished = true;
        if (callback != null && host != null) {
            host.post(cancelTask);
        }
    }

    /**
     * Milliseconds, read on every advance.
     */
    public void setDuration(long time) {
        duration = time;
    }

    public void setNavigation(boolean navi) {
        navigation = navi;
    }

    public boolean isNavigation() {
        return navigation;
    }
}
