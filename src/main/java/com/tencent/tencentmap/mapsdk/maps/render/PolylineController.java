/*
 * Contract for a polyline backend: addPolyline builds a line from options with a PolylineWrapper,
 * and each later change names the line by String id. The package-private constructor keeps
 * implementations in this package.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.List;

public abstract class PolylineController {
	PolylineController() {}

	abstract Polyline addPolyline(PolylineOptions polylineOps, PolylineWrapper wrap);
	abstract void removePolyline(String id);
	/**
	 * Registered once for the controller rather than per polyline id.
	 */
	abstract void setOnPolylineClickListener(TencentMap.OnPolylineClickListener listener);
	abstract void clear();
	abstract void setPoints(String id, List<LatLng> points);
	abstract void setGeodesic(String id, boolean isGeodesic);
	abstract void setWidth(String id, float width);
	/**
	 * Takes two ints, while setColorGradient takes arrays.
	 */
	abstract void setGradientColors(String id, int startColor, int endColor);
	abstract void setColor(String id, int mColor);
	/**
	 * colors and start are separate int arrays; how they are paired is left to the implementation.
	 */
	abstract void setColorGradient(String polylineId, int[] colors, int[] start);
	/**
	 * Takes only an id, with no flag to clear a selection.
	 */
	abstract void setSelected(String id);
	abstract void setClickable(String id, boolean isClickable);
	abstract void setZIndex(String id, float zIndex);
	abstract void setVisible(String id, boolean aFlag);
}
