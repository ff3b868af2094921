/*
 * Heat value at a fixed point. HeatBucketIndex raises the value through setValue as more points
 * land in the same bucket.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public class HeatNode {
    private PointD point;
    private double value;

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode use only the point, so two nodes at the same point with different
        // values count as equal.
        if (o instanceof HeatNode) {
            HeatNode node = (HeatNode)o;
            if(node.point.equals(point)) return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return point.hashCode();
    }

    @Override 
    public String toString() {
        // Puts no separator between the coordinates, so (12.0, 3.0) prints as 12.03.0.
        return "" + point.x + "" + point.y;
    }
    public HeatNode(DoublePoint coord, double value) {
        this.point = new PointD(coord.coordX, coord.coordY);
        this.value = value;
    }

    public PointD getPoint() {
        return point;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
