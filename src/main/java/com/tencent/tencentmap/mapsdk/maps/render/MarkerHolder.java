/*
 * Public facade over a package-private MarkerController, letting code outside the package drive
 * markers. Each marker method forwards to the controller when one is set. Otherwise void methods
 * do nothing, object getters return null, boolean getters return false and float getters return
 * 0.0f. release() clears the controller, so every later call takes these defaults and never
 * reaches a controller. MyLocationLayer uses a holder both as its entry point and as the holder
 * argument to addMarker.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.Animation;
import com.tencent.tencentmap.mapsdk.maps.model.AnimationListener;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

public class MarkerHolder {
	/**
	 * Null before construction with a null argument and after release(); every method checks it
	 * before use.
	 */
	private MarkerController controller = null;

	public MarkerHolder(MarkerController dele) {
		controller = dele;
	}

	/**
	 * After this, the holder cannot be re-attached, because no setter for the controller exists.
	 */
	public void release() {
		if (controller != null)
			controller = null;
	}


	/**
	 * Returns null when released, so callers such as MyLocationLayer may receive a null marker.
	 */
	public final Marker addMarker(MarkerOptions options , MarkerHolder contr){
		return controller != null ? controller.addMarker(options, contr) : null;
	}


	public final void removeMarker(String strId){
		if(controller != null){
			controller.removeMarker(strId);
		}
	}

	public final void setAnchor(String strId, float anchorU, float anchorV){
		if(controller!=null){
			controller.setAnchor(strId, anchorU, anchorV);
		}
	}

	public final void setDraggable(String strId, boolean draggable) {
		if(controller != null){
			controller.setDraggable(strId, draggable);
		}
	}

	public final void setIcon(String strId, BitmapDescriptor icon){
		if(controller != null){
			controller.setIcon(strId, icon);
		}
	}

	public final void setPosition(String strId, LatLng latlng){
		if(controller != null){
			controller.setPosition(strId, latlng);
		}
	}

	public final void setSnippet(String strId, String snippet){
		if(controller != null){
			controller.setSnippet(strId, snippet);
		}
	}

	/**
	 * Null here can mean either a released holder or whatever the controller returns for an
	 * unknown id.
	 */
	public final LatLng getPosition(String strId) {
		return controller != null ? controller.getPosition(strId) : null;
	}

	public final void setTitle(String strId, String title){
		if(controller != null){
			controller.setTitle(strId, title);
		}
	}

	public final void setVisible(String strId, boolean visible){
		if( controller != null){
			controller.setVisible(strId, visible);
		}
	}

	/**
	 * The controller's boolean result is dropped, so callers cannot tell whether a window was
	 * shown; hideInfoWindow does the same.
	 */
	public final void showInfoWindow(String strId){
		if(controller != null){
			controller.showInfoWindow(strId);
		}
	}

	public final void hideInfoWindow(String strId){
		if(controller != null){
			controller.hideInfoWindow(strId);
		}
	}

	/**
	 * false after release, which a caller cannot tell apart from a hidden marker.
	 */
	public final boolean isVisible(String strId) {
		return controller != null ? controller.isVisible(strId) : false;
	}

	public final void clear(){
		if(controller != null){
			controller.clear();
		}
	}

	public final void setInfoWindowAdapter(TencentMap.InfoWindowAdapter infowindowadapter) {
		if(controller != null){
			controller.setInfoWindowAdapter(infowindowadapter);
		}

	}

	/**
	 * Written as an inverted test but behaves like the other getters: null when released.
	 */
	public final ListenerHolder getMarkerView() {
		return controller == null ? null : controller.getMarkerView();
	}

	public final void setOnMarkerDragListener(TencentMap.OnMarkerDragListener onmarkerdraglistener) {
		if(controller != null){
			controller.setOnMarkerDragListener(onmarkerdraglistener);
		}
	}

	public final void setRotateAngle(String strId, float fAngle) {
		if(controller != null){
			controller.setRotateAngle(strId, fAngle);
		}
	}

	/**
	 * 0.0f after release, indistinguishable from a marker that is not rotated.
	 */
	public final float getRotateAngle(String strId) {
		return controller != null ? controller.getRotateAngle(strId) : 0.0f;
	}

	/**
	 * The third argument is passed to the controller's isUseSurface parameter.
	 */
	public final void setFlat(String strId, boolean boFlag, boolean rotate) {
		if(controller != null){
			controller.setFlat(strId, boFlag, rotate);
		}
	}

	public void setAnimation(String strId, Animation animation) {
		if(controller != null){
			controller.setAnimation(strId, animation);
		}
	}

	public boolean isDraggable(String strId) {
		return controller != null ? controller.isDraggable(strId) : false;
	}

	public void setAnimationListener(String strId, AnimationListener listener) {
		if(controller != null){
			controller.setAnimationListener(strId, listener);
		}
	}

	public void setAlpha(String strId, float alpha) {
		if(controller != null){
			controller.setAlpha(strId,alpha);
		}
	}

	public void setClickable(String strId, boolean isClick) {
		if(controller != null){
			controller.setClickable(strId, isClick);
		}
	}

	public boolean isFlat(String strId) {
		return controller != null ? controller.isFlat(strId) : false;
	}

	/**
	 * Forwards a full options object to replace an existing marker's settings by id.
	 */
	public void updateOptions(String strId, MarkerOptions opt) {
		if(controller != null){
			controller.updateOptions(strId, opt);
		}
	}

	public void setZIndex(String strId, float f) {
		if(controller != null){
			controller.setZIndex(strId, f);
		}
	}
	/**
	 * 0.0f when released, the same value as a marker at the default layer if that is zero.
	 */
	public float getZIndex(String strId) {
		return controller != null ? controller.getZIndex(strId) : 0.0f;
	}

}
