/*
 * Converts between geographic coordinates, a fixed world-pixel plane and screen positions, using
 * the zoom level and centre read from the view's MapParam. geoToPixel applies a Mercator
 * projection onto a plane of 256 * 2^20 pixels. toMapPoint and toScaledPoint then offset and scale
 * such points for drawing.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.map.lib.gl.Texture;

public class MapProjection {
    private MapParam engine;
    private double worldSize = 256 * (1 << 20);
    private double halfWorldSize = worldSize / 2.0;
    private double pixelsPerDegree = worldSize / 360.0;
    private double pixelsPerRadian = worldSize / (2.0 * Math.PI);

    public MapProjection(GLMapView mapView) {
        this.engine = mapView.getMapParam();
    }

    public MapParam getEngine() {
        return engine;
    }

    public PointD toMapPoint(PointD pixelP) {
        PointD pCenterPixel = this.engine.getCenterPixel();
        // Adds the offset from the map centre to the screen centre; the y offset is subtracted,
        // which flips its direction.
        double x = Texture.screenCenterX + (pixelP.x - pCenterPixel.x);
        double y = Texture.screenCenterY - (pixelP.y - pCenterPixel.y);
        return new PointD(x, y);
    }

    public PointD toScaledPoint(PointD p) {
        double scale = this.getScale();
        PointD sp = new PointD();
        sp.x = p.x / scale;
        sp.y = p.y / scale;
        return sp;
    }

    public double getScale() {
        double scale = scaleForLevel(this.engine.getScaleLevel());
        return scale;

    }

    /**
     * scale = 2^zoomLevel / 2^20, so level 20 gives 1 and level 18 gives 0.25.
     */
    public double scaleForLevel(int zoomLevel) {
        double scale = 1 << zoomLevel; // 2^Level
        double max_z = (256 * (1 << 12));
        scale = scale / max_z;
        return scale;
    }

    public PointD geoToPixel(GeoPoint p) {
        double x, y, siny;

        if (p != null) {
            siny = Math.sin(p.getLatitudeE6() / 1E6 * (Math.PI / 180.0));
            // Clamping sin(lat) to ±0.9999 keeps the log finite near the poles. At the equator, y
            // comes out as halfWorldSize, 134217728.
            siny = Math.min(Math.max(siny, -0.9999), 0.9999);

            // Example: longitude 90 gives 134217728 + 90 * 745654.04 ≈ 201326592.
            x = halfWorldSize + (p.getLongitudeE6() / 1E6) * pixelsPerDegree;
            y = halfWorldSize + Math.log((1.0 + siny) / (1.0 - siny))
                    * pixelsPerRadian * 0.5;
        } else {
            x = 0.0;
            y = 0.0;
        };

        PointD tempPlePoint = new PointD(x, y);
        return tempPlePoint;
    }
}
