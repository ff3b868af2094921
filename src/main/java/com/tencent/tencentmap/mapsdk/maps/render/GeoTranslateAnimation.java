/*
 * Moves a geographic position in E6 units from a start point to an end point over the animation
 * time, writing each step through setGeoPosition. The end point comes from the constructor when
 * one is given there, and otherwise from the argument to start. The start point always comes from
 * start.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.view.animation.Interpolator;

public class GeoTranslateAnimation extends AbstractAnimation {
    private GeoPoint from = null;
    private GeoPoint to = null;
    /**
     * True when the constructor fixed the end point; start then ignores its second argument.
     */
    private boolean fixedTo = false;

    // 唯一的构造方法
    public GeoTranslateAnimation(GeoPoint geoTo) {
        super();

        if (geoTo != null) {
            // Stores its own copy of the point.
            to = new GeoPoint(geoTo.getLatitudeE6(), geoTo.getLongitudeE6());
            fixedTo = true;
        }
    }

    @Override
    protected void applyTransform(float timeEclipseRate, Interpolator inter) {
        // Nothing is written until both points are known.
        if (to == null || from == null) {
            return;
        }

        float fInterValue;
        int latSpan = to.getLatitudeE6() - from.getLatitudeE6();
        int lngSpan = to.getLongitudeE6() - from.getLongitudeE6();
        fInterValue = inter.getInterpolation(timeEclipseRate);
        // Example: moving from latitude 39900000 toward 39910000, progress 0.5 gives 39905000.
        int curlat = from.getLatitudeE6() + (int) (latSpan * fInterValue);
        int curlng = from.getLongitudeE6() + (int) (lngSpan * fInterValue);
        if (property != null) {
            property.setGeoPosition(curlat, curlng);
        }
    }

    @Override
    public boolean start(GeoPoint from, GeoPoint to) {
        boolean boStart = super.start(null, null);
        if (!boStart) {
            return false;
        }
        if (from != null) {
            this.from = new GeoPoint(from.getLatitudeE6(), from.getLongitudeE6());
        }
        if (!fixedTo) {
            if (to != null) {
                this.to = new GeoPoint(to.getLatitudeE6(), to.getLongitudeE6());
            }
        }
        return true;
    }
}
