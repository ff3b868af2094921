/*
 * Converts between microdegree coordinates and integer pixel positions on a Mercator plane 2^28
 * pixels across, with pixelToGeo inverting geoToPixel. x grows eastward from longitude -180, and y
 * grows southward.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Point;

public class GeoUtils {
  // Projects a coordinate onto a 2^28 pixel wide Mercator plane.
  public static Point geoToPixel(GeoPoint geoPoint) {
    if (geoPoint == null) {
      throw new IllegalArgumentException("point is null");
    }
    double latitude = geoPoint.getLatitudeE6() / 1000000.0D;
    double longitude = geoPoint.getLongitudeE6() / 1000000.0D;
    // Mercator latitude in degrees, ln(tan(45° + lat/2)) scaled back to degrees; for lat 0 it is
    // ln(tan 45°) = 0, so y = 180 / 360 * 2^28 = 134217728.
    double mercatorLat = Math.log(Math.tan((90.0D + latitude) * 0.008726646259971648D)) / 0.01745329238474369D;
    
    Point point = new Point();
    point.x = ((int)((180.0D + longitude) / 360.0D * 268435456.0D));
    point.y = ((int)((180.0D - mercatorLat) / 360.0D * 268435456.0D));
    
    return point;
  }
  
  public static GeoPoint pixelToGeo(int x, int y) {
    double mercatorLat = 180.0D - y * 360.0F / 268435456.0F;
    double longitude = x * 360.0F / 268435456.0F - 180.0D;
    // At y = 134217728 mercatorLat is 0, atan(e^0) = π/4, divided by π/360 that is 90, and minus
    // 90 gives latitude 0.
    double latitude = Math.atan(Math.exp(0.017453292519943295D * mercatorLat)) / 0.008726646259971648D - 90.0D;
    int lonE6 = (int)Math.ceil(1000000.0D * longitude);
    int latE6 = (int)Math.ceil(1000000.0D * latitude);
    
    GeoPoint geoPoint = new GeoPoint(latE6, lonE6);
    return geoPoint;
  }
}
