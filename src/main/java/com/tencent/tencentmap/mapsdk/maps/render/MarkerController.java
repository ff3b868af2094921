/*
 * Contract for a marker backend, used from this package through MarkerHolder. Each per-marker
 * operation names its marker by String id. clear, the info-window adapter, the drag listener and
 * getMarkerView take no id. The constructor is package-private, so implementations must live in
 * this package.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.Animation;
import com.tencent.tencentmap.mapsdk.maps.model.AnimationListener;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

public abstract class MarkerController {
	MarkerController() {}

	/**
	 * The holder argument is supplied by the caller; MyLocationLayer passes the same MarkerHolder
	 * it calls this through.
	 */
	abstract Marker addMarker(MarkerOptions markerOpts, MarkerHolder control);
	abstract void removeMarker(String id);
	abstract void setAnchor(String id, float anchorU, float anchorV);
	abstract void clear();
	abstract void setInfoWindowAdapter(TencentMap.InfoWindowAdapter adapter);
	abstract void setDraggable(String id, boolean isDraggable);
	abstract void setIcon(String id, BitmapDescriptor icon);
	abstract void setOnMarkerDragListener(TencentMap.OnMarkerDragListener listener);
	abstract void setPosition(String id, LatLng position);
	abstract void setSnippet(String id, String snippet);
	abstract LatLng getPosition(String id);
	abstract void setTitle(String id, String title);
	abstract void setVisible(String id, boolean aFlag);
	abstract void setRotateAngle(String id, float fAngle);
	abstract float getRotateAngle(String id);
	/**
	 * MarkerHolder discards this result and the result of hideInfoWindow.
	 */
	abstract boolean showInfoWindow(String id);
	abstract boolean hideInfoWindow(String id);
	abstract boolean isVisible(String id);
	abstract ListenerHolder getMarkerView();
	/**
	 * MarkerHolder passes its third argument, named rotate there, as isUseSurface.
	 */
	abstract void setFlat(String markerId, boolean pFlag, boolean isUseSurface);
	abstract void setAnimation(String id, Animation animation);
	abstract boolean isDraggable(String id);
	abstract void setAnimationListener(String id, AnimationListener listener);
	abstract void setAlpha(String id, float alpha);
	abstract void setClickable(String id, boolean isClick);
	abstract boolean isFlat(String id);
	/**
	 * Applies a whole MarkerOptions to an existing marker, where the other setters each change one
	 * property.
	 */
	abstract void updateOptions(String id, MarkerOptions opt);
	abstract void setZIndex(String id, float MarkerZIndex);
	abstract float getZIndex(String id);
}
