/*
 * Mutable pair of double coordinates that HeatBucketIndex uses as a HashMap key for its buckets.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public class DoublePoint {
    public DoublePoint() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DoublePoint that = (DoublePoint) o;

        // Double.compare treats NaN as equal to itself and treats 0.0 as different from -0.0.
        if (Double.compare(that.coordX, coordX) != 0) return false;
        if (Double.compare(that.coordY, coordY) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Zero coordinates hash to 0; any other value contributes its raw long bits, and only the
        // low 32 bits survive the int casts.
        int result = (int) (coordX != +0.0d ? Double.doubleToLongBits(coordX) : 0L);
        return (int) (result * 31 + (coordY != +0.0d ? Double.doubleToLongBits(coordY) : 0L));
    }

    @Override 
    public String toString() {
        return coordX + "," + coordY;
    }
    public double coordX;
    public double coordY;

}
