/*
 * Converts between screen pixels and geographic coordinates, reports the visible map region, and
 * gives meters per pixel at a latitude.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.VisibleRegion;

public interface Projection2 {
	LatLng fromScreenLocation(Point screenPoint);
	Point toScreenLocation(LatLng latLng);
	VisibleRegion getVisibleRegion();
	double getMetersPerPixel(double lat);
}
