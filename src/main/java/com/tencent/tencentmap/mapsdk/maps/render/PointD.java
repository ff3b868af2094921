/*
 * Mutable pair of double coordinates with exact value equality: equals uses == on both fields, so
 * 0.0 matches -0.0 and NaN never matches.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public class PointD {

    public double x;
    public double y;


    public PointD() {
    }

    public PointD(double xx, double yy) {
        x = xx;
        y = yy;
    }

    public void set(double xx, double yy) {
        x = xx;
        y = yy;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PointD) {
            PointD other = (PointD) o;
            return x == other.x && y == other.y;
        }
        return false;
    }

    @Override
    public String toString() {
        return String.valueOf(x) + "," + y;
    }
}
