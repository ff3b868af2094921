/*
 * Contract for a polygon backend: addPolygon builds a polygon from options with a PolygonContext,
 * and each later change names the polygon by String id. The package-private constructor keeps
 * implementations in this package.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Polygon;
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions;

import java.util.List;

public abstract class PolygonController {
	PolygonController() {}

	abstract Polygon addPolygon(PolygonOptions polygonOps, PolygonContext context);
	abstract void removePolygon(String id);
	/**
	 * Takes no id, unlike removePolygon.
	 */
	abstract void clear();
	abstract void setPoints(String id, List<LatLng> points);
	abstract void setVisible(String id, boolean aFlag);
	abstract void setStrokeWidth(String id, float width);
	abstract void setStrokeColor(String id, int color);
	abstract void setZIndex(String id, float zindex);
	abstract void setFillColor(String id, int color);
}
